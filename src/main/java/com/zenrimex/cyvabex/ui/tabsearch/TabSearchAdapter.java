/*
 * Shows search results as a multi-type list: section headers, plus rows for conversations,
 * friends, groups and group members, with the current keyword highlighted in each row's texts.
 * updateResults either replaces the whole list when the keyword changes, or diffs old against new
 * through DiffCallback when it stays the same. convert sends each item to a bind method by its
 * item type. Every bind method fills the primary text, the optional secondary match line and the
 * avatar through shared helpers that read the keyword field, so the keyword must be set before
 * rows are bound.
 */
package com.zenrimex.cyvabex.ui.tabsearch;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;

import app.friend2.FriendNames;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.calllog2.Conversation;
import app.calllog2.ConversationUtils;

import app.res.AttrIds;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.contact2.ContactItem;

import app.util2.DensityUtils;
import app.util2.MtcUserUtils;

public class TabSearchAdapter extends BaseMultiItemQuickAdapter<ContactItem, BaseViewHolder> {
    /**
     * Read by every bind method and by highlightKeyword, which call toLowerCase on it, so it must
     * be non-null whenever a row is bound.
     */
    public String keyword;

    public TabSearchAdapter(String keyword, List<ContactItem> data) {
        super(data);
        this.keyword = keyword;
        // Type 1 uses the header layout and types 2 to 5 share one row layout, so only convert's
        // switch tells those rows apart; the numbers must match what ContactItem.getItemType
        // returns.
        addItemType(1, LayoutIds.tab_contacts_item_header);
        addItemType(2, LayoutIds.item_search_global_contact);
        addItemType(3, LayoutIds.item_search_global_contact);
        addItemType(4, LayoutIds.item_search_global_contact);
        addItemType(5, LayoutIds.item_search_global_contact);
    }

    /**
     * Returns true when the keyword changed and the list was replaced, false when it was the same
     * and the list was diffed; TextUtils.equals treats two nulls as equal.
     */
    public boolean updateResults(String keyword, List<ContactItem> data) {
        if (TextUtils.equals(keyword, this.keyword)) {
            refreshData(data);
            return false;
        }
        this.keyword = keyword;
        // A full reset is needed here because DiffCallback never compares the keyword, so a diff
        // would leave rows with the highlight of the old keyword.
        setNewData(data);
        return true;
    }

    public final void refreshData(List<ContactItem> data) {
        // The diff runs synchronously on the calling thread with move detection on, comparing the
        // adapter's current list with the incoming one.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffCallback(getData(), data), true);
        diff.dispatchUpdatesTo(this);
        // The backing list is swapped only after the updates are dispatched, so neither list may
        // be changed while this method runs.
        mData = data;
    }

    /**
     * A null list counts as size 0 on either side.
     */
    public static class DiffCallback extends DiffUtil.Callback {
        public final List<ContactItem> oldList;
        public final List<ContactItem> newList;

