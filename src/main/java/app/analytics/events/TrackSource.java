package app.analytics.events;

/**
 * 事件追踪来源
 */
public interface TrackSource {

    /**
     * 与入口有关的统计逻辑使用该方法返回的值
     */
    String getTrackFrom();

    /**
     * 与使用路径有关的统计逻辑使用该方法返回的值
     */
    String getTrackFromPath();

}
