package doodle.glide;

/**
 * These callbacks are held weakly by DoodleRequest, so the caller must keep its own reference.
 */
public interface DoodleCallback {
    /**
     * 加载完成回调；如果没有下载json，则先下载，然后渲染，否则渲染
     */
    void onLoaded();

    /**
     * 错误回调
     * @param error 异常
     */
    void onError(Throwable error);

    /**
     * 加载结束回调
     */
    @SuppressWarnings("unused")
    void onFinish();
}
