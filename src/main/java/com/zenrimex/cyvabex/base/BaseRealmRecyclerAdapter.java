/*
 * Base RecyclerView adapter that shows a Realm ordered collection of CallLog rows. When
 * auto-update is on, it turns each Realm change set into fine-grained RecyclerView notifications.
 * The Realm listener is added in onAttachedToRecyclerView and removed in
 * onDetachedFromRecyclerView, and updateData moves it when the collection is swapped. onChange
 * handles deletions, then insertions, then changes, in that order. Along the way it redraws
 * neighbouring rows, scrolls to position 0, posts ReadState or SelectedCallLog events on EventBus
 * and calls the optional insertion callback.
 */
package com.zenrimex.cyvabex.base;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogKt;

import account.EventBus;

import app.calllog.playback.ReadState;
import app.calllog.playback.SelectedCallLog;

import io.realm.OrderedRealmCollection;
import io.realm.RealmModel;
import io.realm.OrderedCollectionChangeSet;
import io.realm.RealmResults;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmList;

public abstract class BaseRealmRecyclerAdapter
        extends RecyclerView.Adapter {
    /**
     * Null when automaticUpdate is false; within this class the methods that register it are only
     * reached when automaticUpdate is true.
     */
    public final OrderedRealmCollectionChangeListener realmListener;
    @SuppressWarnings("TypeMayBeWeakened")
    @Nullable
    public OrderedRealmCollection data;
    @Nullable
    public final RecyclerView recyclerView;
    public final boolean automaticUpdate;
    /**
     * Called once per insertion range, after the RecyclerView has been told of it; null means no
     * callback.
     */
    public OnItemRangeInsertedListener changeListener;
    /**
     * When false, inserts never scroll, and an incoming insert always posts ReadState with false.
     */
    public boolean autoScroll = true;


    /**
     * Only builds the listener; it is registered in onAttachedToRecyclerView, so the collection is
     * not observed until the adapter is attached.
     */
    public BaseRealmRecyclerAdapter(@Nullable OrderedRealmCollection data, boolean autoUpdate, @Nullable RecyclerView view) {
        this.data = data;
        this.automaticUpdate = autoUpdate;
        realmListener = automaticUpdate
                ? createListener()
                : null;
        this.recyclerView = view;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes whenever rows before it are inserted or
        // removed.
        return position;
    }

    // This method is only called when automaticUpdate is set to true
    private void onChange(@NonNull Object collection, OrderedCollectionChangeSet changeSet) {

        // 从后往前处理删除区间
        OrderedCollectionChangeSet.Range[] deletionRanges = changeSet.getDeletionRanges();
        // The reason for the reverse order: removing rows 10..12 first leaves a later notification
        // for rows 2..3 pointing at the same rows. Items are cast to CallLog, so the collection
        // must hold CallLog objects whenever recyclerView is set.
        for (int i = deletionRanges.length - 1; i >= 0; i--) {
            OrderedCollectionChangeSet.Range range = deletionRanges[i];
            notifyItemRangeRemoved(range.startIndex, range.length);
            if (recyclerView != null) {
                // After a removal, the rows at range.startIndex - 1 and range.startIndex have become neighbours, so
                // both are redrawn. getItem returns null outside 0..size-1, so a range at 0 or at
                // the tail skips that side.
                CallLog preLog = (CallLog) getItem(range.startIndex - 1);
                if (preLog != null) {
                    notifyItemChanged(range.startIndex - 1);
                }

                CallLog nextLog = (CallLog) getItem(range.startIndex);
                if (nextLog != null) {
                    notifyItemChanged(range.startIndex);
                }
            }
        }

        // Only the first item of each inserted range decides scrolling, read state and the
        // neighbour redraw.
        for (OrderedCollectionChangeSet.Range range : changeSet.getInsertionRanges()) {
            notifyItemRangeInserted(range.startIndex, range.length);
            if (recyclerView != null) {
                CallLog curLog = (CallLog) getItem(range.startIndex);
                if (curLog != null) {
                    // Scrolls for any outgoing insert, or for an incoming one while position 0 is
                    // already visible; the cast needs a LinearLayoutManager. For example, with
                    // autoScroll true, an incoming insert while row 5 is first visible does not
                    // scroll and posts ReadState instead.
                    if (autoScroll && (!curLog.isIncoming() || ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0)) {
                        recyclerView.scrollToPosition(0);
                    } else if (curLog.isIncoming()) {
                        EventBus.INSTANCE.post(new ReadState(curLog.getMsgId(), false));
                    }
                    // The following row is redrawn only when both it and the inserted row are
                    // incoming, because showName can only be true then.
                    CallLog nextLog = (CallLog) getItem(range.startIndex + 1);
                    if (nextLog != null && nextLog.isIncoming()) {
                        boolean showName = nextLog.isIncoming() == curLog.isIncoming();
                        if (showName) {
                            notifyItemChanged(range.startIndex + 1);
                        }
                    }
                }
            }
            // Read once into a local so the null check and the call use the same listener.
            OnItemRangeInsertedListener listener = changeListener;
            if (listener != null) {
                listener.onItemRangeInserted(range.startIndex, range.length);
            }
        }

        // Only the first row of a changed range is inspected; the other rows just get the range
        // notification.
        for (OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
            notifyItemRangeChanged(range.startIndex, range.length);
            if (recyclerView != null) {
                CallLog aLog = (CallLog) getItem(range.startIndex);
                // Only reaction-status logs trigger the SelectedCallLog event and the neighbour
                // redraws.
                if (aLog != null && CallLogKt.isReactionStatusLog(aLog)) {
                    EventBus.INSTANCE.post(new SelectedCallLog(false, aLog));

                    CallLog nextLog = (CallLog) getItem(range.startIndex + 1);
                    // The next row is redrawn only if it is incoming, not of hidden type, and the
                    // changed row is incoming too.
                    if (nextLog != null && nextLog.isIncoming() && !nextLog.isHiddenType()) {
                        if (aLog.isIncoming()) {
                            notifyItemChanged(range.startIndex + 1);
                        }
                    }
                    CallLog preLog = (CallLog) getItem(range.startIndex - 1);
                    if (preLog != null) {
                        // The previous row is redrawn when it is not of hidden type and has the
                        // same direction as the changed row.
                        if (!preLog.isHiddenType() && preLog.isIncoming() == aLog.isIncoming()) {
                            notifyItemChanged(range.startIndex - 1);
                        }
                    }
                }
            }
        }
    }

    public final OrderedRealmCollectionChangeListener createListener() {
        // Each call makes a new listener object, and removal needs the instance that was added, so
        // use the stored realmListener.
        return this::onChange;
    }

    @Nullable
    public OrderedRealmCollection getData() {
        return data;
    }

    @Nullable
    public RealmModel getItem(int index) {
        // Returns null when data is null, no longer valid, or index is outside 0..size-1 (for
        // example -1 or size); onChange relies on this for edge rows.
        if (isDataValid() && index >= 0 && index < data.size()) {
            return (RealmModel) data.get(index);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // Zero for null or invalidated data, so the list renders empty instead of reading the
        // collection.
        if (isDataValid()) {
            return data.size();
        } else {
            return 0;
        }
    }

    public final boolean isDataValid() {
        return data != null && data.isValid();
    }

    public final void addListener(@NonNull OrderedRealmCollection data) {
        // Only RealmResults and RealmList are accepted; any other OrderedRealmCollection throws
        // IllegalArgumentException.
        if (data instanceof RealmResults) {
            ((RealmResults) data).addChangeListener(realmListener);
        } else if (data instanceof RealmList) {
            ((RealmList) data).addChangeListener(realmListener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    public final void removeListener(OrderedRealmCollection data) {
        if (data instanceof RealmResults) {
            ((RealmResults) data).removeChangeListener(realmListener);
        } else if (data instanceof RealmList) {
            ((RealmList) data).removeChangeListener(realmListener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    public void setChangeListener(OnItemRangeInsertedListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void updateData(@Nullable OrderedRealmCollection data) {
        // The old listener is removed before this.data is overwritten, because removeListener
        // needs the old collection. Invalid old data is skipped.
        if (automaticUpdate) {
            if (isDataValid()) {
                removeListener(this.data);
            }
            if (data != null) {
                addListener(data);
            }
        }
        this.data = data;
        // A full rebind, since no change set links the old collection to the new one.
        notifyDataSetChanged();
    }

    @CallSuper
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Tying registration to attachment stops Realm callbacks for a detached adapter;
        // @CallSuper makes subclasses keep this by calling super.
        if (automaticUpdate && isDataValid()) {
            addListener(data);
        }
    }

    @CallSuper
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Mirrors onAttachedToRecyclerView; if data became invalid in between, no removal is
        // attempted.
        if (automaticUpdate && isDataValid()) {
            removeListener(data);
        }
    }

    /**
     * Receives the start index and count of each Realm insertion range, once per range.
     */
    public interface OnItemRangeInsertedListener {
        void onItemRangeInserted(int positionStart, int itemCount);
    }
}
