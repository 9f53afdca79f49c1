/*
 * Handles a tap on a sticker or emoji in the doodle sticker panel. Rapid repeat taps are dropped;
 * a sticker that VipGate refuses raises a confirm dialog whose confirm starts the benefit-guide
 * flow, and the doodle listener is told of the dismissal when that chain ends. Otherwise the
 * sticker sheet hides, the choice is saved as recent, and a new doodle is built with the next
 * shared object id, centred and scaled on the canvas, added to the object view and posted on the
 * EventBus. The layout's context must be both a FragmentActivity and an RxAppCompatActivity for
 * the casts to hold.
 */
package com.zenrimex.cyvabex.doodle;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

import app.vip.BenefitGuideLauncher;
import app.vip.VipGate;

import app.group2.RecentDoodleStore;

import app.dialog2.ConfirmDialog;

import app.res.StringIds;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import doodle.DoodleItem;
import doodle.DoodleHolder;
import doodle.EmojiDoodle;
import doodle.ImageDoodle;

import sticker.StickerItem;
import sticker.StickerPagerAdapter;

import app.analytics.events.PayTracker;

import app.util2.MessageUtils;
import app.util2.ClickThrottle;

import com.trello.rxlifecycle4.android.ActivityEvent;

import account.EventBus;

import account.store.AppSettings;

public class StickerClickListener implements StickerPagerAdapter.OnStickerSelectedListener {

    public final DoodleLayout doodleLayout;

    public StickerClickListener(DoodleLayout doodleLayout) {
        this.doodleLayout = doodleLayout;
    }

    @Override
    public void onStickerSelected(StickerItem item) {
        // Dropped before any dialog or doodle is made.
        if (ClickThrottle.isRapidClick()) return;

        if (!VipGate.canUseSticker(item)) {
            String from = PayTracker.joinParts("stickers", "call");
            // The chain is bound to the activity until DESTROY; doOnTerminate runs when the flow
            // completes or errors, not when it is disposed at destroy.
            new ConfirmDialog.Builder((FragmentActivity) doodleLayout.getContext()).setTitle(doodleLayout.getContext().getString(StringIds.stickerVipTitle)).setMessage(doodleLayout.getContext().getString(StringIds.stickerVipMessage, doodleLayout.getContext().getString(StringIds.stickerVipMessageArg))).setConfirmText(doodleLayout.getContext().getString(StringIds.stickerVipConfirm)).setCancelText(doodleLayout.getContext().getString(StringIds.stickerVipCancel)).build().observe().flatMap(aBoolean -> confirmStickerDownload(from, aBoolean)).doOnTerminate(() -> {
                hideStickerPanel();
            }).compose(((RxAppCompatActivity) doodleLayout.getContext()).bindUntilEvent(ActivityEvent.DESTROY)).subscribe();
            return;
        }

        if (doodleLayout.stickerSheetBehavior != null) {
            doodleLayout.stickerSheetBehavior.hide();
        }
        // A non-empty label marks an emoji, which is saved and drawn by its label; otherwise it is
        // a sticker saved by id and content, with its bitmap loaded by position.
        boolean isEmoji = !TextUtils.isEmpty(item.getLabel());
        if (isEmoji) {
            RecentDoodleStore.saveEmojiUsage(item.getId(), item.getLabel());
        } else {
            RecentDoodleStore.saveStickerUsage(item.getId(), item.getContent());
        }
        DoodleItem doodleItem;
        if (isEmoji) {
            // incrementAndGet on the shared generator gives each new doodle its own id, each one
            // greater than the last.
            doodleItem = EmojiDoodle.factory.create(item.getLabel(), DoodleLayout.objectIdGenerator.incrementAndGet(), EmojiDoodle.factory.loadEmojiBitmap(doodleLayout.getContext(), item.getLabel()), doodleLayout.canvasLength);
        } else {
            doodleItem = ImageDoodle.factory.create(item.getContent(), DoodleLayout.objectIdGenerator.incrementAndGet(), ImageDoodle.factory.loadImageBitmap(doodleLayout.getContext(), item.getPosition()), doodleLayout.canvasLength);
        }

        // Place the new doodle in the middle of the canvas
        doodleItem.translateMatrix(doodleLayout.canvasLength / 2f - doodleItem.getBitmap().getWidth() / 2f, doodleLayout.canvasLength / 2f - doodleItem.getBitmap().getHeight() / 2f);
        // The translate above moves the bitmap's top-left to half the canvas minus half its size:
        // on a 1000 canvas a 200 by 100 bitmap goes to (400, 450). The scale by stickerScale
        // follows that move.
        doodleItem.scaleMatrix(doodleLayout.stickerScale);
        doodleLayout.objectView.addObject(doodleItem);
        EventBus.INSTANCE.post(new DoodleHolder(doodleItem));

        // Only items whose isSelected is true go on to the exclusive stickers hint, and the
        // AppSettings flag makes that hint show once.
        if (!item.isSelected()) return;
        if (!AppSettings.isExclusiveStickersShown()) {
            AppSettings.markExclusiveStickersShown();
            MessageUtils.showMessage(doodleLayout.getContext().getString(StringIds.exclusiveStickersHint));
        }
    }

    /**
     * Confirm returns the benefit-guide flow; cancel emits FALSE so the chain still ends and
     * doOnTerminate runs.
     */
    private ObservableSource confirmStickerDownload(String from, Boolean aBoolean) {
        if (aBoolean) {
            return new BenefitGuideLauncher((FragmentActivity) doodleLayout.getContext()).createFlow(from);
        }
        return Observable.just(Boolean.FALSE);
    }

    /**
     * Only notifies doodleListener, when one is set, that the dialog was dismissed.
     */
    private void hideStickerPanel() {
        if (doodleLayout.doodleListener != null) {
            doodleLayout.doodleListener.notifyDialogDismissed();
        }
    }
}
