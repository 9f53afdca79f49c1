/*
 * Adapter for a picker list mixing section headers with contacts, friends, group members and
 * groups, and the set of rows the user has ticked. Each bind method reads the item's data as the
 * type its item type implies and fills a shared row layout with an avatar, a name and an include
 * checkbox whose enabled and checked state come from excludedIds and selectedItems.
 * toggleSelection and setNewData are the only methods here that change selectedItems, and both
 * report count changes to the SelectionListener. setNewData swaps the data through DiffUtil, and
 * PickUserDiffCallback decides row identity by display name.
 */
package com.zenrimex.cyvabex.ui.pick;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;

import app.friend2.FriendNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.calllog2.Conversation;
import app.calllog2.ConversationUtils;

import app.group2.MemberExtensionsKt;

import app.group3.PickUserItem;
import app.group3.SelectionListener;

import res.LayoutIds;
import app.res.ViewIds;

public class PickUserAdapter extends BaseMultiItemQuickAdapter<PickUserItem, BaseViewHolder> {
    /**
     * Ticked rows, matched by PickUserItem.equals. Bind methods read it to check the box, so it
     * must change only through toggleSelection or setNewData, which also refresh rows or notify
     * the listener.
     */
    public final List<PickUserItem> selectedItems = new ArrayList<>();
    /**
     * Ids whose rows get a disabled checkbox. Null means no row is disabled.
     */
    public final List excludedIds;
    public final boolean hideCheckBox;
    public final boolean clickable;
    public final SelectionListener selectionListener;

    public PickUserAdapter(List<PickUserItem> data, List excludedIds, boolean hideCheckBox, boolean clickable, SelectionListener selectionListener) {
        super(data);
        this.excludedIds = excludedIds;
        this.hideCheckBox = hideCheckBox;
        this.clickable = clickable;
        this.selectionListener = selectionListener;
        // Type 1 is a header; types 2 to 5 share one row layout and differ only in how convert
        // binds them.
        addItemType(1, LayoutIds.item_list_header);
        addItemType(2, LayoutIds.item_pick_user);
        addItemType(3, LayoutIds.item_pick_user);
        addItemType(4, LayoutIds.item_pick_user);
        addItemType(5, LayoutIds.item_pick_user);
    }

    @Override
    public void convert(BaseViewHolder holder, PickUserItem item) {
        // Item types not registered in the constructor fall through to default and bind nothing.
        switch (item.getItemType()) {
            case 1:
                bindHeader(holder, item);
                break;
            case 3:
                bindFriend(holder, item);
                break;
            case 5:
                bindGroup(holder, item);
                break;
            case 2:
                bindContact(holder, item);
                break;
            case 4:
                bindMember(holder, item);
                break;
            default:
                break;
        }
    }

    public final void bindContact(BaseViewHolder holder, PickUserItem item) {
        // The data cast assumes type 2 items always carry a Conversation; the other bind methods
        // make the same assumption for their own types.
        Conversation contact = (Conversation) item.getData();
        ((AvatarView) holder.getView(ViewIds.avatar)).setUser(contact);
        JTNameTextView name = holder.getView(ViewIds.name);
        name.setText(ConversationUtils.getDisplayName(contact));
        name.setStatusObject(contact);
        // A row stays selectable when there is no exclusion list or its uid is not in it.
        boolean includeEnable = excludedIds == null || !excludedIds.contains(contact.getUid());
        // The checkbox's enabled state is copied from its container right after the container is
        // set, so both views always agree.
        holder.setEnabled(ViewIds.include_container, includeEnable)
                .setEnabled(ViewIds.include, holder.getView(ViewIds.include_container).isEnabled())
                .setChecked(ViewIds.include, selectedItems.contains(item))
                .setGone(ViewIds.include, hideCheckBox);
        // Registering the avatar as a child click target sends avatar taps to the adapter's child
        // click listener; with clickable false the avatar raises no such event.
        if (clickable) {
            holder.addOnClickListener(ViewIds.avatar);
        }
    }

