/*
 * Static helpers that build dialogs and bottom sheets: an overlay-permission request, the choice
 * of parent verification roles, a confirm dialog that sends the user to a settings screen, a
 * single-choice bottom sheet with its item model and adapter, a verification sheet model and
 * adapter, and an error dialog chosen by error code. In the settings flow, showPermissionDialog
 * pairs the dialog result with a context, and requestPermission then opens settings and waits for
 * the next ConnectivityEvent before reading whether the setting is on. showPermissionRationale
 * opens settings the same way but reports nothing back.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

import app.message.MainRealmHolder;

import app.friend2.FriendOps;

import account.store.AppSettings;

import account.EventBus;
import account.TripleHolder;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.ConfirmDialog;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.sheet.CustomBottomSheetDialogFragment;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.system.MtcDelegate;

import app.event.ConnectivityEvent;

import app.errors.ErrorCodeException;

import com.trello.rxlifecycle4.android.ActivityEvent;

import app.util2.BackgroundUtils;
import app.util2.DensityUtils;
import app.util2.SettingsUtils;

/**
 * Holds only static members and nested types, so it is declared abstract and never instantiated.
 */
public abstract class DialogUtils {

    /** Asks for drawing over other apps; emits whether it is granted. */
    public static Observable<Boolean> requestDrawOverlayPermission(Fragment fragment) {
        return app.util2.OverlayPermissionUtils.request(fragment);
    }

    /**
     * all() builds a new array on each call, ordered phone first and account second.
     */
    public enum ParentRole {
        ParentPhone, ParentAccount;

        public static ParentRole[] all() {
            return new ParentRole[]{ParentPhone, ParentAccount};
        }
    }

    /** The parent roles offered for verification, as getParentTypes orders them. */
    public static List<ParentRole> getParentVerifyOptions() {
        return getParentTypes();
    }

    /**
     * Offers roles only when the stored auto-login value is non-empty: account if the main realm
     * holds parent friends, phone if the profile has a parent phone. If nothing is found, both
     * roles are returned, account first, so the list is never empty. Example: logged in with only
     * a parent phone gives [ParentPhone]; not logged in gives [ParentAccount, ParentPhone].
     */
    public static List<ParentRole> getParentTypes() {
        final List<ParentRole> parentTypes = new ArrayList<>();
        if (!AppSettings.getAutoLogin().isEmpty()) {
            if (!FriendOps.queryParentFriends(MainRealmHolder.obtainMainRealm(), false).isEmpty()) {
                parentTypes.add(ParentRole.ParentAccount);
            }

            if (!TextUtils.isEmpty(JTProfileManager.getInstance().getParentPhone())) {
                parentTypes.add(ParentRole.ParentPhone);
            }
        }

        if (parentTypes.isEmpty()) {
            parentTypes.add(ParentRole.ParentAccount);
            parentTypes.add(ParentRole.ParentPhone);
        }
        return parentTypes;
    }

