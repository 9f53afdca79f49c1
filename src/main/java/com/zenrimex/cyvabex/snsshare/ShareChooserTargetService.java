/*
 * Supplies direct-share targets to the system share sheet. It builds at most eight targets from
 * the friend conversations that ConversationManager queries in Realm. Each target has the
 * conversation's display name, an avatar icon and extras that identify the conversation. Every
 * target opens IntermediateJumpEmptyActivity, which receives those extras. Any Throwable during
 * the build ends it quietly and returns the targets made so far, possibly none.
 */
package com.zenrimex.cyvabex.snsshare;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;
import android.text.TextUtils;

import com.zenrimex.cyvabex.IntermediateJumpEmptyActivity;
import com.zenrimex.cyvabex.view.AvatarView;

import app.image.GlideHelper;
import app.image.ImageLoader;

import app.message.RealmHelper;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import app.calllog2.ConversationUtils;
import app.calllog2.ConversationManager;
import app.calllog2.Conversation;

import app.calllog.CallLogInitializer;

import app.oss.UrlNormalizeKt;

import app.util2.SdkVersion;

public class ShareChooserTargetService extends ChooserTargetService {

    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName targetActivityName,
                                                   IntentFilter matchedFilter) {
        List<ChooserTarget> targets = new ArrayList<>();
        // Every target points at the same activity, so the extras alone tell which conversation
        // was chosen.
        ComponentName componentName = new ComponentName(
                getPackageName(),
                IntermediateJumpEmptyActivity.class.getCanonicalName());
        // try-with-resources closes the Realm when the loop ends or throws. Each value a target
        // keeps is read out inside the block.
        try (Realm realm = RealmHelper.getRealm()) {
            RealmResults list = ConversationManager.INSTANCE.queryFriendConversations(realm);
            // At most 8 direct share targets
            for (int i = 0; i < list.size(); i++) {
                // Caps the list at eight. For example, twelve conversations yield targets for
                // indices 0 to 7 in query order.
                if (i >= 8) {
                    break;
                }
                Conversation conversation = (Conversation) list.get(i);
                String displayName = ConversationUtils.getDisplayName(conversation);
                String avatarUrl = null;
                if (conversation.getFriend() != null) {
                    avatarUrl = conversation.getFriend().getAvatarUrl();
                }
                Bitmap bitmap = null;
                // Loads only from the image cache, with no network fetch, and skips the load while
                // the call log is initializing.
                if (!TextUtils.isEmpty(avatarUrl) && !CallLogInitializer.INSTANCE.isInitializing()) {
                    bitmap = ImageLoader.getBitmapSync(GlideHelper.withContext(this).asBitmap().onlyRetrieveFromCache(true).load(UrlNormalizeKt.normalizeUrl(avatarUrl)));
                }
                if (bitmap == null) {
                    // A missing URL or cache miss falls back to a bitmap that AvatarView builds
                    // from the uid and role.
                    bitmap = AvatarView.getRoleBitmap(this, conversation.getUid(), AvatarView.getRole(conversation));
                }
                Icon icon = SdkVersion.isAtLeastOreo()
                        ? Icon.createWithAdaptiveBitmap(bitmap) : Icon.createWithBitmap(bitmap);
                Bundle extras = new Bundle();
                extras.putString("extra_uid", conversation.getUid());
                extras.putString("extra_uri", conversation.getKey());
                extras.putString("extra_display_name", displayName);
                extras.putString("extra_avatar_large", avatarUrl);
                // Every target gets the same score of 1, so the query order is the only order
                // given.
                targets.add(new ChooserTarget(displayName, icon, 1f, componentName, extras));
            }
        } catch (Throwable ignored) {

        }
        // Reached with the partial list when an exception was swallowed above.
        return targets;
    }
}