    public final void bindFriend(BaseViewHolder holder, PickUserItem item) {
        ServerFriend friend = (ServerFriend) item.getData();
        ((AvatarView) holder.getView(ViewIds.avatar)).setFriend(friend);
        JTNameTextView name = holder.getView(ViewIds.name);
        name.setText(FriendNames.getDisplayName(friend));
        name.setStatusObject(friend);
        // Friends are excluded by uid, like contacts and members.
        boolean includeEnable = excludedIds == null || !excludedIds.contains(friend.getUid());
        holder.setEnabled(ViewIds.include_container, includeEnable)
                .setEnabled(ViewIds.include, holder.getView(ViewIds.include_container).isEnabled())
                .setChecked(ViewIds.include, selectedItems.contains(item))
                .setGone(ViewIds.include, hideCheckBox);
        if (clickable) {
            holder.addOnClickListener(ViewIds.avatar);
        }
    }

    public final void bindGroup(BaseViewHolder holder, PickUserItem item) {
        ServerGroup group = (ServerGroup) item.getData();
        ((AvatarView) holder.getView(ViewIds.avatar)).setGroup(group);
        holder.setText(ViewIds.name, group.getName());
        // Groups are matched against excludedIds by group id rather than uid, so the same list can
        // hold both kinds of id.
        boolean includeEnable = excludedIds == null || !excludedIds.contains(group.getGroupId());
        holder.setEnabled(ViewIds.include_container, includeEnable)
                .setEnabled(ViewIds.include, holder.getView(ViewIds.include_container).isEnabled())
                .setChecked(ViewIds.include, selectedItems.contains(item))
                .setGone(ViewIds.include, hideCheckBox);
        if (clickable) {
            holder.addOnClickListener(ViewIds.avatar);
        }
    }

    public final void bindMember(BaseViewHolder holder, PickUserItem item) {
        ServerMember member = (ServerMember) item.getData();
        ((AvatarView) holder.getView(ViewIds.avatar)).setServerMember(member);
        JTNameTextView name = holder.getView(ViewIds.name);
        name.setText(MemberExtensionsKt.getMemberDisplayName(member));
        name.setStatusObject(member);
        boolean includeEnable = excludedIds == null || !excludedIds.contains(member.getUid());
        holder.setEnabled(ViewIds.include_container, includeEnable)
                .setEnabled(ViewIds.include, holder.getView(ViewIds.include_container).isEnabled())
                .setChecked(ViewIds.include, selectedItems.contains(item))
                .setGone(ViewIds.include, hideCheckBox);
        if (clickable) {
            holder.addOnClickListener(ViewIds.avatar);
        }
    }

    public final void bindHeader(BaseViewHolder holder, PickUserItem item) {
        // Header data is an Integer passed to the int overload of setText, which treats it as a
        // string resource id.
        holder.setText(ViewIds.header, ((Integer) item.getData()).intValue());
    }

    public List getSelectedItems() {
        // Returns the live list the adapter changes, not a copy.
        return selectedItems;
    }

    public void toggleSelection(PickUserItem item) {
        // The count before the change is kept so the listener receives both old and new sizes.
        int oldCount = selectedItems.size();
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        if (selectionListener != null) {
            selectionListener.onCountChanged(oldCount, selectedItems.size());
        }
        // Needs the adapter to be attached to a RecyclerView with a LinearLayoutManager; otherwise
        // the cast or requireNonNull throws after the selection and listener have already been
        // updated.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        Objects.requireNonNull(layoutManager);
        // Only refresh rows around the visible range that hold the toggled item
        int start = Math.max(layoutManager.findFirstVisibleItemPosition() - 4, getHeaderLayoutCount());
        int end = Math.min(layoutManager.findLastVisibleItemPosition() + 4, getHeaderLayoutCount() + getData().size() - 1);
        for (int i = start; i < end + 1; i++) {
            // Adapter positions include header views, so the header count is subtracted to index
            // the data list.
            PickUserItem pickUserItem = getItem(i - getHeaderLayoutCount());
            if (pickUserItem == null) {
                continue;
            }
            // Section headers never carry a checkbox and are skipped even if they compare equal.
            if (pickUserItem.getItemType() == 1 || !item.equals(pickUserItem)) {
                continue;
            }
            notifyItemChanged(i);
        }
    }