    public static void ensureSettingsAvailable(Context context) {
        // Exceptions.propagate lets the exception leave a doOnNext lambda; the stream then errors,
        // and requestPermission maps that error to false.
        if (!SettingsUtils.openSettings(context)) throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException("can't start settings"));
    }

    /**
     * The event only signals that something changed; the result is read from the current setting
     * state.
     */
    public static Boolean checkSettingsAvailable(ConnectivityEvent event, Context context) {
        return SettingsUtils.isSettingEnabled(context);
    }

    /**
     * Unboxes the result, so a null Boolean throws NullPointerException.
     */
    public static boolean isTrue(Boolean result) {
        return result;
    }

    /**
     * The pair holds the confirm result first and a Context second. When not confirmed, this emits
     * false at once. Otherwise zipWith subscribes to the event bus first and then to the context
     * source, whose doOnNext opens settings. An event posted while settings are open is therefore
     * caught, and the answer comes with the first such event. Any error becomes false.
     */
    public static ObservableSource requestPermission(TripleHolder pair) {
        if (!(Boolean) pair.getFirst()) return Observable.just(false);
        return EventBus.INSTANCE.toObservable(ConnectivityEvent.class).firstElement().toObservable().zipWith(Observable.just((Context) pair.getSecond()).doOnNext(context -> ensureSettingsAvailable(context)), (event, context) -> checkSettingsAvailable(event, context)).onErrorReturnItem(false);
    }

    /**
     * Drops the dialog result and passes the activity on, so the zip emits the activity to open
     * settings with.
     */
    public static RxAppCompatActivity passActivity(Boolean result, RxAppCompatActivity activity) {
        return activity;
    }

    /**
     * Opens the settings screen for the rationale path, where a failure needs no report.
     */
    public static void tryOpenSettings(RxAppCompatActivity context) {
        try {
            SettingsUtils.openSettings(context);
        } catch (Exception ignored) {
            // Failing to open the settings screen is ignored.
        }
    }

    public static Observable showPermissionDialog(Fragment fragment) {
        // Emits the result of requestPermission after the dialog closes. The chain is not bound to
        // a lifecycle, so the caller must subscribe and dispose of it.
        return new ConfirmDialog.Builder(fragment).setTitle(fragment.getString(StringIds.settings_permission_title)).setMessage(fragment.getString(StringIds.settings_permission_message, MtcDelegate.getAppName(fragment.requireContext()))).setPositiveText(fragment.getString(StringIds.go_to_settings)).build().showForResult().zipWith(Observable.just(fragment.requireContext()), (confirmed, context) -> new TripleHolder(confirmed, context)).flatMap(pair -> requestPermission(pair));
    }

    public static void showPermissionRationale(RxAppCompatActivity activity) {
        // Only a positive result continues the chain; settings are then opened for the activity.
        // The chain is disposed when the activity is destroyed, and no result is reported.
        new ConfirmDialog.Builder(activity)
                .setTitle(activity.getString(StringIds.settings_permission_title))
                .setMessage(activity.getString(StringIds.settings_permission_message, MtcDelegate.getAppName(activity)))
                .setPositiveText(activity.getString(StringIds.go_to_settings))
                .build()
                .showForResult()
                .filter(result -> isTrue(result))
                .zipWith(Observable.just(activity), (result, target) -> passActivity(result, target))
                .doOnNext(context -> tryOpenSettings(context))
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe();
    }

    /** The one-time tip of a call screen that lacks the permission: the rationale dialog above. */
    public static void showTipDialog(RxAppCompatActivity activity) {
        showPermissionRationale(activity);
    }

    /**
     * Callbacks of showSingleChoiceSheet: a tapped row's position, or cancellation of the sheet.
     */
    public interface OnChoiceListener {
        void onSelected(int position);

        void onCanceled();
    }

    public static void handleItemClick(OnChoiceListener listener, CustomBottomSheetDialogFragment dialog, BaseQuickAdapter adapter, View view, int position) {
        // The listener runs before the sheet is dismissed, and a null listener is allowed.
        if (listener != null) listener.onSelected(position);
        dialog.dismiss();
    }

    /**
     * Called when the sheet is canceled; a null listener is ignored.
     */
    public static void notifyCanceled(OnChoiceListener listener) {
        if (listener != null) listener.onCanceled();
    }

    public static CustomBottomSheetDialogFragment showSingleChoiceSheet(Fragment fragment, int titleId, List<ChoiceItem> choices, OnChoiceListener listener) {
        // Adds a 12 dp gap above each row after the first that has no badge, while the first row
        // never gets one. Badge rows get their extra space from ChoiceAdapter's margin instead.
        // The offset in pixels is computed once, when the decoration is built.
        CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment().addItemDecoration(new RecyclerView.ItemDecoration() {
            public final int offset = DensityUtils.dpToPx(fragment.requireContext(), 12f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The layout position is used directly as an index into choices, which holds only
                // while the adapter has no header rows.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                if (position > 0 && choices.get(position).getBadgeRes() == -1) {
                    outRect.set(0, offset, 0, 0);
                }
            }
        });
        BaseQuickAdapter adapter = new ChoiceAdapter(choices);
        // A tap reports the position and then closes the sheet.
        adapter.setOnItemClickListener((clickedAdapter, v, position) -> handleItemClick(listener, dialog, clickedAdapter, v, position));
        dialog.setOnCanceledListener(() -> notifyCanceled(listener));
        // Shown under the fragment's child fragment manager with a fixed tag; the returned dialog
        // lets callers dismiss it later.
        dialog.setTitleRes(titleId)
                .setAdapter(adapter)
                .setCancelTextRes(StringIds.cancel)
                .show(fragment.getChildFragmentManager(), "CustomBottomSheetDialogFragment");
        return dialog;
    }

    /**
     * A row holds either a plain title or a spanned one, and bindItem prefers the spanned one. A
     * badgeRes of -1 means no badge, which both the sheet's decoration and ChoiceAdapter test; the
     * three-argument constructor always sets it to -1 with no subtitle.
     */
    public static class ChoiceItem {
        public int iconRes;
        public String title;
        public SpannableString spannedTitle;
        public int colorRes;
        public String subtitle;
        public int badgeRes;

        public ChoiceItem(int iconRes, String title, int colorRes) {
            this.iconRes = iconRes;
            this.title = title;
            this.colorRes = colorRes;
            this.subtitle = null;
            this.badgeRes = -1;
        }

        public ChoiceItem(int iconRes, SpannableString spannedTitle, int colorRes, String subtitle, int badgeRes) {
            this.iconRes = iconRes;
            this.spannedTitle = spannedTitle;
            this.colorRes = colorRes;
            this.subtitle = subtitle;
            this.badgeRes = badgeRes;
        }

        public int getColorRes() {
            return colorRes;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getBadgeRes() {
            return badgeRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public SpannableString getSpannedTitle() {
            return spannedTitle;
        }
    }

    public static class ChoiceAdapter extends BaseQuickAdapter<ChoiceItem, BaseViewHolder> {

        /**
         * Captured from the first bound row and reused after that. Margins are changed in place on
         * recycled views, so rereading lp.topMargin would keep adding 12 dp. Example: with a base
         * of 8 px at 3x density, badge rows get 8 + 36 = 44 px and plain rows are reset to 8 px.
         */
        private Integer baseTopMargin;

        public ChoiceAdapter(List<ChoiceItem> data) {
            super(LayoutIds.item_choice_bottom_sheet, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ChoiceItem item) {
            bindItem(helper, item);
        }

        public void bindItem(BaseViewHolder helper, ChoiceItem item) {
            helper.setImageResource(ViewIds.item_choice_bottom_sheet_icon, item.getIconRes());
            helper.setText(ViewIds.item_choice_bottom_sheet_title, item.getSpannedTitle() != null ? item.getSpannedTitle() : item.getTitle());
            // An empty or null subtitle makes the view INVISIBLE rather than GONE, so it still
            // takes up space.
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                helper.setVisible(ViewIds.item_choice_bottom_sheet_subtitle, true);
                helper.setText(ViewIds.item_choice_bottom_sheet_subtitle, item.getSubtitle());
            } else {
                helper.setVisible(ViewIds.item_choice_bottom_sheet_subtitle, false);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) helper.getView(ViewIds.item_choice_bottom_sheet_container).getLayoutParams();
            if (baseTopMargin == null) baseTopMargin = lp.topMargin;
            if (item.getBadgeRes() != -1) {
                helper.setVisible(ViewIds.item_choice_bottom_sheet_badge, true);
                helper.setImageResource(ViewIds.item_choice_bottom_sheet_badge, item.getBadgeRes());
                // Adds 12 dp to the container's original top margin.
                lp.setMargins(lp.leftMargin, baseTopMargin + DensityUtils.dpToPx(helper.itemView.getContext(), 12f), lp.rightMargin, lp.bottomMargin);
            } else {
                helper.setVisible(ViewIds.item_choice_bottom_sheet_badge, false);
                lp.setMargins(lp.leftMargin, baseTopMargin, lp.rightMargin, lp.bottomMargin);
            }
            // Setting the params again makes the changed margin take effect.
            helper.getView(ViewIds.item_choice_bottom_sheet_container).setLayoutParams(lp);
            // Fills the container with a rounded background in the item's color resource.
            BackgroundUtils.setRoundedBackground(helper.getView(ViewIds.item_choice_bottom_sheet_container), ContextCompat.getColor(helper.itemView.getContext(), item.getColorRes()));
        }
    }

    /**
     * Holds a title and up to three icon resources, where -1 marks an icon that is not shown.
     */
    public static class VerifyBottomSheetDialogBean extends SingleChoiceBottomSheetDialogFragment.SingleChoiceData {
        public String title;
        public int icon1Res;
        public int icon2Res;
        public int icon3Res;

        public String getTitle() {
            return title;
        }

        public int getIcon1Res() {
            return icon1Res;
        }

        public int getIcon2Res() {
            return icon2Res;
        }

        public int getIcon3Res() {
            return icon3Res;
        }

        protected VerifyBottomSheetDialogBean() {
            super(0);
        }
    }

    public static class VerifyBottomSheetDialogAdapter extends BaseQuickAdapter<VerifyBottomSheetDialogBean, BaseViewHolder> {

        @Override
        public void convert(BaseViewHolder helper, VerifyBottomSheetDialogBean item) {
            helper.setText(ViewIds.item_verify_bottom_sheet_title, item.getTitle());

            // An icon with -1 is left untouched, so the view keeps whatever visibility it already
            // had; otherwise it is made visible and given the image.
            if (item.getIcon1Res() != -1) {
                helper.setGone(ViewIds.item_verify_bottom_sheet_icon1, true);
                helper.setImageResource(ViewIds.item_verify_bottom_sheet_icon1, item.getIcon1Res());
            }

            if (item.getIcon2Res() != -1) {
                helper.setGone(ViewIds.item_verify_bottom_sheet_icon2, true);
                helper.setImageResource(ViewIds.item_verify_bottom_sheet_icon2, item.getIcon2Res());
            }
            if (item.getIcon3Res() != -1) {
                helper.setGone(ViewIds.item_verify_bottom_sheet_icon3, true);
                helper.setImageResource(ViewIds.item_verify_bottom_sheet_icon3, item.getIcon3Res());
            }
        }

        protected VerifyBottomSheetDialogAdapter() {
            super(0);
        }
    }

    /**
     * Picks the texts by error code. When not in settings, 2026 gives a title formatted with
     * errorTip and no message. Codes 2005, 2006 and 2031 get a code-specific message; any other
     * code, including 2026 in settings, gets the generic one. isSetting picks the title in the
     * last two cases. The dialog result is subscribed to and ignored.
     */
    public static void showErrorDialog(FragmentActivity activity, int errCode, boolean isSetting, String errorTip) {
        String title;
        String content;
        if (!isSetting && errCode == 2026) {
            title = activity.getString(StringIds.error_tip_format, errorTip);
            content = null;
        } else if (errCode == 2005 || errCode == 2006 || errCode == 2031) {
            title = activity.getString(isSetting ? StringIds.error_title_setting : StringIds.error_title_default);
            content = activity.getString(StringIds.error_message_for_code);
        } else {
            title = activity.getString(isSetting ? StringIds.error_title_setting : StringIds.error_title_default);
            content = activity.getString(StringIds.error_message_generic);
        }

        new ConfirmDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveText(activity.getString(StringIds.error_dialog_ok))
                .build()
                .showForResult()
                .subscribe();
    }
}
