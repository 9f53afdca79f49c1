package app.conference2;

/**
 * 会议事件通知封装类
 * <p>
 * 用于封装事件代码及相关数据。
 */
public class ConfNotice {
    /**
     * 事件代码，标识具体的事件类型
     */
    public int code;
    
    /**
     * 事件名称
     */
    public String name;
    
    /**
     * 事件种类
     */
    public int kind;
    
    /**
     * 事件数值
     */
    public String value;

    /**
     * 构造函数，仅包含事件代码
     * 
     * @param code 事件代码
     */
    public ConfNotice(int code) {
        // Only the code is set. name and value stay null and kind stays 0 until they are assigned.
        this.code = code;
    }

    /**
     * 获取事件代码
     * 
     * @return int 事件代码
     */
    public int getCode() {
        return code;
    }
}
