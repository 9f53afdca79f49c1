package app.conference2;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf2Constants;

import java.util.ArrayList;
import java.util.List;

public class ConfRoleChange implements MtcConf2Constants {

    public String uri;
    public List members;// MemberInfo
    public ConferenceInfo user;
    public MemberRoleData roleChange;

    /**
     * This constructor never produces codes 5 to 8, 15 or 16.
     */
    public int type;//类型：0:未知，1:锁, 2:单个静音，3:全体静音, 4:主持人，9:提醒延时会议, 10:会议延时, 11:焦点，12:举手，13:角色变更，14:成员名字变更，17:聊天权限，18:允许自我解除静音，19:静音加入，20:允许参会者自行打开视频，21:加入会议关闭视频 ,22:单个用户的视频，23:全体视频, 24:会议标题

    public ConfRoleChange() {
    }

    public static ConfRoleChange create(MtcNotification.ConferenceNotification.UnknownConfEvent ntfConf2UnknownEvent) {
        ConfRoleChange change = new ConfRoleChange(ntfConf2UnknownEvent);
        return change;
    }

    /**
     * messageType must be non-null because equals is called on it. Matching is exact and case-sensitive, and
     * unmatched names keep type 0.
     */
    public ConfRoleChange(MtcNotification.ConferenceNotification.UnknownConfEvent ntfConf2UnknownEvent) {
        type = 0;
        uri = ntfConf2UnknownEvent.changeUser;
        // user and members stay null when their source strings are empty.
        if (!TextUtils.isEmpty(ntfConf2UnknownEvent.conference)) {
            user = ConferenceInfo.parse(ntfConf2UnknownEvent.conference);
        }
        if (!TextUtils.isEmpty(ntfConf2UnknownEvent.memberList)) {
            members = MemberInfo.parseList(ntfConf2UnknownEvent.memberList);
        }
        if (ntfConf2UnknownEvent.messageType.equals("lock")) {//设置访问锁
            type = 1;
        } else if (ntfConf2UnknownEvent.messageType.equals("mute")) {//禁音状态
            type = 2;
        } else if (ntfConf2UnknownEvent.messageType.equals("allMute")) {//全体禁音状态
            type = 3;
        } else if (ntfConf2UnknownEvent.messageType.equals("video")) {
            type = 22;
        } else if (ntfConf2UnknownEvent.messageType.equals("allVideo")) {
            type = 23;
        } else if (ntfConf2UnknownEvent.messageType.equals("changeChairman")) {//主持人授权
            type = 4;
        } else if (ntfConf2UnknownEvent.messageType.equals("delayRemind")) {//提醒延时会议
            type = 9;
        } else if (ntfConf2UnknownEvent.messageType.equals("delay")) {//会议延时
            type = 10;
        } else if (ntfConf2UnknownEvent.messageType.equals("focus")) {
            type = 11;
        } else if (ntfConf2UnknownEvent.messageType.equals("handsUp")) {
            type = 12;
        } else if (ntfConf2UnknownEvent.messageType.equals("memberRoleChange")) {//角色变更
            type = 13;
            roleChange = new MemberRoleData();
            roleChange.enabled = true;
            roleChange.memberList = new ArrayList();
            // members is null when the member list string is empty, and memberList then stays empty. role is
            // overwritten on each pass: with two members of roles 1 and 2, role ends as 2 while
            // memberList holds both identities.
            if (members != null) {
                for (MemberInfo member: (List<MemberInfo>)members) {
                    roleChange.role = member.getMemberRole();
                    roleChange.memberList.add(member.getUserIdentity());
                }
            }
        } else if (ntfConf2UnknownEvent.messageType.equals("memberName")) {//名字变更
            type = 14;
        } else if (ntfConf2UnknownEvent.messageType.equals("chatPermissionType")) {//聊天权限
            type = 17;
        } else if (ntfConf2UnknownEvent.messageType.equals("allowMemberUnMute")) {//允许自我解除静音
            type = 18;
        } else if (ntfConf2UnknownEvent.messageType.equals("muteJoin")) {//静音加入
            type = 19;
        }  else if (ntfConf2UnknownEvent.messageType.equals("isAllowMemberOpenVideo")) {//允许参会者自行打开视频
            type = 20;
        }  else if (ntfConf2UnknownEvent.messageType.equals("isJoinCloseVideo")) {//加入会议关闭视频
            type = 21;
        }  else if (ntfConf2UnknownEvent.messageType.equals("title")) {
            type = 24;
        }
    }

    /**
     * This constructor always sets enabled to true and never sets mode, so mode stays 0.
     */
    public static class MemberRoleData {
        public boolean enabled;
        public List memberList;
        public int role;
        public int mode;
    }
}
