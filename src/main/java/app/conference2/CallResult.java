package app.conference2;

/**
 * 会议服务API调用结果封装类
 * <p>
 * 用于封装各种会议服务API调用的结果信息，包括：
 * - 操作成功状态
 * - 请求ID和结果码
 * - 会议ID或字符串结果
 * <p>
 * 提供了多种构造函数以适应不同类型的API调用结果。
 */
public class CallResult {
    /**
     * 请求ID，用于标识异步操作的唯一标识符
     */
    public int requestId;
    
    /**
     * 结果码，API调用的返回码
     */
    public int resultCode;
    
    /**
     * 操作成功状态，true表示成功，false表示失败
     */
    public boolean success;
    
    /**
     * 会议ID，创建会议或加入会议时返回的会议标识符
     */
    public long confId;
    
    /**
     * 字符串结果，查询操作返回的字符串数据
     */
    public String result;

    /**
     * 构造函数 - 仅包含成功状态
     * 
     * @param success 操作成功状态
     */
    public CallResult(boolean success) {
        // Constructors without an id leave requestId and resultCode at 0. Since ConfService ids
        // start at 1, a requestId of 0 means no request was tracked. confId stays 0 and result
        // stays null unless a constructor sets them.
        this.success = success;
        this.requestId = 0;
        this.resultCode = 0;
    }

    /**
     * 构造函数 - 包含成功状态和会议ID
     * 
     * @param success 操作成功状态
     * @param confId 会议ID
     */
    public CallResult(boolean success, long confId) {
        this.success = success;
        this.requestId = 0;
        this.resultCode = 0;
        this.confId = confId;
    }

    /**
     * 构造函数 - 包含成功状态和字符串结果
     * 
     * @param success 操作成功状态
     * @param result 字符串结果
     */
    public CallResult(boolean success, String result) {
        this.success = success;
        this.requestId = 0;
        this.resultCode = 0;
        this.result = result;
    }

    /**
     * 构造函数 - 包含成功状态、请求ID和结果码
     * 
     * @param success 操作成功状态
     * @param requestId 请求ID
     * @param resultCode 结果码
     */
    public CallResult(boolean success, int requestId, int resultCode) {
        // Every ConfService caller passes 0 as resultCode, so success is the only outcome value
        // that varies.
        this.success = success;
        this.requestId = requestId;
        this.resultCode = resultCode;
    }
}
