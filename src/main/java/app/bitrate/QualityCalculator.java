/*
 * Derives a video bit rate and quality score for a clip from a byte budget, its duration and a
 * maximum bit rate. The constructor stores the budget minus a reserve; qualityFor turns it into a
 * video rate with videoBitRateFor, clamps it between 360p- and 720p-like limits, and packages the
 * rate, the fixed 192 kbps audio rate and a 0–1 quality into a Quality.
 */
package app.bitrate;

public final class QualityCalculator {

    private static final int AUDIO_BIT_RATE = 192 * 1000;

    public static class Quality {

        public final int videoBitRate;
        public final int audioBitRate;
        public final double qualityRatio;
        public final long duration;

        public Quality(int videoBitRate, int audioBitRate, double qualityRatio, long duration) {
            this.videoBitRate = videoBitRate;
            this.audioBitRate = audioBitRate;
            // The ratio is clamped to the range 0 to 1.
            this.qualityRatio = Math.max(0, Math.min(qualityRatio, 1));
            this.duration = duration;
        }

        public long getFileSize() {
            // Casting to long before multiplying avoids int overflow; 2,000,000 bps over 40,000 ms
            // gives 10,000,000 bytes.
            return (long)getTotalBitRate() * duration / 1000 / 8;
        }

        public int getHeight() {
            // Rates below 1,750,000 bps map to a height of 480, everything else to 720.
            return isLowBitRate() ? 480 : 720;
        }

        public int getAudioBitRate() {
            return audioBitRate;
        }

        public int getTotalBitRate() {
            return videoBitRate + audioBitRate;
        }

        public int getVideoBitRate() {
            return videoBitRate;
        }

        public boolean isLowBitRate() {
            return videoBitRate < 1750000;
        }

        @Override
        public String toString() {
            return "Quality{" +
                    "targetVideoBitRate=" + videoBitRate +
                    ", targetAudioBitRate=" + audioBitRate +
                    ", quality=" + qualityRatio +
                    ", duration=" + duration +
                    ", filesize=" + getFileSize() +
                    '}';
        }
    }

    public final long bitBudget;

    // Keeps about 10% of the budget in reserve
    public QualityCalculator(long bitBudget) {
        // For example 11,000,000 bytes becomes 10,000,000 usable bytes.
        this.bitBudget = (long) (bitBudget / 1.1);
    }

    public final int videoBitRateFor(long bitBudget, long durationMs) {
        // The budget is in bytes: audio bytes are subtracted first, and the rest is spread over
        // the seconds as bits.
        double d = durationMs / 1000.;
        double audioBudget = AUDIO_BIT_RATE * d / 8;
        long videoBudget = (long) (bitBudget - audioBudget);
        return (int) (videoBudget * 8 / d);
    }

    public static int bitRateOf(long fileSize, long durationMs) {
        // fileSize in bytes over durationMs; 10,000,000 bytes over 40,000 ms gives 2,000,000 bps.
        return (int) (fileSize * 8 / (durationMs / 1000f));
    }

    // Clamps the video bit rate that fits the budget; quality is its position between the limits
    public Quality qualityFor(long durationMs, int maxBitRate) {
        int _720p = 2000000;
        int _360p = 500000;
        // The upper limit leaves room for audio inside maxBitRate; if that room is below 500,000
        // the lower limit drops to match it.
        int upperLimit = Math.min(_720p, maxBitRate - AUDIO_BIT_RATE);
        int lowerLimit = Math.min(_360p, upperLimit);
        int videoBitRate = videoBitRateFor(bitBudget, durationMs);
        videoBitRate = Math.max(lowerLimit, Math.min(videoBitRate, upperLimit));
        // Equal limits leave no range to measure, so quality is set to 1 instead of dividing by
        // zero.
        double quality = upperLimit - lowerLimit == 0 ? 1 :
                (videoBitRate - lowerLimit) / (double) (upperLimit - lowerLimit);
        // For 10,000,000 bytes, 40,000 ms and max 2,500,000: video 1,808,000, limits
        // 500,000–2,000,000, quality 0.872.
        return new Quality(videoBitRate, AUDIO_BIT_RATE, quality, durationMs);
    }
}
