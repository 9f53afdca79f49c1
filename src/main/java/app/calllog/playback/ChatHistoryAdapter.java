/*
 * Backs a RecyclerView with one conversation's messages, queried from the main Realm through
 * ConversationManager, and binds each row through ChatMessageViewHolder. The previous message is
 * read from position + 1 and the next from position - 1, so rows at lower positions are newer.
 * Sender lookups go through findPerson, which caches Person objects for the current conversation.
 * setPerson swaps the conversation, clears that cache and requeries the data. The select mode and
 * the selected-log list, a reference supplied by the caller, decide each row's selected state.
 */
package app.calllog.playback;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.base.BaseRealmRecyclerAdapter;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import account.EventBus;
import app.calllog2.ConversationManager;
import app.chat.holder.ChatMessageViewHolder;
import app.chat.holder.ChatViewHolderFactory;
import app.friend2.FriendOps;
import app.message.MainRealmHolder;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChatHistoryAdapter extends BaseRealmRecyclerAdapter {

    public final RecyclerView recyclerView2;
    public Person person;
    public final ChatSupportFragment fragment;
    public boolean selectMode;
    public final List<CallLog> selectedLogs;
    /**
     * Keyed by a ServerMember join key or by a sender uid, and only valid for the current person,
     * which is why setPerson clears it.
     */
    public final Map<String, Person> personCache = new HashMap<>();

    public ChatHistoryAdapter(ChatSupportFragment fragment, RecyclerView recyclerView2, Person person, List<CallLog> selectedLogs) {
        super(ConversationManager.INSTANCE.queryCallLogs(
                MainRealmHolder.obtainMainRealm(), person, false), true, recyclerView2);
        this.person = person;
        this.fragment = fragment;
        this.recyclerView2 = recyclerView2;
        this.selectedLogs = selectedLogs;
    }

    @Override
    public int getItemViewType(int position) {
        CallLog callLog = (CallLog) getItem(position);
        return Objects.requireNonNull(callLog).getItemType();
    }

    /**
     * A gap over 180000 ms (three minutes) between prevLog and log, or no prevLog, starts a new
     * group and shows its time. For example, prev at 0 and log at 179000 stay in one group, while
     * log at 181000 does not. The sender name shows only for incoming rows in a group chat, and
     * only at a group start, after a change of sender, or after a hidden-type row.
     */
    public final void bindMessage(ChatMessageViewHolder holder, CallLog prevLog, CallLog log, CallLog nextLog) {
        // When prevLog is null this is true, and the later || checks short-circuit before prevLog
        // is dereferenced.
        boolean timeGapEnabled = prevLog == null || log.getTimestamp() - prevLog.getTimestamp() > 180000L;
        boolean nameVisible = MtcUserUtils.isGroupUid(person.getUid())
                && log.isIncoming()
                && (timeGapEnabled
                || !TextUtils.equals(prevLog.getSenderUid(), log.getSenderUid())
                || prevLog.isHiddenType() && !log.isHiddenType());
        // The avatar closes a run of incoming rows. It shows when there is no next row, the next
        // row comes over three minutes later, is hidden, or has another sender, or, in a
        // one-to-one chat, is outgoing.
        boolean hasAvatar = log.isIncoming()
                && (nextLog == null
                || nextLog.getTimestamp() - log.getTimestamp() > 180000L
                || nextLog.isHiddenType()
                || !TextUtils.equals(log.getSenderUid(), nextLog.getSenderUid())
                || (!MtcUserUtils.isGroupUid(person.getUid()) && !nextLog.isIncoming()));

        holder.applyItemPadding(timeGapEnabled
                || !TextUtils.equals(prevLog.getSenderUid(), log.getSenderUid())
                || log.isHiddenType()
                || prevLog.isHiddenType());
        holder.bindTime(log, timeGapEnabled);
        holder.setNameVisible(nameVisible);
        holder.setAvatarVisible(hasAvatar);
        holder.setPerson(person);
        // A failing bind is logged and swallowed, so the row still gets its selection state and
        // sender info below.
        try {
            holder.bind(log, selectMode);
        } catch (Throwable throwable) {
            LogUtil.logMessage("catch throwable #" + throwable.getMessage() + " when set message #" + log);
        }
        holder.setSelected(selectMode && selectedLogs.contains(log), log);
        // The sender Person is resolved only when the name or avatar is visible, which keeps
        // findPerson's Realm queries off most rows.
        if (nameVisible || hasAvatar) {
            Person person = getPerson(log);
            holder.bindAvatar(person);
            holder.setNameText(log.getSenderName());
            holder.setNameStatus(person);
        }
    }

    /** The sender shown for a quoted log, as the rows ask for it. */
    public Person getSender(CallLog log) {
        return getPerson(log);
    }

    public void setOnItemRangeInsertedListener(OnItemRangeInsertedListener listener) {
        setChangeListener(listener);
    }

    public Person getPerson(CallLog log) {
        return findPerson(log.getSenderUid(), log.getSenderName());
    }

    /**
     * In a group, the cached or stored member record for the group uid plus sender uid comes
     * first, then a friend record, then a bare Person built from uid and name. In a one-to-one
     * chat, the peer gets the conversation person itself, the current user is built from the
     * profile, and anyone else goes through the friend lookup.
     */
    public Person findPerson(String senderUid, String senderName) {
        if (MtcUserUtils.isGroupUid(person.getUid())) {
            final String memberId = ServerMember.joinKey(person.getUid(), senderUid);
            Person result = personCache.get(memberId);
            if (result != null) {
                return result;
            }
            ServerMember member = MainRealmHolder.obtainMainRealm().where(ServerMember.class)
                    .equalTo("id", memberId)
                    .findFirst();
            if (member != null) {
                result = Person.fromServerMember(member);
                personCache.put(memberId, result);
            } else {
                result = Person.create(null, senderUid, senderName);
                ServerFriend friend = FriendOps.findOrUpdateFriend(MainRealmHolder.obtainMainRealm(), result, false);
                if (friend != null) {
                    result = Person.fromServerFriend(friend);
                }
                personCache.put(senderUid, result);
            }
            return result;
        } else {
            if (TextUtils.equals(person.getUid(), senderUid)) {
                return person;
            }
            if (TextUtils.equals(JTProfileManager.getInstance().getUserId(), senderUid)) {
                Person result = personCache.get(senderUid);
                if (result == null) {
                    result = Person.fromServerFriend(JTProfileManager.getInstance().toServerFriend());
                    personCache.put(senderUid, result);
                }
                return result;
            } else {
                Person result = personCache.get(senderUid);
                if (result == null) {
                    result = Person.create(null, senderUid, senderName);
                    ServerFriend friend = FriendOps.findOrUpdateFriend(MainRealmHolder.obtainMainRealm(), result, false);
                    if (friend != null) {
                        result = Person.fromServerFriend(friend);
                    }
                    personCache.put(senderUid, result);
                }
                return result;
            }
        }
    }

    /**
     * Every bind, rebinds of the same row included, posts a ReadState for that message id.
     */
    public void bindItem(ChatMessageViewHolder holder, int position) {
        CallLog prevLog = (CallLog) getItem(position + 1);
        CallLog log = (CallLog) getItem(position);
        bindMessage(holder, prevLog, Objects.requireNonNull(log),
                (CallLog) getItem(position - 1));
        EventBus.INSTANCE.post(new ReadState(log.getMsgId(), true));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChatMessageViewHolder) holder, position);
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ChatViewHolderFactory.Companion.create(parent.getContext(), parent,
                viewType, fragment, recyclerView2);
    }

    /**
     * Rebinding all rows is skipped when the mode does not change.
     */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        notifyItemRangeChanged(0, getItemCount());
    }

    /** False while older rows are being loaded, so a second load does not start. */
    public boolean loadEnabled = true;

    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
    }

    /** While a load runs, no other load may start. */
    public void setLoading(boolean loading) {
        setLoadEnabled(!loading);
    }

    /**
     * Cached persons belong to the old conversation, so they are dropped before the new
     * conversation's logs are queried.
     */
    public void setPerson(Person person) {
        this.person = person;
        personCache.clear();
        updateData(ConversationManager.INSTANCE.queryCallLogs(
                MainRealmHolder.obtainMainRealm(), person, false));
    }
}
