/*
 * Binds one chat message row in a RecyclerView and decides what each tap on it does. The
 * constructor looks up whichever child views the row's layout has, wires click and long-click
 * handlers, and fills static pixel sizes shared by all rows. bind stores the CallLog in the item
 * view's tag, and every later click, long-press and checkbox handler reads it back from there. A
 * tap either acts directly (starting a call, opening a link, name card, group invite or a media
 * gallery built from Realm queries) or posts an event object on EventBus for the fragment to
 * handle. In selection mode taps only toggle the checkbox, and long-presses and reaction clicks do
 * nothing.
 */
package app.chat.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogKt;
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduleUtils;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledInfoSupportFragment;
import com.zenrimex.cyvabex.db.ROFileUrl;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.im.view.ChatReactFlexboxLayout;
import com.zenrimex.cyvabex.imageviewer.chat.JTChatOverlayView;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.ui.family.FamilyJoinPreviewActivity;
import com.zenrimex.cyvabex.ui.group.GroupJoinPreviewActivity;
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;
import com.zenrimex.cyvabex.webview.BaseWebViewActivity;
import com.zenrimex.cyvabex.webview.WebViewActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import com.cyvabex.ui.CallHelper;

import kotlin.Unit;

import app.image.ImageLoader2;
import app.message.MainRealmHolder;
import app.group.CallLogParentalControl;
import app.group.MessageSender;
import account.EventBus;
import app.calllog2.Conversation;
import app.calllog2.ConversationManager;
import app.calllog2.SystemMessageSpans;
import reminder.ReminderAction;
import reminder.ReminderActions;
import app.calllog.playback.CallLogHolder;
import app.calllog.playback.CallLogItem;
import app.calllog.playback.CallLogViewPair;
import app.calllog.playback.ChatHistoryAdapter;
import app.calllog.playback.SelectedCallLog;
import app.ui.ImageEditor;
import app.group2.ServerGroupQueries;
import app.group2.ServerGroupUtilsKt;
import app.dialog2.ConfirmDialog;
import app.res.DimenRes;
import app.res.StringIds;
import app.res.ViewIds;
import app.system.DrawableFactory;
import app.analytics.events.ImTracker;
import app.calllog.media.CallLogMediaViewer;
import app.util2.AppLinkHandler;
import app.util2.AppPlatformKt;
import app.util2.DensityUtils;
import app.util2.MtcUserUtils;
import util.PermissionHelper;
import app.util2.StoreChannel;

import io.realm.OrderedRealmCollection;
import io.realm.Sort;
import io.realm.OrderedCollectionChangeSet;
import io.realm.RealmResults;
import io.realm.RealmList;

import java.util.List;
import java.util.Objects;

import jd.TimestampSync;

import io.reactivex.rxjava3.core.ObservableSource;

import json.JsonParser;

import org.json.JSONException;

/**
 * 聊天消息的公共数据绑定类
 */