    @Override
    public void setNewData(List<PickUserItem> pickUserItems) {
        // The size before pruning decides whether the listener must be told about a change.
        int oldCount = selectedItems.size();
        // Null or empty data clears every selection, since no row could still be shown as ticked.
        if (pickUserItems == null || pickUserItems.isEmpty()) {
            selectedItems.clear();
        } else {
            if (!selectedItems.isEmpty()) {
                Iterator<PickUserItem> iterator = selectedItems.iterator();
                while (iterator.hasNext()) {
                    // Any selected item that no longer appears in the new data is dropped, so
                    // selectedItems only ever holds items present in mData.
                    if (!pickUserItems.contains(iterator.next())) {
                        iterator.remove();
                    }
                }
            }
        }
        // The listener is called only when pruning removed something.
        if (oldCount != selectedItems.size() && selectionListener != null) {
            selectionListener.onCountChanged(oldCount, selectedItems.size());
        }
        // Placeholder items keep diff positions aligned with the header views
        List<PickUserItem> oldList = new ArrayList<>();
        for (int i = 0; i < getHeaderLayoutCount(); i++) {
            oldList.add(new PickUserItem());
        }
        // Current rows are added after the placeholders so old-list positions line up with adapter
        // positions.
        oldList.addAll(mData);
        List<PickUserItem> newList = new ArrayList<>();
        for (int i = 0; i < getHeaderLayoutCount(); i++) {
            newList.add(new PickUserItem());
        }
        if (pickUserItems != null) {
            newList.addAll(pickUserItems);
        }
        // Move detection is on, so rows that only change place are animated as moves.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new PickUserDiffCallback(oldList, newList), true);
        diffResult.dispatchUpdatesTo(this);
        // mData is replaced only after the diff has been dispatched, and null becomes an empty
        // list, so later getData calls never return null.
        mData = pickUserItems == null ? new ArrayList<PickUserItem>() : pickUserItems;
    }

    /**
     * Compares the header-padded lists built in setNewData. Identity comes from item type plus
     * header resource or display name; contents then decide whether a matched row is rebound.
     */
    public static class PickUserDiffCallback extends DiffUtil.Callback {
        public final List oldList;
        public final List newList;

        public PickUserDiffCallback(List oldList, List newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as empty.
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            PickUserItem oldItem = (PickUserItem) oldList.get(oldItemPosition);
            PickUserItem newItem = (PickUserItem) newList.get(newItemPosition);
            // Rows of different types are never treated as the same item, even when their names
            // match.
            if (oldItem.getItemType() != newItem.getItemType()) {
                return false;
            }
            if (oldItem.getItemType() == 1) {
                // Headers are the same when they carry the same resource id.
                return ((Integer) oldItem.getData()).intValue() == ((Integer) newItem.getData()).intValue();
            }
            // Two items of the same non-header type whose data are both null count as the same
            // row.
            if (oldItem.getData() == null && newItem.getData() == null) {
                return true;
            }
            // Other rows are identified by display name, so two different entries that share a
            // name can be matched as one row.
            return TextUtils.equals(oldItem.getDisplayName(), newItem.getDisplayName());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            PickUserItem oldItem = (PickUserItem) oldList.get(oldItemPosition);
            PickUserItem newItem = (PickUserItem) newList.get(newItemPosition);
            // Only called after areItemsTheSame returned true, so both items share a type and the
            // casts below match.
            if (oldItem.getItemType() == 2) {
                Conversation oldContact = (Conversation) oldItem.getData();
                Conversation newContact = (Conversation) newItem.getData();
                return TextUtils.equals(ConversationUtils.getDisplayName(oldContact), ConversationUtils.getDisplayName(newContact));
            } else if (oldItem.getItemType() == 3) {
                ServerFriend oldFriend = (ServerFriend) oldItem.getData();
                ServerFriend newFriend = (ServerFriend) newItem.getData();
                // Friends also compare avatar URLs, so a new picture rebinds the row even when the
                // name is unchanged.
                return TextUtils.equals(FriendNames.getDisplayName(oldFriend), FriendNames.getDisplayName(newFriend))
                        && TextUtils.equals(oldFriend.getAvatarUrl(), newFriend.getAvatarUrl());
            } else if (oldItem.getItemType() == 4) {
                ServerMember oldMember = (ServerMember) oldItem.getData();
                ServerMember newMember = (ServerMember) newItem.getData();
                return TextUtils.equals(MemberExtensionsKt.getMemberDisplayName(oldMember), MemberExtensionsKt.getMemberDisplayName(newMember));
            } else if (oldItem.getItemType() == 5) {
                ServerGroup oldGroup = (ServerGroup) oldItem.getData();
                ServerGroup newGroup = (ServerGroup) newItem.getData();
                return TextUtils.equals(oldGroup.getName(), newGroup.getName());
            }
            // Headers and any other type have nothing further to compare and are never rebound
            // here.
            return true;
        }
    }
}
