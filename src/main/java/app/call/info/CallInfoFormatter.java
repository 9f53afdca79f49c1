/*
 * Builds one-line log strings that show a conference and its members as bracketed key='value'
 * fields. Null input gives a fixed placeholder string instead of an exception. describeMembers and
 * describeMember only pass their arguments on to formatParticipants. That method labels each
 * member with its position in the argument array.
 */
package app.call.info;

import app.conference2.ConferenceInfo;
import app.conference2.MemberInfo;

/**
 * 通话信息格式化工具
 */
public abstract class CallInfoFormatter {


    public static String describeConference(ConferenceInfo callInfo) {
        // A null conference still produces a readable marker, so log calls need no null check of
        // their own.
        if (callInfo == null) {
            return "conferenceInfo[null]";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("conferenceInfo").append("[")

                .append("title=").append("'").append(callInfo.getTitle()).append("'")
                .append(", ")

                .append("confNumber=").append("'").append(callInfo.getConfId()).append("'")
                .append(", ")

                .append("creator=").append("'").append(callInfo.getCreateUserIdentity()).append("'")
                .append(", ")

                .append("video=").append(callInfo.isOpenVideo())
                .append(", ")

                .append("extra=").append("'").append(callInfo.getConfExpand()).append("'")

                .append("]");
        return builder.toString();
    }

    // ConfManager's log names for the formatters.

    public static String describeMembers(MemberInfo... members) {
        return formatParticipants(members);
    }

    public static String describeMember(MemberInfo member) {
        // A single MemberInfo argument is wrapped in a one-element array, so passing a null member
        // yields "participant(0)[null]" rather than "participant[null]".
        return formatParticipants(member);
    }

    public static String formatParticipants(MemberInfo... participants) {
        // A null array and an empty array give the same placeholder, so the output cannot tell
        // them apart.
        if (participants == null || participants.length == 0) {
            return "participant[null]";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < participants.length; i++) {
            // The separator goes only between entries, so three members give two ", " joins and no
            // trailing comma.
            if (i > 0) {
                builder.append(", ");
            }
            // A null entry still uses its index, so later entries keep their real positions. For
            // example, {a, null, b} prints participant(0), participant(1)[null], participant(2).
            if (participants[i] == null) {
                builder.append("participant").append("(").append(i).append(")").append("[null]");
                continue;
            }

            // Labels do not always match the getters they read: isAudio comes from isEnabled(),
            // isVideo from allowVideo(), and type from getMemberRole().
            builder.append("participant").append("(").append(i).append(")").append("[")
                    .append("displayName=").append("'").append(participants[i].getName()).append("'")
                    .append(", ")
                    .append("userId=").append("'").append(participants[i].getUserIdentity()).append("'")
                    .append(", ")
                    .append("isChairman=").append(participants[i].isChairman())
                    .append(", ")
                    .append("isJoined=").append(participants[i].isJoined())
                    .append(", ")
                    .append("isMute=").append(participants[i].isMuted())
                    .append(", ")
                    .append("isAudio=").append(participants[i].isEnabled())
                    .append(", ")
                    .append("isVideo=").append(participants[i].allowVideo())
                    .append(", ")
                    .append("isHandUp=").append(participants[i].isRaisedHand())
                    .append(", ")
                    .append("role=").append(participants[i].getRole())
                    .append(", ")
                    .append("type=").append(participants[i].getMemberRole());

        }

        return builder.toString();
    }
}
