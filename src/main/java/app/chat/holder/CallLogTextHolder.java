/*
 * Renders system and status call-log entries of a chat as one line of text, choosing the wording
 * by the log's type string in a single if-else chain inside bind. Some branches build spans with
 * clickable names. Those spans call back through getPersonCallback, which reads the CallLog stored
 * on the item view's tag and then either starts a friend request with a progress dialog or opens
 * the person's profile. A flag set by the linkable branches decides, in a finally block, whether
 * the TextView gets LinkMovementMethod so the spans receive taps.
 */
package app.chat.holder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogKt;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.im.IMUtils;
import com.zenrimex.cyvabex.model.Person;

import app.res.ResourceIdsPrimary;
import app.res.StringIds;
import app.res.ViewIds;
import app.util2.AppPlatformKt;
import app.util2.DensityUtils;
import app.callui.util.CallLogText;
import app.calllog2.SystemMessageSpans;
import app.friend.AddFriendLauncher;
import app.dialog.MessageDialogFragment;
import app.event.ServerIdEvent;
import kotlin.Unit;
import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;

public class CallLogTextHolder extends ChatMessageViewHolder {

    public final TextView messageText;

    public CallLogTextHolder(View convertView, int layoutRes, ChatSupportFragment fragment, RecyclerView recyclerView) {
        super(convertView, layoutRes, fragment, recyclerView);
        messageText = convertView.findViewById(ViewIds.messageText);
    }

