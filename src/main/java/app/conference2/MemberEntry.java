package app.conference2;

/**
 * 会议成员信息实体类
 * <p>
 * 用于表示会议成员的基本信息，包括：
 * - 成员URI标识
 * - 显示名称
 * - 成员角色
 */
public class MemberEntry {
    /**
     * 成员URI，标识成员的唯一标识符
     */
    public String uri;
    
    /**
     * 成员显示名称，用于在会议中显示的名称
     */
    public String name;
    
    /**
     * 成员角色
     */
    public int role;
}
