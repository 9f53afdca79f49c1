/*
 * Carries the arguments for ConfService.manageMembers, where action selects the native call. Each
 * action reads only some fields: the uri-list actions use uris, while the others use mute, videoOn
 * or the display names. confId is cast to int when it is sent.
 */
package app.conference2;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员操作请求封装类
 * <p>
 * 用于封装成员管理操作所需的各种参数，包括操作类型、目标用户、会议ID等。
 * 支持成员邀请、踢出、禁言、显示名称设置等操作。
 */
public class MemberRequest {
    /**
     * 操作类型：0-邀请用户，1-踢出用户，2-设置禁言，3-全员禁言，4-设置显示名称，5-设置视频，6-全员视频控制
     */
    public int action;
    
    /**
     * 会议ID，标识目标会议的唯一标识符
     */
    public long confId;
    
    /**
     * 用户URI列表，目标用户的地址列表
     */
    public List uris;
    
    /**
     * 待处理用户列表，在URI列表为空时使用
     */
    public List pendingUris;
    
    /**
     * 显示名称，用户在会议中的显示名称
     */
    public String displayName;
    
    /**
     * 显示昵称，用户在会议中的昵称
     */
    public String displayNick;
    
    /**
     * 禁言状态，true表示禁言，false表示取消禁言
     */
    public boolean mute;
    
    /**
     * 视频开关，true表示开启视频，false表示关闭视频
     */
    public boolean videoOn;

    /**
     * 构造函数，初始化用户列表对象
     */
    public MemberRequest() {
        // Both lists start empty rather than null, so actions that iterate uris do not fail unless
        // a caller sets it to null.
        this.uris = new ArrayList();
        this.pendingUris = new ArrayList();
    }
}