    /**
     * Branches are tested in order and the first match wins, so the reaction check only sees logs
     * whose type matched none of the earlier type strings. A type that matches no branch leaves
     * messageText untouched.
     */
    @Override
    public void bind(CallLog callLog, boolean inMultiSelectMode) throws JSONException {
        super.bind(callLog, inMultiSelectMode);
        // Set true only by branches that install ClickableSpans, and read in the finally block
        // below.
        boolean linkable = false;
        try {
            if ("FriendRequest".equals(callLog.getType())) {
                // Incoming and outgoing requests use different strings, each filled with the log's
                // name.
                messageText.setText(callLog.isIncoming() ?
                        getContext().getString(StringIds.friendRequestReceived, callLog.getName()) :
                        getContext().getString(StringIds.friendRequestSent, callLog.getName()));
            } else if ("NewGroup".equals(callLog.getType())) {
                // Formats the log's content, not its name, into the string.
                messageText.setText(getContext().getString(StringIds.newGroupCreated, callLog.getContent()));
            } else if ("InviteFriend".equals(callLog.getType())) {
                messageText.setText(getContext().getString(StringIds.friendInvited, callLog.getName()));
            } else if ("Registered".equals(callLog.getType())) {
                messageText.setText(getContext().getString(StringIds.friendRegistered, callLog.getName()));
            } else if ("Conf".equals(callLog.getType())) {
                messageText.setText(CallLogText.getConfContentText(getContext(), callLog));
            } else if ("AddFriendBlacklist".equals(callLog.getType())) {
                messageText.setText(getContext().getString(StringIds.blacklistAdded, callLog.getName()));
            } else if ("RemoveFriendBlacklist".equals(callLog.getType())) {
                messageText.setText(getContext().getString(StringIds.blacklistRemoved, callLog.getName()));
            } else if (CallLogKt.isReactionStatusLog(callLog)) {
                if (callLog.isIncoming()) {
                    messageText.setText(getContext().getString(StringIds.reactionReceived, callLog.getSenderName()));
                } else if ("Text".equals(callLog.getType())) {
                    String reactionStr = getContext().getString(StringIds.reactionSent);
                    String details = getContext().getString(StringIds.reactionDetails);
                    // The span text is reactionStr, one space, then details, and start skips that
                    // space so only details is clickable. With a 7-character reactionStr and a
                    // 4-character details, start is 8 and end is 12.
                    SpannableString span = new SpannableString(reactionStr + " " + details);
                    int start = reactionStr.length() + 1;
                    int end = start + details.length();
                    ClickableSpan clickableSpan = new ClickableSpan() {

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(DensityUtils.getThemeColor(getContext(), ResourceIdsPrimary.linkColor));
                        }

                        @Override
                        public void onClick(View view) {
                            // The click does no work itself; it posts the log's content as a
                            // ServerIdEvent on the event bus.
                            EventBus.getDefault().post(new ServerIdEvent(callLog.getContent()));
                        }

                    };
                    span.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageText.setText(span);
                    linkable = true;
                } else {
                    // setText with a string resource id resolves the text itself, so no getString
                    // call is needed here.
                    messageText.setText(StringIds.reactionSent);
                }
            } else if ("FriendGreeting".equals(callLog.getType())) {
                messageText.setText(getContext().getString(StringIds.friendGreeting));
            } else if ("FriendStartChatting".equals(callLog.getType())) {
                messageText.setText(getContext().getString(StringIds.friendStartChatting, callLog.getName()));
            } else if ("FriendWaiting".equals(callLog.getType())) {
                // The same name fills two placeholders in the string.
                messageText.setText(getContext().getString(StringIds.friendWaiting, callLog.getName(), callLog.getName()));
            } else if ("RiskWarning".equals(callLog.getType())) {
                messageText.setText(getContext().getString(StringIds.riskWarning));
            } else if ("StateTips".equals(callLog.getType())) {
                messageText.setText(IMUtils.Companion.buildHighlightedText(getContext()));
            } else if ("ImStrangerForbid".equals(callLog.getType()) || "ImBlacklist".equals(callLog.getType())) {
                // The suffix is clickable only when the platform is not restricted. Otherwise the
                // same sentence is shown without a link and linkable stays false.
                if (AppPlatformKt.isNotRestricted()) {
                    messageText.setText(SystemMessageSpans.buildTextWithClickableSuffix(getContext(),
                            getContext().getString(StringIds.imForbidden, callLog.getName()),
                            person, getPersonCallback()));
                    linkable = true;
                } else {
                    messageText.setText(getContext().getString(StringIds.imForbidden, callLog.getName()));
                }
            } else if ("CallStrangerForbid".equals(callLog.getType())) {
                if (AppPlatformKt.isNotRestricted()) {
                    messageText.setText(SystemMessageSpans.buildTextWithClickableSuffix(getContext(),
                            getContext().getString(StringIds.callStrangerForbidden, callLog.getName()),
                            person, getPersonCallback()));
                    linkable = true;
                } else {
                    messageText.setText(getContext().getString(StringIds.callStrangerForbidden, callLog.getName()));
                }
            } else if ("GroupNew".equals(callLog.getType())) {
                // Each Group* branch hands sender uid, sender name and the log's user data to a
                // SystemMessageSpans builder, with getPersonCallback as the click target for the
                // persons in the text.
                messageText.setText(SystemMessageSpans.buildGroupNewText(getContext(),
                        callLog.getSenderUid(), callLog.getSenderName(), callLog.getUserData(), getPersonCallback()));
                linkable = true;
            } else if ("GroupAdd".equals(callLog.getType())) {
                messageText.setText(SystemMessageSpans.buildGroupAddText(getContext(),
                        callLog.getSenderUid(), callLog.getSenderName(), callLog.getUserData(), getPersonCallback()));
                linkable = true;
            } else if ("GroupRemove".equals(callLog.getType())) {
                messageText.setText(SystemMessageSpans.buildGroupMemberRemovedText(getContext(),
                        callLog.getSenderUid(), callLog.getSenderName(), callLog.getUserData(), getPersonCallback()));
                linkable = true;
            } else if ("GroupDismiss".equals(callLog.getType())) {
                messageText.setText(SystemMessageSpans.buildUserInvitedText(getContext(),
                        callLog.getSenderUid(), callLog.getSenderName(), getPersonCallback()));
                linkable = true;
            } else if ("GroupAddRefusedBlock".equals(callLog.getType()) || "GroupAddRefusedStranger".equals(callLog.getType())) {
                // Both refusal types pass the log's type string itself to the builder along with
                // the user data.
                messageText.setText(SystemMessageSpans.buildGroupMembersText(getContext(),
                        callLog.getUserData(), callLog.getType(), getPersonCallback()));
                linkable = true;
            } else if ("GroupInvitationApproval".equals(callLog.getType())) {
                // Shown as the raw content, with no spans and no movement method.
                messageText.setText(callLog.getContent());
            } else if ("GroupApply".equals(callLog.getType())) {
                messageText.setText(SystemMessageSpans.buildInviterText(getContext(),
                        callLog.getSenderUid(), callLog.getSenderName(), callLog.getUserData(), getPersonCallback()));
                linkable = true;
            } else if ("GroupInvitationAccept".equals(callLog.getType())) {
                messageText.setText(SystemMessageSpans.buildInvitationText(getContext(),
                        callLog.getSenderUid(), callLog.getSenderName(), callLog.getUserData(), getPersonCallback()));
                linkable = true;
            } else if ("GroupInvitationSent".equals(callLog.getType())) {
                messageText.setText(SystemMessageSpans.buildGroupInvitationSentText(getContext(), callLog.getUserData(), getPersonCallback()));
                linkable = true;
            } else if ("GroupTransferOwnership".equals(callLog.getType())) {
                messageText.setText(SystemMessageSpans.buildUserJoinedText(getContext(), callLog.getUserData(), getPersonCallback()));
                linkable = true;
            } else if ("CallLogAlert".equals(callLog.getType())) {
                // Sequence 7 and sequence 8 each get a fixed string, and any other sequence shows
                // the log's content.
                if (callLog.getSequence() == 7) {
                    messageText.setText(StringIds.callLogAlertType7);
                } else if (callLog.getSequence() == 8) {
                    messageText.setText(StringIds.callLogAlertType8);
                } else {
                    messageText.setText(callLog.getContent());
                }
            } else if ("ParentAccountAdded".equals(callLog.getType())) {
                // The incoming wording puts a label before the name and a suffix after it. The
                // outgoing wording uses only the name and the suffix.
                messageText.setText(callLog.isIncoming() ?
                        getContext().getString(StringIds.parentAccountAddedIncoming, getContext().getString(StringIds.parentAccountLabel), callLog.getName(), getContext().getString(StringIds.parentAccountSuffix)) :
                        getContext().getString(StringIds.parentAccountAddedOutgoing, callLog.getName(), getContext().getString(StringIds.parentAccountSuffix)));
            } else if ("GroupNameChanged".equals(callLog.getType())) {
                messageText.setText(SystemMessageSpans.buildGroupNameChangedText(getContext(),
                        callLog.getSenderUid(), callLog.getSenderName(), callLog.getUserData(), getPersonCallback()));
                linkable = true;
            }
        } finally {
            // Runs even when a branch throws. LinkMovementMethod is what routes taps to
            // ClickableSpans. Resetting it to null on the other rows stops a recycled view from
            // keeping the previous row's link handling.
            if (linkable) {
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                messageText.setMovementMethod(null);
            }
        }
    }

    /**
     * Each call returns a new listener that forwards the tapped person to handleRequestAction.
     */
    public final SystemMessageSpans.OnPersonClickListener getPersonCallback() {
        return person -> {
            handleRequestAction(person);
        };
    }

    /**
     * Decides by the type of the CallLog on itemView's tag at click time, so a tap acts on
     * whatever log the row currently holds. The tag must hold a CallLog or the cast throws.
     */
    private void handleRequestAction(Person person) {
        CallLog callLog = (CallLog) itemView.getTag();
        switch (callLog.getType()) {
            case "ImBlacklist":
            case "CallStrangerForbid":
            case "ImStrangerForbid":
                showFriendRequestDialog(person);
                break;
            // When the platform is restricted, this case skips the break and falls through to
            // default, which opens the profile instead.
            case "GroupAddRefusedStranger":
                if (AppPlatformKt.isNotRestricted()) {
                    showFriendRequestDialog(person);
                    break;
                }
            default:
                openStrangerProfile(person);
                break;
        }
    }

    /**
     * Marks the person with where the request came from before launching it with the fragment.
     */
    public final void showFriendRequestDialog(Person person) {
        person.withFrom("Friend Request")
                .withFromPage("im")
                .withPreviousPage("chats");
        // The first callback shows the fragment's progress dialog as the request starts, and the
        // second dismisses it when the request ends.
        new AddFriendLauncher(fragment).addFriendWithCallbacks(person, fragment, this::runFirstAction, this::runSecondAction).subscribe();
    }

    /**
     * Both actions return kotlin Unit so the method references fit the Kotlin function parameters
     * of addFriendWithCallbacks.
     */
    private Unit runFirstAction() {
        MessageDialogFragment.Companion.showInFragment(fragment);
        return null;
    }

    private Unit runSecondAction() {
        MessageDialogFragment.Companion.dismissFromFragment(fragment);
        return null;
    }
}