public class ChatMessageViewHolder extends RecyclerView.ViewHolder
        implements ChatReactFlexboxLayout.OnChildClickListener {

    /**
     * Used to read the message adapter and sender names, to open dialogs, fragments and permission
     * requests, and to tie the link-click chain to the view lifecycle.
     */
    public final ChatSupportFragment fragment;
    /**
     * Its adapter is cast to ChatHistoryAdapter to map a CallLog to a row position, and its
     * laid-out holders are searched for other rows' views while the media gallery is open.
     */
    public final RecyclerView recyclerView;
    /**
     * Set on every bind; while true, taps toggle the checkbox, and long-presses and reaction
     * clicks are ignored.
     */
    public boolean selectionMode;

    public JTNameTextView nameView;
    public TextView timeView;
    public AvatarView avatarView;
    /**
     * The message bubble; a tap on it runs the type-specific handling in handleLogClick, while
     * taps on other wired views post a ViewPosition event.
     */
    public View contentView;
    public AppCompatImageView statusIcon;
    public ProgressWheel progressWheel;
    public ImageView cornerIcon;
    public CheckBox selectCheckBox;
    public Group detailGroup;
    public ViewGroup quoteLayout;
    public TextView quoteText;
    public ImageView quoteThumb;
    public ImageView quoteVideoIcon;
    /**
     * Set only through setPerson; openStrangerProfile dereferences it, so it must be set before
     * that is called.
     */
    public Person person;
    public ChatReactFlexboxLayout reactLayout;
    /**
     * Limits the media gallery to one "message unavailable" dialog; cleared each time a gallery is
     * opened.
     */
    public boolean deleteDialogShown = false;

    /**
     * These four sizes are static and shared by every holder; a value of 0 means not yet computed,
     * and the first holder constructed fills them.
     */
    public static int selectedPaddingTop;
    public static int paddingTop;
    public static int previewSize;
    public static int previewRadius;

    /**
     * Every lookup may return null because each view type inflates a different layout, so each
     * listener is attached only when its view exists and later methods null-check these fields.
     */
    public ChatMessageViewHolder(View itemView, int viewType, ChatSupportFragment fragment, RecyclerView recyclerView) {
        super(itemView);
        avatarView = itemView.findViewById(ViewIds.avatar);
        if (avatarView != null) {
            avatarView.setOnClickListener(this::onContentClick);
            avatarView.setOnLongClickListener(this::onAvatarLongClick);
        }
        nameView = itemView.findViewById(ViewIds.name);
        timeView = itemView.findViewById(ViewIds.time);
        contentView = itemView.findViewById(ViewIds.content);
        if (contentView != null) {
            contentView.setOnClickListener(this::onContentClick);
            contentView.setOnLongClickListener(this::onContentLongClick);
        }
        statusIcon = itemView.findViewById(ViewIds.status);
        progressWheel = itemView.findViewById(ViewIds.progress);
        cornerIcon = itemView.findViewById(ViewIds.cornerIcon);
        if (cornerIcon != null) {
            cornerIcon.setOnClickListener(this::onContentClick);
        }
        selectCheckBox = itemView.findViewById(ViewIds.selectCheck);
        if (selectCheckBox != null) {
            selectCheckBox.setOnClickListener(this::onCheckChanged);
        }
        // View type 36 skips the quote and reaction lookups, so those fields stay null and bind
        // skips both blocks for that type.
        if (viewType != 36) {
            detailGroup = itemView.findViewById(ViewIds.quoteGroup);
            quoteLayout = itemView.findViewById(ViewIds.quoteLayout);
            quoteText = itemView.findViewById(ViewIds.quoteText);
            quoteThumb = itemView.findViewById(ViewIds.quoteThumb);
            quoteVideoIcon = itemView.findViewById(ViewIds.quoteVideoIcon);
            reactLayout = itemView.findViewById(ViewIds.reactLayout);
        }
        // Checked after the type-36 branch, so for that type quoteLayout is null and gets no
        // listener.
        if (quoteLayout != null) {
            quoteLayout.setOnClickListener(this::onContentClick);
        }
        View quoteFromLayout = itemView.findViewById(ViewIds.quoteFrom);
        if (quoteFromLayout != null) {
            quoteFromLayout.setOnClickListener(this::onContentClick);
        }

        this.fragment = fragment;
        this.recyclerView = recyclerView;

        // Lazy fill of the shared sizes: 12dp for a row that needs extra top space, 2dp otherwise,
        // plus the quote preview size and corner radius from dimension resources.
        if (selectedPaddingTop == 0) {
            selectedPaddingTop = DensityUtils.dpToPx(getContext(), 12.0F);
        }
        if (paddingTop == 0) {
            paddingTop = DensityUtils.dpToPx(getContext(), 2.0F);
        }
        if (previewSize == 0) {
            previewSize = getContext().getResources().getDimensionPixelSize(DimenRes.quotePreviewSize);
        }
        if (previewRadius == 0) {
            previewRadius = getContext().getResources().getDimensionPixelSize(DimenRes.quotePreviewRadius);
        }
        // The listed view types get a top-corner or surface background built in code; any other
        // type keeps its layout's background. contentView is dereferenced here without a check, so
        // these layouts must contain the content view.
        switch (viewType) {
            case 3:
            case 5:
            case 15:
            case 23:
            case 24:
            case 29:
            case 36:
            case 50:
                contentView.setBackground(DrawableFactory.createTopCornerDrawable(getContext()));
                break;
            case 4:
            case 6:
            case 16:
            case 30:
                contentView.setBackground(DrawableFactory.createSurfaceDrawable(getContext()));
                break;
        }

        if (reactLayout != null) {
            reactLayout.setChildClickListener(this);
        }
    }

    /**
     * Returns false, leaving the long click unconsumed even though the long-press event is posted.
     */
    private boolean onAvatarLongClick(View v) {
        postAvatarLongPress();
        return false;
    }

    /**
     * The long click counts as consumed only when showContextMenu actually posts its event.
     */
    private boolean onContentLongClick(View v) {
        return showContextMenu();
    }

    /**
     * INVISIBLE rather than GONE keeps the space the avatar takes in the layout.
     */
    public void setAvatarVisible(boolean visible) {
        if (this.avatarView != null) {
            this.avatarView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * needTop picks the shared 12dp top padding instead of the 2dp one; the other three sides are
     * kept.
     */
    public void applyItemPadding(boolean needTop) {
        itemView.setPadding(itemView.getPaddingLeft(),
                needTop ? selectedPaddingTop : paddingTop,
                itemView.getPaddingRight(),
                itemView.getPaddingBottom());
    }

    /**
     * timeView is used without a null check, so this is only valid for layouts that contain the
     * time view.
     */
    public void bindTime(CallLog log, boolean visible) {
        if (visible) {
            timeView.setText(SystemMessageSpans.formatTime(getContext(), log.getTimestamp(), true));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    public void setNameVisible(boolean visible) {
        if (nameView != null) {
            nameView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Text is applied only while the name view is visible, so setNameVisible(true) must come first
     * or the text is dropped.
     */
    public void setNameText(String text) {
        if (nameView != null && nameView.getVisibility() == View.VISIBLE) {
            nameView.setText(text);
        }
    }

    /**
     * Same visibility rule as setNameText: the status object is dropped when the name view is
     * hidden.
     */
    public void setNameStatus(Object object) {
        if (nameView != null && nameView.getVisibility() == View.VISIBLE) {
            nameView.setStatusObject(object);
        }
    }

    /**
     * Skipped while the avatar is hidden, which also leaves the avatar's tag holding the
     * previously bound person.
     */
    public void bindAvatar(Person person) {
        if (avatarView != null && avatarView.getVisibility() == View.VISIBLE) {
            avatarView.setPerson(person);
            avatarView.setTag(person);
        }
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    /**
     * The tag is set before anything else because every click, long-press and checkbox handler
     * reads the bound log back from itemView's tag.
     */
    public void bind(CallLog log, boolean selectionMode) throws JSONException {
        this.selectionMode = selectionMode;
        itemView.setTag(log);
        if (cornerIcon != null) {
            // Only state 109 shows the corner icon.
            cornerIcon.setVisibility(log.getState() == 109 ? View.VISIBLE : View.GONE);
        }
        if (statusIcon != null) {
            boolean progressVisible = false;
            // State 100 shows the progress wheel, except for the call rows (item types 3 and 4), which show a
            // disabled, unselected status icon instead. States 104 and 107 show an enabled,
            // unselected icon. State 106 sets selected but leaves the enabled flag from the
            // previous bind.
            if (log.getState() == 100) {
                if (log.getItemType() != 3
                        && log.getItemType() != 4) {
                    statusIcon.setVisibility(View.GONE);
                    progressVisible = true;
                } else {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setSelected(false);
                    statusIcon.setEnabled(false);
                }
            } else if (log.getState() == 104 || log.getState() == 107) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setSelected(false);
                statusIcon.setEnabled(true);
            } else if (log.getState() == 106) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setSelected(true);
            } else {
                statusIcon.setVisibility(View.GONE);
            }

            // The progress wheel is updated only inside the status block, so a layout without a
            // status icon never touches its wheel.
            if (progressWheel != null) {
                progressWheel.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
            }
        }
        if (quoteLayout != null) {
            // The quote block is hidden when either the quote id or the quoted log is missing; a
            // quote id whose log cannot be resolved is treated as no quote.
            CallLog quoteLog = log.getQuote() == null ? null : log.getQuote().getCallLog();
            if (log.getQuoteId() == null || quoteLog == null) {
                detailGroup.setVisibility(View.GONE);
            } else {
                // Checks run in order: reaction or "Recall" logs show the unavailable text, then
                // state 113 shows the blocked text, and only then is the quoted log's type looked
                // at.
                if (CallLogKt.isReactionStatusLog(quoteLog) || "Recall".equals(quoteLog.getType())) {
                    quoteText.setText(StringIds.messageUnavailable);
                    quoteThumb.setVisibility(View.GONE);
                    quoteVideoIcon.setVisibility(View.GONE);
                } else if (quoteLog.getState() == 113) {
                    quoteText.setText(StringIds.quoteBlocked);
                    quoteThumb.setVisibility(View.GONE);
                    quoteVideoIcon.setVisibility(View.GONE);
                } else {
                    // A quoted photo with a special call type gets a one-line text of sender plus
                    // formatted "photo"; otherwise the text is just "Name:" and the thumbnail
                    // carries the content.
                    if ("Photo".equals(quoteLog.getType())) {
                        if (CallLogKt.isSpecialCallType(quoteLog)) {
                            quoteText.setText(String.format("%1$s: %2$s",
                                    fragment.getAdapter().getSender(quoteLog).getDisplayName(),
                                    getContext().getString(StringIds.quotedMediaFormat, getContext().getString(StringIds.photo))));
                            quoteThumb.setVisibility(View.GONE);
                            quoteVideoIcon.setVisibility(View.GONE);
                        } else {
                            quoteText.setText(String.format("%s:", fragment.getAdapter().getSender(quoteLog).getDisplayName()));
                            // The preview path comes from the quoted log's JSON content; any
                            // failure in parsing or starting the image load hides only the
                            // thumbnail and keeps the "Name:" text.
                            try {
                                ROFileUrl roFileUrl = JsonParser.parse(quoteLog.getContent(), ROFileUrl.class);
                                ImageLoader2.Companion.displayImageWithOptions(roFileUrl.getPreviewFilePath(), "", "",
                                        previewSize, previewSize, quoteThumb, false, false, previewRadius);
                                quoteThumb.setVisibility(View.VISIBLE);
                            } catch (Throwable e) {
                                quoteThumb.setVisibility(View.GONE);
                            }
                            quoteVideoIcon.setVisibility(View.GONE);
                        }
                    } else if ("Movie".equals(quoteLog.getType())) {
                        if (CallLogKt.isSpecialCallType(quoteLog)) {
                            quoteText.setText(String.format("%1$s: %2$s",
                                    fragment.getAdapter().getSender(quoteLog).getDisplayName(),
                                    getContext().getString(StringIds.quotedMediaFormat, getContext().getString(StringIds.video))));
                            quoteThumb.setVisibility(View.GONE);
                            quoteVideoIcon.setVisibility(View.GONE);
                        } else {
                            quoteText.setText(String.format("%s:", fragment.getAdapter().getSender(quoteLog).getDisplayName()));
                            try {
                                ROFileUrl roFileUrl = JsonParser.parse(quoteLog.getContent(), ROFileUrl.class);
                                ImageLoader2.Companion.displayImageWithOptions(roFileUrl.getPreviewFilePath(), "", "",
                                        previewSize, previewSize, quoteThumb, false, false, previewRadius);
                                quoteThumb.setVisibility(View.VISIBLE);
                            } catch (Throwable e) {
                                quoteThumb.setVisibility(View.GONE);
                            }
                            quoteVideoIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Every other quoted type shows "sender: summary" using the summary text
                        // built by SystemMessageSpans, with no thumbnail.
                        quoteText.setText(String.format("%1$s: %2$s",
                                fragment.getAdapter().getSender(quoteLog).getDisplayName(),
                                SystemMessageSpans.getSummary(getContext(), quoteLog)));
                        quoteThumb.setVisibility(View.GONE);
                        quoteVideoIcon.setVisibility(View.GONE);
                    }
                }
                // Shown only after all quote views are filled, for each of the branches above.
                detailGroup.setVisibility(View.VISIBLE);
            }
        }
        if (reactLayout != null) {
            // getReactions is used without a null check; an empty list hides the reaction row.
            RealmList logs = log.getReactions();
            reactLayout.setCallLogs(logs);
            reactLayout.setVisibility(logs.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public void setSelected(boolean checked, CallLog log) {
        updateSelectCheckBox(checked, log);
    }

    /**
     * The checkbox shows only in selection mode and for logs that isListableCallLog accepts; when
     * hidden, its checked state is left untouched.
     */
    public void updateSelectCheckBox(boolean checked, CallLog log) {
        if (selectCheckBox == null) {
            return;
        }
        if (selectionMode && CallLogKt.isListableCallLog(log)) {
            selectCheckBox.setChecked(checked);
            selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            selectCheckBox.setVisibility(View.GONE);
        }
    }

    public final void onCheckChanged(View view) {
        // Reads the new checked state from the clicked box and the bound log from the item's tag;
        // callers must have run bind, or the event carries null.
        EventBus.INSTANCE.post(new SelectedCallLog(((CheckBox) view).isChecked(), (CallLog) itemView.getTag()));
    }

    public final void onContentClick(View view) {
        // In selection mode a tap on any wired view (avatar, bubble, corner icon, quote) acts like
        // a tap on the visible checkbox and then returns, so no message action runs.
        if (selectionMode) {
            if (selectCheckBox != null
                    && selectCheckBox.getVisibility() == View.VISIBLE) {
                selectCheckBox.toggle();
                onCheckChanged(selectCheckBox);
            }
            return;
        }

        // Nothing happens before the first bind (tag is null) or for logs marked not clickable.
        final CallLog log = (CallLog) itemView.getTag();
        if (log == null || !log.isClickable()) {
            return;
        }

        // Only the bubble gets type-specific handling; the avatar, corner icon and quote views
        // post a ViewPosition event with the adapter position.
        if (view.getId() == ViewIds.content) {
            handleLogClick(log, view);
        } else {
            EventBus.INSTANCE.post(new ChatSupportFragment.ViewPosition(view, getAdapterPosition()));
        }
    }

    public final void handleLogClick(final CallLog log, View view) {
        // Dispatch is by the log's type string; "MinCall" asks for permissions and, only when they
        // are granted, starts a call to the conversation found for this log.
        if ("MinCall".equals(log.getType())) {
            PermissionHelper.Companion.request(fragment)
                    .filter(ChatMessageViewHolder::isItemChecked)
                    .doOnNext(state -> messageContact(log, state))
                    .subscribe();
        } else if (!"AudioCall".equals(log.getType())
                && !"VideoCall".equals(log.getType())) {
            // The content names a reminder action; an unknown name makes requireNonNull throw.
            if ("GuideFixed".equals(log.getType())) {
                ReminderAction action = ReminderActions.getByName(log.getContent());
                Objects.requireNonNull(action);
                action.start(fragment);
            } else if ("Link".equals(log.getType())) {
                ImSystemInfo.MtcImParametersKeyBean sysmsgLink = JsonParser.parse(log.getContent(), ImSystemInfo.MtcImParametersKeyBean.class);
                Objects.requireNonNull(sysmsgLink);
                if (!TextUtils.isEmpty(sysmsgLink.getLink())) {
                    ProHelper.getInstance()
                            .requestParentalControl(fragment,
                                    JTKidsParentControlManager.JTKidsParentControlFrom.ClickLink)
                            .flatMap(b -> openParentalLink(sysmsgLink, b))
                            .filter(ChatMessageViewHolder::negate)
                            .doOnNext(b -> openSysmsgLink(sysmsgLink, b))
                            .compose(fragment.bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                            .subscribe();
                }

                // Tracked for every Link tap, including ones whose link is empty and open nothing.
                ImTracker.sysmsgLinkClick(log.getContent());
            } else if ("NameCard".equals(log.getType())) {
                // The name card's JSON content is parsed into a Person and its details page is
                // opened tagged as coming from a name card in the chat.
                Person person = MessageSender.parsePersonJson(log.getContent());
                JTRelationDetailsSupportFragment.Companion.show(
                        fragment, person.withFrom("Name Card").withFromPage("im").withPreviousPage("im"));
            } else if ("Photo".equals(log.getType()) || "Movie".equals(log.getType())) {
                // In kids mode the parental-control check may take over the tap, in which case no
                // gallery opens.
                if (StoreChannel.isKidsMode()
                        && CallLogParentalControl.INSTANCE.intercept(log, fragment)) {
                    return;
                }

                // The gallery list holds this chat's photos and movies with parentalControl 0, 2
                // or 5, minus states 110 to 114, ordered by timestamp then logId. freeze() makes
                // it a fixed snapshot, so page indices stay valid while the gallery is open.
                final RealmResults logs = MainRealmHolder.obtainMainRealm().where(CallLog.class)
                        .equalTo("uid", log.getUid())
                        .in("type", new String[]{"Photo", "Movie"})
                        .in("parentalControl", new Integer[]{0, 2, 5})
                        .not()
                        .in("state", new Integer[]{110, 111, 112, 113, 114})
                        .sort(new String[]{"timestamp", "logId"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING})
                        .findAll()
                        .freeze();
                // Left live, unlike the gallery list, so its change listener fires whenever a
                // photo or movie in this chat enters state 112.
                final RealmResults pendingLogs = MainRealmHolder.obtainMainRealm().where(CallLog.class)
                        .equalTo("uid", log.getUid())
                        .in("type", new String[]{"Photo", "Movie"})
                        .in("state", new Integer[]{112})
                        .findAll();
                JTChatOverlayView overlayView = new JTChatOverlayView(getContext());
                // The start page is the tapped log's index in the frozen list.
                CallLogMediaViewer galleryLogViewer = new CallLogMediaViewer(fragment, logs, contentView,
                        logs.indexOf(log), log.isOutgoing(), overlayView);
                ImageEditor editor = galleryLogViewer.show();

                // Close refreshes the editor toolbar, "more" acts like a long-press on the media,
                // paging re-targets the editor to the matching row, and a tap shows the overlay
                // buttons for the tapped log.
                overlayView.setCloseClickListener(v -> editor.refreshToolbar());
                overlayView.setMoreClickListener(v -> galleryLogViewer.onMediaLongClicked());
                galleryLogViewer.setOnPageListener(editIndex -> updateOverlayPosition(logs, overlayView, editor, editIndex));
                galleryLogViewer.setOnViewTappedListener(viewId -> showOverlayImage(log, overlayView, viewId));
                // When a remote image finishes loading, the matching row is redrawn.
                galleryLogViewer.setOnRemoteImageLoadedListener(this::notifyLogChanged);
                // Cleared before the listener is added so this gallery can show its own
                // unavailable dialog.
                deleteDialogShown = false;
                pendingLogs.addChangeListener((logRealmResults, changeSet) -> showDeleteConfirm(galleryLogViewer, logs, editor, (RealmResults) logRealmResults, changeSet));
                // The pending-state listener lives only as long as the gallery; dismissing it
                // removes every listener on that result.
                galleryLogViewer.setOnDismissListener(() -> pendingLogs.removeAllChangeListeners());
            } else if ("OrgInvite".equals(log.getType())) {
                // Org invites are handled only when the platform check passes; otherwise the tap
                // does nothing.
                if (!AppPlatformKt.isAlwaysEnabled()) {
                    return;
                }
                ServerGroupInviteInfo info = JsonParser.parse(log.getContent(), ServerGroupInviteInfo.class);
                Objects.requireNonNull(info);
                ServerGroup group = ServerGroupQueries.instance.findServerGroup(MainRealmHolder.obtainMainRealm(), info.getGroupId());
                // If the group is already stored locally its details page opens; otherwise an
                // accepted invite wins over an expired one, so an invite that is both shows only
                // the accepted tip.
                if (group != null) {
                    JTRelationDetailsSupportFragment.Companion.show(
                            fragment,
                            Person.create(null, info.getGroupId(), info.getGroupName()));
                } else {
                    String tip = "";
                    if (info.isInvitationAccept()) {
                        tip = getContext().getString(StringIds.invitationAccepted);
                    } else if (TimestampSync.instance.getServerTime2() > info.getExpiredDate()) {
                        tip = getContext().getString(StringIds.invitationExpired);
                    }

                    // With no tip the invite is still open, and its category picks the family or
                    // the group join preview.
                    if (!TextUtils.isEmpty(tip)) {
                        new ConfirmDialog.Builder(fragment)
                                .setMessage(tip)
                                .setConfirmText(getContext().getString(StringIds.confirm))
                                .build()
                                .observe()
                                .subscribe();
                    } else {
                        if ("family".equals(info.getCategory())) {
                            FamilyJoinPreviewActivity.Companion.start(getContext(), log);
                        } else {
                            GroupJoinPreviewActivity.start(getContext(), log);
                        }
                    }
                }
            } else {
                // A view tagged with Integer 1 on a Gif or Sticker posts a CallLogHolder event;
                // the tag is cast directly, so any non-null tag must be an Integer.
                if (view.getTag() != null
                        && ((Integer) view.getTag()).intValue() == 1
                        && ("Gif".equals(log.getType()) || "Sticker".equals(log.getType()))) {
                    // inline gif or sticker
                    EventBus.INSTANCE.post(new CallLogHolder(log));
                } else if ("ConfSchedule".equals(log.getType())) {
                    // 跳转会议安排页面
                    if (!AppPlatformKt.isAlwaysEnabled()) {
                        return;
                    }
                    // Unlike the invite branch, the schedule is parsed from the log's info field,
                    // not its content.
                    ImConfScheduleInfo scheduleInfo = JsonParser.parse(log.getInfo(), ImConfScheduleInfo.class);
                    Objects.requireNonNull(scheduleInfo);
                    ConfScheduledInfoSupportFragment.startInfoFrom(
                            fragment,
                            ConfScheduleUtils.toScheduledLog(scheduleInfo),
                            false);
                } else if ("GroupShare".equals(log.getType())) {
                    if (!AppPlatformKt.isAlwaysEnabled()) {
                        return;
                    }
                    // Group shares read the info field and, unlike org invites, have no accepted
                    // check: a known group opens details, an expired share shows a dialog,
                    // otherwise the join preview opens.
                    ServerGroupInviteInfo info = JsonParser.parse(log.getInfo(), ServerGroupInviteInfo.class);
                    Objects.requireNonNull(info);
                    ServerGroup group = ServerGroupQueries.instance.findServerGroup(MainRealmHolder.obtainMainRealm(), info.getGroupId());
                    if (group != null) {
                        JTRelationDetailsSupportFragment.Companion.show(
                                fragment,
                                Person.create(null, info.getGroupId(), info.getGroupName()));
                    } else if (TimestampSync.instance.getServerTime2() > info.getExpiredDate()) {
                        new ConfirmDialog.Builder(fragment)
                                .setMessage(getContext().getString(StringIds.shareExpired))
                                .setConfirmText(getContext().getString(StringIds.confirm))
                                .build()
                                .observe()
                                .subscribe();
                    } else {
                        GroupJoinPreviewActivity.start(getContext(), log);
                    }
                } else {
                    // Any other type falls through to a ViewOffset event with the adapter
                    // position.
                    EventBus.INSTANCE.post(new ChatSupportFragment.ViewOffset(view, getAdapterPosition()));
                }
            }
        } else {
            // Audio and video calls both restart a call to the log's person; the type string picks
            // video.
            CallHelper.Companion.startCall(fragment,
                    Person.fromCallLog(log),
                    "VideoCall".equals(log.getType()),
                    "im_entry");
        }
    }

    /**
     * On a page change the overlay buttons follow the direction of the log now on screen (close
     * for outgoing, bottom bar for incoming), then the editor is attached to that log's bubble,
     * but only if its row is in the adapter data and currently laid out.
     */
    private void updateOverlayPosition(RealmResults logs, JTChatOverlayView overlayView, ImageEditor editor, int editIndex) {
        CallLog editLog = (CallLog) logs.get(editIndex);
        Objects.requireNonNull(editLog);
        overlayView.setCloseVisible(editLog.isOutgoing());
        overlayView.setBottomVisible(!editLog.isOutgoing());
        ChatHistoryAdapter adapter = (ChatHistoryAdapter) recyclerView.getAdapter();
        Objects.requireNonNull(adapter);
        List data = adapter.getData();
        Objects.requireNonNull(data);
        int pos = data.indexOf(editLog);
        if (pos == -1) {
            return;
        }
        View view = findViewAtPosition(pos, ViewIds.content);
        if (view != null) {
            editor.attachView(view, editIndex);
        }
    }

    public final View findViewAtPosition(int pos, int viewId) {
        // Returns null for positions with no laid-out holder, such as rows scrolled off screen.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(pos);
        if (holder == null) {
            return null;
        }
        return holder.itemView.findViewById(viewId);
    }

    /**
     * Static so it can be passed as a callback returning Kotlin's Unit; it uses the log that
     * opened the gallery, not the current page, and ignores the view argument.
     */
    public static Unit showOverlayImage(CallLog editLog, JTChatOverlayView overlayView, View viewId) {
        if (editLog.isOutgoing()) {
            overlayView.setCloseVisible(true);
        } else {
            overlayView.setBottomVisible(true);
        }
        overlayView.setMoreVisible(true);
        return null;
    }

    /**
     * Looks up the position in the RecyclerView's adapter data and notifies the fragment's
     * adapter; a log no longer in the data is ignored.
     */
    private Unit notifyLogChanged(CallLog callLog) {
        ChatHistoryAdapter adapter = (ChatHistoryAdapter) recyclerView.getAdapter();
        Objects.requireNonNull(adapter);
        OrderedRealmCollection data = adapter.getData();
        Objects.requireNonNull(data);
        int pos = data.indexOf(callLog);
        if (pos == -1) {
            return null;
        }
        fragment.getAdapter().notifyItemChanged(pos);
        return null;
    }

    private void showDeleteConfirm(CallLogMediaViewer galleryLogViewer, RealmResults logs,
                                   ImageEditor editor, RealmResults logRealmResults, OrderedCollectionChangeSet changeSet) {
        // Each entry of the change set is a start index and a length into logRealmResults. For
        // example, a range starting at 3 with length 2 covers entries 3 and 4. Every covered log
        // gets blockMessage so its playback stops. The confirmation shows only when one of them
        // equals the log currently selected in the editor.
        OrderedCollectionChangeSet.Range[] deletionRanges = changeSet.getInsertionRanges();
        // ranges are walked from the last to the first
        for (int r = deletionRanges.length - 1; r >= 0; r--) {
            OrderedCollectionChangeSet.Range deletionRange = deletionRanges[r];
            for (int i = deletionRange.startIndex; i < deletionRange.startIndex + deletionRange.length; i++) {
                CallLog deleteLog = (CallLog) logRealmResults.get(i);
                Objects.requireNonNull(deleteLog);
                galleryLogViewer.blockMessage(deleteLog.getMessageId());
                // The dialog cannot be cancelled, so the viewer stays until the user confirms,
                // which then refreshes the toolbar.
                if (!deleteDialogShown && deleteLog.equals(logs.get(editor.getSelectedIndex()))) {
                    deleteDialogShown = true;
                    new ConfirmDialog.Builder(fragment)
                            .setMessage(getContext().getString(StringIds.messageUnavailable))
                            .setConfirmText(getContext().getString(StringIds.confirm))
                            .setCancelable(false)
                            .build()
                            .observe()
                            .doOnNext(aBoolean -> editor.refreshToolbar())
                            .subscribe();
                    // Returning after the dialog stops the scan, so later entries in this change
                    // set are not blocked.
                    return;
                }
            }
        }
    }

    /**
     * Filter predicate for the MinCall permission request: only granted states continue.
     */
    public static boolean isItemChecked(PermissionHelper.PermissionState state) {
        return state.granted;
    }

    /**
     * Lets a link through only when the app link handler did not take it, which is when the
     * WebView fallback opens.
     */
    public static boolean negate(Boolean checked) {
        return !checked;
    }

    /**
     * Errors from the link handler become false, so the WebView fallback still runs; the
     * parental-control result is not used.
     */
    private ObservableSource<Boolean> openParentalLink(ImSystemInfo.MtcImParametersKeyBean bean, Boolean checked) {
        return AppLinkHandler.handleWebLink(fragment.requireActivity(), bean.getLink())
                .onErrorReturnItem(false);
    }

    private void openSysmsgLink(ImSystemInfo.MtcImParametersKeyBean bean, Boolean checked) {
        // The link is passed through BaseWebViewActivity.buildUrl before opening, with the bean's
        // title as the page title.
        WebViewActivity.start(getContext(),
                BaseWebViewActivity.buildUrl(bean.getLink()), bean.getTitle(),
                "sysmsgLinkContent");
    }

    private void messageContact(CallLog callLog, PermissionHelper.PermissionState state) {
        // With no conversation found for the log nothing happens; the permission state is not used
        // beyond the earlier filter.
        Conversation unknownConversation = ConversationManager.INSTANCE.findConversation(
                MainRealmHolder.obtainMainRealm(),
                callLog);
        if (unknownConversation == null) {
            return;
        }
        Person person = Person.fromInvite(unknownConversation);
        CallHelper.Companion.startCallFrom(getContext(), person, "message");
    }

    /**
     * Returns true only when the event was posted; in selection mode or before bind it returns
     * false, leaving the long click unconsumed.
     */
    public boolean showContextMenu() {
        if (selectionMode) {
            return false;
        }

        CallLog log = (CallLog) itemView.getTag();
        if (log == null) {
            return false;
        }

        EventBus.INSTANCE.post(new CallLogViewPair(log, contentView));

        return true;
    }

    public final void postAvatarLongPress() {
        if (selectionMode) {
            return;
        }

        CallLog log = (CallLog) itemView.getTag();
        // Same guards as a tap: ignored before bind and for logs marked not clickable.
        if (log == null || !log.isClickable()) {
            return;
        }

        EventBus.INSTANCE.post(new CallLogItem(log, this, true));
    }

    @Override
    public void onChildClick(View view, CallLog log) {
        // Reaction chips ignore clicks in selection mode; otherwise the clicked chip and its log
        // are posted.
        if (selectionMode) {
            return;
        }
        EventBus.INSTANCE.post(new ChatSupportFragment.ViewCallLog(view, log));
    }

    public void openStrangerProfile(Person person) {
        Person p = Person.copyOf(person);
        p.withFrom("Stranger")
                .withFromPage("im")
                .withPreviousPage("chats");
        // Group fields are added only when this row's person is muted, its uid passes
        // isReservedDashId and the group is stored locally. The member name defaults to the user's
        // own nickname and is replaced by their name in the group when they are found as a member.
        if (this.person.isMuted() && MtcUserUtils.isReservedDashId(this.person.getUid())) {
            ServerGroup group = ServerGroupQueries.instance.findServerGroup(MainRealmHolder.obtainMainRealm(), this.person.getUid());
            if (group != null) {
                p.withFrom("Group");
                p.withGroupName(group.getName());
                p.withGroupMemberName(JTProfileManager.getInstance().getNickName());
                ServerMember member = ServerGroupUtilsKt.findMemberByUid(group, JTProfileManager.getInstance().getUserId());
                if (member != null) {
                    p.withGroupMemberName(member.getName());
                }
            }
        }
        JTRelationDetailsSupportFragment.Companion.show(
                fragment, p);
    }

    /**
     * Taken from the item view, so it is usable from the constructor onward and is what fills the
     * shared static sizes.
     */
    public Context getContext() {
        return itemView.getContext();
    }

    /** The name the row holders call. */
    public Context getContext2() {
        return getContext();
    }

}