        public DiffCallback(List<ContactItem> oldList, List<ContactItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ContactItem oldItem = oldList.get(oldItemPosition);
            ContactItem newItem = newList.get(newItemPosition);
            // Items of different types never match, so a header turning into a row is reported as
            // a removal plus an insertion.
            if (oldItem.getItemType() != newItem.getItemType()) {
                return false;
            } else if (oldItem.getItemType() == 1) {
                // Header data is an int that bindHeader passes to setText as the title, so two
                // headers match when that value is equal.
                return (int) oldItem.getData() == (int) newItem.getData();
            } else {
                Person oldPerson = oldItem.getPerson();
                // Every non-header row must carry a Person; a null one throws NullPointerException
                // here and aborts the diff.
                Objects.requireNonNull(oldPerson);
                String personUid = oldPerson.getUid();
                Person newPerson = newItem.getPerson();
                Objects.requireNonNull(newPerson);
                return TextUtils.equals(personUid, newPerson.getUid());
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ContactItem oldItem = oldList.get(oldItemPosition);
            ContactItem newItem = newList.get(newItemPosition);
            int oldItemType = oldItem.getItemType();
            // DiffUtil calls this only for pairs that areItemsTheSame accepted, so both items have
            // the same type.
            if (oldItemType == 1) {
                return (int) oldItem.getData() == (int) newItem.getData();
            } else switch (oldItem.getItemType()) {
                case 2: {
                    Conversation oldContact = (Conversation) oldItem.getData();
                    Conversation newContact = (Conversation) newItem.getData();
                    // Compares the display name, then the friend's nickname, avatar URL and id. A
                    // missing friend yields null, and two nulls compare equal, so two friendless
                    // conversations with the same name count as unchanged.
                    if (!TextUtils.equals(ConversationUtils.getDisplayName(oldContact), ConversationUtils.getDisplayName(newContact))) {
                        return false;
                    }
                    ServerFriend oldFriend = oldContact.getFriend();
                    ServerFriend newFriend = newContact.getFriend();
                    if (!TextUtils.equals(oldFriend == null ? null : oldFriend.getNickNameValue(), newFriend == null ? null : newFriend.getNickNameValue())) {
                        return false;
                    }
                    if (!TextUtils.equals(oldFriend == null ? null : oldFriend.getAvatarUrl(), newFriend == null ? null : newFriend.getAvatarUrl())) {
                        return false;
                    }
                    return TextUtils.equals(oldFriend == null ? null : oldFriend.getCyvabexId(), newFriend == null ? null : newFriend.getCyvabexId());
                }
                case 3: {
                    ServerFriend oldFriend = (ServerFriend) oldItem.getData();
                    ServerFriend newFriend = (ServerFriend) newItem.getData();
                    // Compares every value that bindFriend shows or matches against, so any change
                    // to them triggers a rebind.
                    return TextUtils.equals(FriendNames.getDisplayName(oldFriend), FriendNames.getDisplayName(newFriend))
                            && TextUtils.equals(oldFriend.getAvatarUrl(), newFriend.getAvatarUrl())
                            && TextUtils.equals(oldFriend.getNickNameValue(), newFriend.getNickNameValue())
                            && TextUtils.equals(oldFriend.getCyvabexId(), newFriend.getCyvabexId());
                }
                case 4: {
                    ServerGroup oldGroup = (ServerGroup) oldItem.getData();
                    ServerGroup newGroup = (ServerGroup) newItem.getData();
                    return TextUtils.equals(oldGroup.getName(), newGroup.getName());
                }
                case 5: {
                    ServerMember oldMember = (ServerMember) oldItem.getData();
                    ServerMember newMember = (ServerMember) newItem.getData();
                    return TextUtils.equals(oldMember.getName(), newMember.getName())
                            && TextUtils.equals(oldMember.getGroup().getName(), newMember.getGroup().getName());
                }
                // Unknown types are always treated as unchanged and are never redrawn by a diff.
                default:
                    return true;
            }
        }
    }

    @Override
    public void convert(BaseViewHolder helper, ContactItem item) {
        // An item type outside 1 to 5 binds nothing and keeps the recycled view's old content.
        switch (item.getItemType()) {
            case 1:
                bindHeader(helper, item);
                break;
            case 2:
                bindContact(helper, item);
                break;
            case 3:
                bindFriend(helper, item);
                break;
            case 4:
                bindGroup(helper, item);
                break;
            case 5:
                bindMember(helper, item);
                break;
        }
    }

    public final AvatarView getAvatarView(BaseViewHolder baseViewHolder) {
        // Registers the avatar as a clickable child view, so the adapter's child-click listener
        // receives taps on it, and returns the view.
        return baseViewHolder.addOnClickListener(ViewIds.avatar_view).getView(ViewIds.avatar_view);
    }

    public final void bindHeader(BaseViewHolder helper, ContactItem item) {
        // The theme color is resolved on every bind, so rows pick up the current theme's header
        // color.
        helper.setText(ViewIds.item_contacts_group_header_title, (int) item.getData())
                .setTextColor(ViewIds.item_contacts_group_header_title, DensityUtils.getThemeColor(mContext, AttrIds.header_text_color));
    }

    public final void bindContact(BaseViewHolder helper, ContactItem item) {
        Conversation contact = (Conversation) item.getData();
        setPrimaryText(helper, ConversationUtils.getDisplayName(contact));
        bindStatus(helper, contact);
        AvatarView avatarView = getAvatarView(helper);
        // For reserved ids the secondary line shows the stored extra text as a detail, with no
        // keyword test; an empty extra hides the line.
        if (MtcUserUtils.isReservedDashId(contact.getUid())) {
            avatarView.setUser(contact);
            String phone = contact.getExtra();
            if (!TextUtils.isEmpty(phone)) {
                setSecondaryText(helper, mContext.getString(StringIds.search_match_detail, phone));
                setSecondaryGone(helper, true);
            } else {
                setSecondaryGone(helper, false);
            }
        } else {
            avatarView.setUser(contact);
            ServerFriend friendContact = contact.getFriend();
            // A conversation with no friend attached shows no secondary line.
            if (friendContact == null) {
                setSecondaryGone(helper, false);
                return;
            }
            String nickname = friendContact.getNickNameValue();
            // A nickname match takes priority over a CyvaBex id match. Matching is a
            // case-insensitive substring test with the default locale.
            if (!TextUtils.isEmpty(nickname) && nickname.toLowerCase().contains(keyword.toLowerCase())) {
                setSecondaryText(helper, mContext.getString(StringIds.search_match_nickname, nickname));
                setSecondaryGone(helper, true);
            } else {
                String jid = friendContact.getCyvabexId();
                if (!TextUtils.isEmpty(jid) && jid.toLowerCase().contains(keyword.toLowerCase())) {
                    setSecondaryText(helper, mContext.getString(StringIds.search_match_cyvabex_id, jid));
                    setSecondaryGone(helper, true);
                } else {
                    setSecondaryGone(helper, false);
                }
            }
        }
    }

