/*
 * A FrameLayout that shows a circular avatar for many kinds of app records (call and SMS
 * conversations, people, friends, group members, moment entries, contacts, profiles), along with
 * an optional role or badge icon and an accessibility description. Each setter picks an id, an
 * avatar URL and a role string, then goes through loadAvatarWithListener and loadImage, or through
 * setAvatarResource, which record currentId, drop the second drawable slot and load into the first
 * Glide target. Group avatars go through setGroupWithListener instead, which fills both targets
 * with up to two members. The roles "parent" and "kid", returned by getRole, choose both the
 * placeholder resource and the role icon. Static helpers build placeholder or initial-letter
 * bitmaps for use outside a view.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableKt;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.moment.db.MomentLog;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import com.cyvabex.view.AvatarInitials;

import account.store.AppSettings;

import app.calllog2.CallConversation;
import com.zenrimex.cyvabex.calllog.OutCallConversation;
import app.calllog2.CallConversationNames;
import app.calllog2.Conversation;
import app.calllog2.ConversationUtils;
import app.calllog2.SmsConversation;

import app.conf2.DiscoverConfLog;

import databinding.AvatarViewBinding;

import app.friend2.FriendNames;

import app.group2.MemberExtensionsKt;
import app.group2.ServerGroupUtilsKt;

import app.image.GlideHelper;
import app.image.ImageLoader;
import app.image.ImageRequestBuilder;

import app.media3.MomentComment;
import app.media3.MomentItem;
import app.media3.MomentUser;

import app.secondphone.ServerFriendNames;

import app.oss.UrlNormalizeKt;

import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsSecondary;
import app.res.StringIds;
import app.res.StyleableAttrs;

import app.util2.MtcUserUtils;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvatarView extends FrameLayout {

    /**
     * Inflated into this view by init; supplies avatarLayout, which holds the drawables, and
     * roleIcon, the badge image.
     */
    public AvatarViewBinding binding;
    /**
     * Id of the record last loaded; loadAvatarWithListener compares against it to decide whether a
     * placeholder is needed. Null after a null group.
     */
    public String currentId;
    /**
     * Raw list of the two targets built in init; single avatars load into index 0, group avatars
     * into indexes 0 and 1, and cancelExtraLoads clears index 1 and above.
     */
    public List requestTargets;
    /**
     * Replaced in init by the avatarSize XML attribute when one is given.
     */
    public int avatarSize = JTApp.defaultAvatarSize;
    public boolean showRoleIcon;
    public boolean showCustomIcon;
    /**
     * Zero means unset; when non-zero it outranks both the placeholder argument and the role-based
     * choice in loadAvatarWithListener.
     */
    public int placeholderRes;

    public AvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Must finish before any loader runs, because binding and requestTargets are created only
     * here.
     */
    public final void init(Context context, AttributeSet attrs) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), ResourceIds2.view_avatar, this, true);

        // Stays 0 when attrs is null, so the targets are then given the default avatar size.
        int usedRoleFlags = 0;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.AvatarView);
            try {
                avatarSize = ta.getDimensionPixelSize(StyleableAttrs.AvatarView_avatarSize, JTApp.defaultAvatarSize);
                showRoleIcon = ta.getBoolean(StyleableAttrs.AvatarView_showRoleIcon, false);
                showCustomIcon = ta.getBoolean(StyleableAttrs.AvatarView_showCustomIcon, false);
                placeholderRes = ta.getResourceId(StyleableAttrs.AvatarView_placeholder, 0);
                usedRoleFlags = ta.getInt(StyleableAttrs.AvatarView_roleFlags, 0);
            } finally {
                // Called in finally, so the TypedArray is recycled even if reading an attribute
                // throws.
                ta.recycle();
            }
        }

        // one load target per avatar slot
        requestTargets = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each target gets the layout and its slot index; a roleFlags value of 0 (the default)
            // passes JTApp.defaultAvatarSize as the third argument, and any other value passes 0.
            requestTargets.add(new AvatarDrawableTarget(binding.avatarLayout, i, usedRoleFlags == 0 ? JTApp.defaultAvatarSize : 0));
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The layout uses the attribute-derived avatarSize, not the target size chosen above.
        binding.avatarLayout.setAvatarSize(avatarSize).setCircular(true);
    }

    /**
     * Branches on the kind of uid: group, conference, or anything else treated as a person.
     */
    public void setConversation(CallConversation conversation) {
        if (MtcUserUtils.isGroupUid(conversation.getUid())) {
            // A group uid with no group object but the remark "family" gets the fixed family
            // resource for that uid.
            if (conversation.getGroup() == null && "family".equals(conversation.getRemark())) {
                this.setAvatarResource(conversation.getUid(), ProHelper.getInstance().getFamilyAvatarRes(conversation.getUid()));
                updateRoleIcon(conversation);
                setContentDescription(CallConversationNames.conversationName(conversation));
            } else {
                setGroup(conversation.getGroup());
            }
        } else if (DiscoverConfLog.isConfUid(conversation.getUid())) {
            // A null URL with the conference resource as placeholder, so only the bundled
            // conference image is shown.
            this.loadImage(conversation.getUid(), ResourceIds.ic_conf_avatar, null, null);
            updateRoleIcon(conversation);
            setContentDescription(CallConversationNames.conversationName(conversation));
        } else {
            // With no friend the URL is null, and getRole also yields null, so the placeholder
            // comes from getRuleAvatarRes.
            String avatarUrl = conversation.getFriend() != null ? conversation.getFriend().getAvatarUrl() : null;
            this.loadAvatar(conversation.getUid(), avatarUrl, getRole(conversation));
            updateRoleIcon(conversation);
            setContentDescription(CallConversationNames.conversationName(conversation));
        }
    }

    /**
     * The uids "0_1", "9999~1000" and "9999~1001" get bundled resources; every other person loads
     * by URL.
     */
    public void setPerson(com.zenrimex.cyvabex.model.Person person) {
        String name;
        if ("0_1".equals(person.getUid())) {
            name = getContext().getString(StringIds.team_name);
            setAvatarResource(person.getUid(), ProHelper.getInstance().getIconCyvaBexTeamResId(getContext()));
        } else {
            name = person.getDisplayName();
            if ("9999~1000".equals(person.getUid())) {
                setAvatarResource(person.getUid(), ResourceIds.ic_avatar_1000);
            } else if ("9999~1001".equals(person.getUid())) {
                setAvatarResource(person.getUid(), ResourceIds.ic_avatar_1001);
            } else {
                String avatar = person.getAvatarUrl();
                // When the auto-login setting is non-empty and this person is the signed-in user,
                // the profile's HD avatar URL replaces the person's own URL.
                if (!AppSettings.getAutoLogin().isEmpty() && TextUtils.equals(person.getUid(), JTProfileManager.getInstance().getUserId())) {
                    avatar = JTProfileManager.getInstance().getHdAvatarUrl();
                }
                this.loadAvatar(person.getUid(), avatar, getRole(person));
            }
        }
        // Runs after every branch above, so the badge and description always follow the person.
        updateRoleIcon(person);
        setContentDescription(name);
    }

    /**
     * getRole matches no branch for a JTProfileManager and returns null, so the role icon stays
     * hidden; a custom badge can still show if showCustomIcon is set.
     */
    public void setProfile(JTProfileManager profileManager) {
        updateRoleIcon(profileManager);
        loadAvatar(profileManager.getUserId(), profileManager.getHdAvatarUrl(), null);
        setContentDescription(profileManager.getNickName());
    }

    /** {@link #setProfile} under the name that the second phone's own page calls. */
    public void bindProfile(JTProfileManager profileManager) {
        setProfile(profileManager);
    }

    public void setNotice(SmsConversation notice) {
        updateRoleIcon(notice);
        // getFriend() must be non-null here; a null friend throws NullPointerException.
        String avatarUrl = notice.getFriend().getAvatarUrl();
        loadAvatar(notice.getUid(), avatarUrl, null);
        setContentDescription(ServerFriendNames.getFriendDisplayName(notice));
    }

    public void setServerMember(ServerMember serverMember) {
        // The role comes from the member's ServerFriend, so a member with no friend record gets
        // the generic placeholder.
        loadAvatar(serverMember.getMemberId(), MemberExtensionsKt.getMemberAvatarUrl(serverMember), getRole(serverMember));
        updateRoleIcon(serverMember);
        setContentDescription(MemberExtensionsKt.getMemberDisplayName(serverMember));
    }

    public void setFriend(ServerFriend serverFriend) {
        this.loadAvatar(serverFriend.getUid(), serverFriend.getAvatarUrl(), getRole(serverFriend));
        updateRoleIcon(serverFriend);
        setContentDescription(FriendNames.getDisplayName(serverFriend));
    }

    /** setPerson, setFriend and setMessage under the names that other screens call. */
    public void loadAvatar(com.zenrimex.cyvabex.model.Person person) {
        setPerson(person);
    }

    public void bindFriend(ServerFriend serverFriend) {
        setFriend(serverFriend);
    }

    /**
     * The signed-in user gets the profile nickname and HD URL, and a known friend gets the
     * friend's display name and URL; anyone else keeps the log's name with a null URL, which
     * leaves only the role placeholder.
     */
    public void setMomentLog(MomentLog momentLog) {
        String name = momentLog.getName();
        String avatar = null;
        if (TextUtils.equals(momentLog.getUid(), JTProfileManager.getInstance().getUserId())) {
            name = JTProfileManager.getInstance().getNickName();
            avatar = JTProfileManager.getInstance().getHdAvatarUrl();
        } else if (momentLog.getServerFriend() != null) {
            name = FriendNames.getDisplayName(momentLog.getServerFriend());
            avatar = momentLog.getServerFriend().getAvatarUrl();
        }
        this.loadAvatar(momentLog.getUid(), avatar, getRole(momentLog));
        updateRoleIcon(momentLog);
        setContentDescription(name);
    }

    /**
     * Follows the same choice between self, friend and anyone else as setMomentLog, keyed on the
     * comment's from-user id.
     */
    public void setMessage(MomentComment momentComment) {
        String name = momentComment.getFromUser().getAvatarUrl();
        String avatar = null;
        if (TextUtils.equals(momentComment.getFromUser().getUserId(), JTProfileManager.getInstance().getUserId())) {
            name = JTProfileManager.getInstance().getNickName();
            avatar = JTProfileManager.getInstance().getHdAvatarUrl();
        } else if (momentComment.getFromUser().getFriend() != null) {
            name = FriendNames.getDisplayName(momentComment.getFromUser().getFriend());
            avatar = momentComment.getFromUser().getFriend().getAvatarUrl();
        }
        this.loadAvatar(momentComment.getFromUser().getUserId(), avatar, getRole(momentComment));
        updateRoleIcon(momentComment);
        setContentDescription(name);
    }

    /**
     * Uses momentItem.getUrl() as the id, both for the self check and for the load.
     */
    public void setSession(MomentItem momentItem) {
        String name = momentItem.getThumbnailUrl();
        String avatar = null;
        if (TextUtils.equals(momentItem.getUrl(), JTProfileManager.getInstance().getUserId())) {
            name = JTProfileManager.getInstance().getNickName();
            avatar = JTProfileManager.getInstance().getHdAvatarUrl();
        } else if (momentItem.getFromUser() != null) {
            name = FriendNames.getDisplayName(momentItem.getFromUser());
            avatar = momentItem.getFromUser().getAvatarUrl();
        }
        this.loadAvatar(momentItem.getUrl(), avatar, getRole(momentItem));
        updateRoleIcon(momentItem);
        setContentDescription(name);
    }

    /**
     * Follows the same choice between self, friend and anyone else, keyed on the moment user's id.
     */
    public void setPreview(MomentUser momentUser) {
        String name = momentUser.getAvatarUrl();
        String avatar = null;
        if (TextUtils.equals(momentUser.getUserId(), JTProfileManager.getInstance().getUserId())) {
            name = JTProfileManager.getInstance().getNickName();
            avatar = JTProfileManager.getInstance().getHdAvatarUrl();
        } else if (momentUser.getFriend() != null) {
            name = FriendNames.getDisplayName(momentUser.getFriend());
            avatar = momentUser.getFriend().getAvatarUrl();
        }
        this.loadAvatar(momentUser.getUserId(), avatar, getRole(momentUser));
        updateRoleIcon(momentUser);
        setContentDescription(name);
    }

    public void setContact(Contact contact) {
        // Prefers the server friend name when it is non-empty, otherwise the contact's own name.
        String name = TextUtils.isEmpty(contact.getServerFriendName()) ? contact.getName() : contact.getServerFriendName();
        String avatar = contact.getServerFriend() != null ? contact.getServerFriend().getAvatarUrl() : null;
        // The contact value serves as the avatar id, so currentId tracks that value.
        this.loadAvatar(contact.getValue(), avatar, getRole(contact));
        updateRoleIcon(contact);
        setContentDescription(name);
    }

    public void setMemberTrim(ServerGroupInviteInfo.ServerMemberTrim memberTrim) {
        // The role comes straight from the trim's relationship, with no ServerFriend lookup.
        this.loadAvatar(memberTrim.getUid(), memberTrim.getThumbnailUrl(), getRole(memberTrim));
        updateRoleIcon(memberTrim);
    }

    public void setBottomText(int resId) {
        binding.avatarLayout.setBottomText(resId);
    }

    public void setGroup(ServerGroup group) {
        setGroupWithListener(group, null);
    }
    
    /**
     * The listener, if given, is attached to the load of each slot, so it can fire up to twice per
     * call.
     */
    public void setGroupWithListener(ServerGroup group, LoadListener listener) {
        updateRoleIcon(group);
        // A family group shows one fixed resource; setAvatarResource also sets currentId and drops
        // slot 1.
        if (group != null && ServerGroupUtilsKt.isFamily(group)) {
            this.setAvatarResource(group.getGroupId(), ProHelper.getInstance().getFamilyAvatarRes(group.getGroupId()));
            return;
        }
        
        // A null group leaves currentId null, and both slots then get the generic placeholder.
        currentId = group == null ? null : group.getGroupId();
        
        List<ServerMember> members = null;
        if (group != null) {
            if (group.isRelationGroup() && group.getOwner() != null) {
                // Relation groups use the owner's collection, sorted by relationType in ascending
                // order; other groups use the member list as it is.
                members = group.getOwner().sort("relationType", Sort.ASCENDING);
            } else if (!group.isRelationGroup() && group.getMembers() != null) {
                members = group.getMembers();
            }
        }

        // select up to 2 members, preferring ones with an avatar
        List<ServerMember> selected = new ArrayList<>();
        // Example: with members A (no URL), B (URL) and C (URL), A and B are taken first; A lacks
        // a URL, so the loop goes on, and C replaces A, giving [B, C]. Both now have URLs, so the
        // loop stops.
        for (int i = 0; members != null && i < members.size(); i++) {
            ServerMember m = members.get(i);
            if (selected.size() < 2) {
                selected.add(m);
                // Stops early only when the first two members both have URLs.
                if (selected.size() == 2 && allHaveNames(selected)) break;
            } else if (!MemberExtensionsKt.getMemberAvatarUrl(m).isEmpty()) {
                // replace one without an avatar
                for (int j = 0; j < selected.size(); j++) {
                    // Only the first member without a URL is replaced for each new member that has
                    // one.
                    if (MemberExtensionsKt.getMemberAvatarUrl(selected.get(j)).isEmpty()) {
                        selected.remove(j);
                        selected.add(m);
                        break;
                    }
                }
                if (allHaveNames(selected)) break;
            }
        }

        int n = selected.size();
        if (n > 1) {
            // compareMembers returns 0 only when both are null and 1 when only o1 is null; every
            // other pair returns -1.
            Collections.sort(selected, (o1, o2) -> AvatarView.compareMembers(o1, o2));
        }

        int count = 2;
        // Example: with one member selected, padding is 1, so slot 0 gets the empty placeholder
        // and slot 1 gets the member; with none, both slots are placeholders.
        int padding = count - n; // number of leading nulls to pad when fewer than count
        for (int i = 0; i < count; i++) {
            ServerMember member = i >= padding ? selected.get(i - padding) : null;
            String uid;
            String avatarUrl;
            int avatar;
            ImageRequestBuilder request;
            if (member != null) {
                uid = member.getUid();
                avatarUrl = MemberExtensionsKt.getMemberAvatarUrl(member);
                String role = getRole(member);
                // Each member's role picks its own placeholder, just as loadAvatarWithListener
                // does for a single avatar.
                if ("parent".equals(role)) {
                    avatar = ProHelper.getInstance().getParentAvatarRes(member.getUid());
                } else if ("kid".equals(role)) {
                    avatar = ProHelper.getInstance().getKidsAvatarRes(member.getUid());
                } else {
                    avatar = ProHelper.getInstance().getRuleAvatarRes(member.getUid());
                }
                // The URL is normalized first; the role resource is set as the Glide placeholder
                // shown while the image loads.
                request = GlideHelper.withView(this).loadUrl(UrlNormalizeKt.normalizeUrl(avatarUrl)).placeholder(avatar);
            } else {
                // An empty slot loads the generic resource directly and reports uid "" and a null
                // URL to the listener.
                avatar = ProHelper.getInstance().getRuleAvatarRes("");
                request = GlideHelper.withView(this).loadResource(avatar);
                uid = "";
                avatarUrl = null;
            }
            
            if (listener != null) {
                String finalUid = uid;
                String finalAvatarUrl = avatarUrl;
                request = request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        listener.onAvatarLoaded(AvatarView.this, finalUid, finalAvatarUrl, resource);
                        // Returning false lets Glide deliver the result to the target as usual;
                        // the listener only observes.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        listener.onAvatarLoaded(AvatarView.this, finalUid, finalAvatarUrl, null);
                        return false;
                    }
                });
            } 
            // Slot i always loads into target i, so a later reload of a slot replaces that slot's
            // request.
            ImageLoader.loadWithCallback(request, true, (Target) requestTargets.get(i));
        }
    }

    public void setUser(Conversation conversation) {
        setUserWithListener(conversation, null, null);
    }
    
    /**
     * A group uid is fully handled in the first block and returns early, so the role and
     * description lines at the end apply only to non-group uids.
     */
    public void setUserWithListener(Conversation conversation, @Nullable Integer placeholder, LoadListener listener) {
        if (MtcUserUtils.isGroupUid(conversation.getUid())) {
            // Here the family marker is read from getDraft(), not from a remark as in
            // setConversation.
            if (conversation.getGroup() == null && "family".equals(conversation.getDraft())) {
                this.setAvatarResource(conversation.getUid(), ProHelper.getInstance().getFamilyAvatarRes(conversation.getUid()));
                updateRoleIcon(conversation);
                setContentDescription(ConversationUtils.getDisplayName(conversation));
            } else {
                setGroupWithListener(conversation.getGroup(), listener);
            }
            return;
        }
        if ("0_1".equals(conversation.getUid())) {
            // Defaults.orDefault chooses between the placeholder argument and the bundled team
            // resource.
            setAvatarResource(conversation.getUid(), (Integer) Defaults.orDefault(placeholder, ProHelper.getInstance().getIconCyvaBexTeamResId(getContext())));
        } else if ("9999~1000".equals(conversation.getUid())) {
            this.setAvatarResource(conversation.getUid(), (Integer) Defaults.orDefault(placeholder, ResourceIds.ic_avatar_1000));
        } else if ("9999~1001".equals(conversation.getUid())) {
            this.setAvatarResource(conversation.getUid(), (Integer) Defaults.orDefault(placeholder, ResourceIds.ic_avatar_1001));
        } else if (MtcUserUtils.isUserUid(conversation.getUid()) && conversation.getFriend() != null) {
            loadAvatarWithListener(conversation.getUid(), conversation.getFriend().getAvatarUrl(), getRole(conversation), placeholder, listener);
        } else {
            loadAvatarWithListener(conversation.getUid(), null, getRole(conversation), placeholder, listener);
        }
        updateRoleIcon(conversation);
        setContentDescription(ConversationUtils.getDisplayName(conversation));
    }

    public void setInvite(OutCallConversation callRecord) {
        updateRoleIcon(callRecord);
        // Prefers the friend's display name and avatar, and falls back to the record's own name
        // with no URL.
        String name = callRecord.getFriend() != null ? FriendNames.getDisplayName(callRecord.getFriend()) : callRecord.getName();
        String avatar = callRecord.getFriend() != null ? callRecord.getFriend().getAvatarUrl() : null;
        loadAvatar(callRecord.getUid(), avatar, null);
        setContentDescription(name);
    }

    /**
     * Shows a local resource in slot 0, recording id as currentId and dropping slot 1 first.
     */
    public void setAvatarResource(String id, int resId) {
        this.currentId = id;
        this.cancelExtraLoads();
        // Loads resource 0 with the real drawable set as the placeholder, so the bundled image
        // appears through the same target path as a network avatar.
        ImageLoader.loadWithCallback(GlideHelper.withView(this).loadResource(0).placeholderDrawable(AppCompatResources.getDrawable(getContext(), resId)), true, (Target) requestTargets.get(0));
    }

    /**
     * Called once per slot load, with the drawable on success or null on failure; padded group
     * slots report uid "" and a null URL.
     */
    public interface LoadListener {
        void onAvatarLoaded(AvatarView avatarView, String uid, String avatarUrl, @Nullable Drawable drawable);
    }

    /**
     * Placeholder precedence: the view's placeholderRes, then the placeholder argument, then the
     * resource for the role.
     */
    public final void loadAvatarWithListener(String id, String avatar, String role, @Nullable Integer placeholder, LoadListener listener) {
        int avatarRes = 0;
        // no placeholder when reloading the same uid with an avatar url
        if (TextUtils.isEmpty(id) || !id.equals(this.currentId) || TextUtils.isEmpty(avatar)) {
            if (this.placeholderRes != 0) {
                avatarRes = this.placeholderRes;
            } else if (placeholder != null) {
                avatarRes = placeholder;
            } else if ("parent".equals(role)) {
                avatarRes = ProHelper.getInstance().getParentAvatarRes(id);
            } else if ("kid".equals(role)) {
                avatarRes = ProHelper.getInstance().getKidsAvatarRes(id);
            } else {
                avatarRes = ProHelper.getInstance().getRuleAvatarRes(id);
            }
        }
        this.loadImage(id, avatarRes, avatar, listener);
    }

    /**
     * currentId is updated before the slot-1 cancel and the load, so any later comparison sees
     * this id.
     */
    public final void loadImage(String id, int avatarRes, String avatar, LoadListener listener) {
        this.currentId = id;
        this.cancelExtraLoads();
        ImageRequestBuilder b = GlideHelper.withView(this).loadUrl(UrlNormalizeKt.normalizeUrl(avatar));
        // An avatarRes of 0 means no placeholder is set on the request.
        if (avatarRes > 0) {
            b = b.placeholder(avatarRes);
        }
        
        if (listener != null) {
            b = b.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    listener.onAvatarLoaded(AvatarView.this, id, avatar, resource);
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    listener.onAvatarLoaded(AvatarView.this, id, avatar, null);
                    return false;
                }
            });
        }
        // Single avatars always use target 0; slot 1 was already cleared by cancelExtraLoads.
        ImageLoader.loadWithCallback(b, true, (Target) requestTargets.get(0));
    }

    public final void loadAvatar(String id, String avatar, String role) {
        loadAvatarWithListener(id, avatar, role, null, null);
    }

    /**
     * Walks from the last drawable down to index 1 so that removals do not shift the indexes still
     * to be visited; slot 0 is kept.
     */
    public final void cancelExtraLoads() {
        for (int i = binding.avatarLayout.getNumberOfDrawables() - 1; i >= 1; i--) {
            binding.avatarLayout.removeDrawable(i);
            GlideHelper.withView(this).clear((Target) requestTargets.get(i));
        }
    }

    /**
     * Clears every target's Glide request but leaves the drawables in the layout.
     */
    public void cancelAllLoads() {
        for (AvatarDrawableTarget rt : (Iterable<AvatarDrawableTarget>) requestTargets) {
            GlideHelper.withView(this).clear(rt);
        }
    }

    /**
     * Resolves a role string by type, with wrapper types recursing into their friend record; null
     * input and unmatched types give null.
     */
    public static String getRole(Object object) {
        if (object == null) {
            return null;
        } else if (object instanceof ServerFriend) {
            ServerFriend f = (ServerFriend) object;
            // When the auto-login setting is non-empty, the signed-in user never gets a role, so
            // their own avatar shows no kid or parent badge.
            if (!AppSettings.getAutoLogin().isEmpty() && TextUtils.equals(f.getUid(), JTProfileManager.getInstance().getUserId())) {
                return null;
            }
            return f.getRelationship();
        } else if (object instanceof Person) {
            Person p = (Person) object;
            if (!AppSettings.getAutoLogin().isEmpty() && TextUtils.equals(p.getUid(), JTProfileManager.getInstance().getUserId())) {
                return null;
            }
            return p.getAlias();
        } else if (object instanceof Conversation) {
            return getRole(((Conversation) object).getFriend());
        } else if (object instanceof CallConversation) {
            return getRole(((CallConversation) object).getFriend());
        } else if (object instanceof ServerMember) {
            ServerFriend sf = ((ServerMember) object).getServerFriend();
            return getRole(sf);
        } else if (object instanceof MomentItem) {
            return getRole(((MomentItem) object).getFromUser());
        } else if (object instanceof MomentUser) {
            return getRole(((MomentUser) object).getFriend());
        } else if (object instanceof MomentComment) {
            // getFromUser() must be non-null here; only the friend may be null, and it yields a
            // null role.
            return getRole(((MomentComment) object).getFromUser().getFriend());
        } else if (object instanceof MomentLog) {
            return getRole(((MomentLog) object).getServerFriend());
        } else if (object instanceof Contact) {
            ServerFriend sf = ((Contact) object).getServerFriend();
            return getRole(sf);
        } else if (object instanceof ServerGroupInviteInfo.ServerMemberTrim) {
            return ((ServerGroupInviteInfo.ServerMemberTrim) object).getRelationship();
        }
        return null;
    }

    /**
     * The role icon takes precedence over the custom badge; if neither applies or both flags are
     * off, the icon is hidden.
     */
    public final void updateRoleIcon(Object object) {
        if (showRoleIcon) {
            int resId = getRoleIconRes(object);
            if (resId != -1) {
                binding.roleIcon.setVisibility(VISIBLE);
                binding.roleIcon.setImageResource(resId);
                return;
            }
        }
        if (showCustomIcon) {
            // The second argument is passed as is to resolveVipBadge.
            Integer customResId = JTNameTextView.Companion.resolveVipBadge(object, 1);
            // 43981 means there is no icon to show
            if (customResId != null && customResId != 43981) {
                binding.roleIcon.setVisibility(VISIBLE);
                binding.roleIcon.setImageResource(customResId);
                return;
            }
        }
        binding.roleIcon.setVisibility(GONE);
    }

    /**
     * Only the roles "kid" and "parent" map to an icon; -1 signals none, and updateRoleIcon checks
     * for it.
     */
    public static int getRoleIconRes(Object object) {
        String role = getRole(object);
        if ("kid".equals(role)) {
            return ResourceIds.ic_role_kid;
        } else if ("parent".equals(role)) {
            return ResourceIds.ic_role_parent;
        }
        return -1;
    }

    /**
     * Uses the same choice of placeholder by role as the loaders, rendered at the drawable's
     * intrinsic size.
     */
    public static Bitmap getRoleBitmap(Context context, String uid, String role) {
        Drawable drawable;
        if ("parent".equals(role)) {
            drawable = AppCompatResources.getDrawable(context, ProHelper.getInstance().getParentAvatarRes(uid));
        } else if ("kid".equals(role)) {
            drawable = AppCompatResources.getDrawable(context, ProHelper.getInstance().getKidsAvatarRes(uid));
        } else {
            drawable = AppCompatResources.getDrawable(context, ProHelper.getInstance().getRuleAvatarRes(uid));
        }
        // With assertions disabled, a null drawable passes this line and throws
        // NullPointerException on the next.
        assert drawable != null;
        return DrawableKt.toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), null);
    }

    // The role placeholder, the role and its badge under the names that the live location map uses.
    public static Bitmap createDefaultAvatar(Context context, String uid, String role) {
        return getRoleBitmap(context, uid, role);
    }

    public static String getDefaultAvatarText(Object object) {
        return getRole(object);
    }

    public static int getBadgeResId(Object object) {
        return getRoleIconRes(object);
    }

    /**
     * Draws a filled circle in a color derived from the name's initial, or the default avatar
     * color when the initial is empty, then centers the initial on it in textColor.
     */
    public static Bitmap createTextAvatar(Context context, String name, int textSize, int textColor, int size) {
        int avatarColor = ContextCompat.getColor(context, ResourceIdsSecondary.default_avatar_color);
        String avatarText = AvatarInitials.getInitial(name);
        if (!TextUtils.isEmpty(avatarText)) {
            avatarColor =AvatarInitials.getAvatarColor(avatarText);
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(avatarColor);
        paint.setAntiAlias(true);

        // ARGB_4444 stores 4 bits per channel, so colors are quantized in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        assert bitmap != null;
        Canvas canvas = new Canvas(bitmap);
        // Example: size 100 gives a circle centered at (50, 50) with radius 50, filling the square
        // bitmap edge to edge.
        canvas.drawCircle(size / 2F, size / 2F, size / 2F, paint);

        float textWidth = paint.measureText(avatarText);
        paint.setColor(textColor);
        // x centers the measured text width; y puts the baseline so the text's vertical middle
        // lands on the center, because ascent is negative.
        canvas.drawText(avatarText, canvas.getWidth() / 2 - textWidth / 2, canvas.getHeight() / 2
                - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    @Nullable
    public Drawable[] getAvatarDrawables() {
        int drawableCount = binding.avatarLayout.getNumberOfDrawables();
        if (drawableCount == 0) {
            return null;
        } else {
            Drawable[] drawables = new Drawable[drawableCount];
            for (int i = 0; i < drawableCount; i++) {
                drawables[i] = binding.avatarLayout.getDrawableAt(i);
            }
            return drawables;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec for both dimensions, so the height always follows the width and
        // the view measures square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public static int compareMembers(ServerMember o1, ServerMember o2) {
        if (o1 == null && o2 == null) return 0;
        if (o1 == null) return 1;
        return -1;
    }

    /**
     * Returns true only when every member has a non-empty avatar URL; an empty list returns true.
     */
    public final boolean allHaveNames(List<ServerMember> list) {
        for (ServerMember m : list) {
            if (MemberExtensionsKt.getMemberAvatarUrl(m).isEmpty()) return false;
        }
        return true;
    }

}
