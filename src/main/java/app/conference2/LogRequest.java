package app.conference2;

/**
 * 会议服务日志请求封装类
 * <p>
 * 用于封装会议服务的日志记录请求，包括日志级别和日志内容。
 */
public class LogRequest {
    /**
     * 日志级别，0表示调试级别，1表示错误级别
     */
    public int level;
    
    /**
     * 日志内容，要记录的具体日志信息
     */
    public String message;
}