    public final void bindFriend(BaseViewHolder helper, ContactItem item) {
        ServerFriend friend = (ServerFriend) item.getData();
        AvatarView avatarView = getAvatarView(helper);
        avatarView.setFriend(friend);
        setPrimaryText(helper, FriendNames.getDisplayName(friend));
        bindStatus(helper, friend);
        String nickname = friend.getNickNameValue();
        // Uses the same order as bindContact: the nickname line wins over the id line, and the
        // line is hidden when neither contains the keyword.
        if (!TextUtils.isEmpty(nickname) && nickname.toLowerCase().contains(keyword.toLowerCase())) {
            setSecondaryText(helper, mContext.getString(StringIds.search_match_nickname, nickname));
            setSecondaryGone(helper, true);
        } else {
            String jid = friend.getCyvabexId();
            if (!TextUtils.isEmpty(jid) && jid.toLowerCase().contains(keyword.toLowerCase())) {
                setSecondaryText(helper, mContext.getString(StringIds.search_match_cyvabex_id, jid));
                setSecondaryGone(helper, true);
            } else {
                setSecondaryGone(helper, false);
            }
        }
    }

    public final void bindGroup(BaseViewHolder helper, ContactItem item) {
        ServerGroup group = (ServerGroup) item.getData();
        AvatarView avatarView = getAvatarView(helper);
        avatarView.setGroup(group);
        // Group rows never show a secondary line.
        setPrimaryText(helper, group.getName());
        setSecondaryGone(helper, false);
    }

    public final void bindMember(BaseViewHolder helper, ContactItem item) {
        ServerMember member = (ServerMember) item.getData();
        AvatarView avatarView = getAvatarView(helper);
        // A member row shows its group's avatar and name, with the member's own name as the
        // highlighted detail line.
        avatarView.setGroup(member.getGroup());
        setPrimaryText(helper, member.getGroup().getName());
        setSecondaryText(helper, mContext.getString(StringIds.search_match_detail, member.getName()));
        setSecondaryGone(helper, true);
    }

    /**
     * Lowercases both the keyword and the text, and quotes the keyword so regex characters match
     * literally. It then colors every non-overlapping match. Example: keyword "An" in "Anna
     * Banana" gives spans at 0–2, 6–8 and 8–10. The text must be non-null.
     */
    public final SpannableString highlightKeyword(String str) {
        SpannableString result = new SpannableString(str);
        Matcher m = Pattern.compile(Pattern.quote(keyword.toLowerCase())).matcher(str.toLowerCase());
        while (m.find()) {
            result.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(mContext, ColorIds.search_highlight)),
                    m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * Hands the bound Conversation or ServerFriend to the name view, which uses it as its status
     * object.
     */
    public final void bindStatus(BaseViewHolder helper, Object message) {
        ((JTNameTextView) helper.getView(ViewIds.item_search_global_contact_name_text)).setStatusObject(message);
    }

    public final void setPrimaryText(BaseViewHolder helper, String text) {
        // Both text setters pass through highlightKeyword, so the shown text always carries the
        // keyword highlight.
        helper.setText(ViewIds.item_search_global_contact_name_text, highlightKeyword(text));
    }

    public final void setSecondaryText(BaseViewHolder helper, String text) {
        helper.setText(ViewIds.item_search_global_contact_justalkid_text, highlightKeyword(text));
    }

    /**
     * Despite the name, true makes the secondary line visible and false sets it to GONE, following
     * BaseViewHolder.setGone.
     */
    public final void setSecondaryGone(BaseViewHolder helper, boolean visible) {
        helper.setGone(ViewIds.item_search_global_contact_justalkid_text, visible);
    }

}
