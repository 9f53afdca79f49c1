/*
 * Samples the audio network status of one call once per second on the main thread, keeping a
 * running sum, a sample count and the lowest value seen, so a caller can take totalQuality /
 * sampleCount as the average. start resets the sum and count and takes the first sample at once.
 * Each sample schedules the next one through the handler until stop removes the pending message.
 */
package app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvabex.cloud.lemon.MtcCall;

import java.lang.ref.WeakReference;

/**
 * 通过统计网络质量来评分，测试网络状态
 */

public class NetworkQualityMonitor {

    // lowest status seen so far
    public int minQuality = 2;
    /**
     * The handler holds the monitor only weakly, so if the monitor is collected the next message
     * finds null and the loop ends.
     */
    public MonitorHandler handler = new MonitorHandler(this);
    public int callId = -1;

    // 平均值
    public float totalQuality = 0;
    public int sampleCount = 0;

    public void start(int callId) {
        this.callId = callId;
        totalQuality = 0;
        sampleCount = 0;
        sample();
    }

    public void stop() {
        handler.removeMessages(1);
    }

    public final void sample() {
        int STA = MtcCall.Mtc_CallGetAudioNetSta(callId);
        totalQuality += STA;
        sampleCount += 1;
        if (minQuality > STA) {
            minQuality = STA;
        }

        handler.sendEmptyMessageDelayed(1, 1000);
    }

    public static class MonitorHandler extends Handler {

        public final WeakReference<NetworkQualityMonitor> ownerRef;

        public MonitorHandler(NetworkQualityMonitor ref) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<NetworkQualityMonitor>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NetworkQualityMonitor owner = ownerRef.get();
            if (owner == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    owner.sample();
                    break;
            }
        }
    }
}
