package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's MtcCallDb (call settings). Each setting is kept on the local client of
 * the in-process cloud ({@link MtcCloud}) and read back by the getters; with no media engine here,
 * no setting changes how a call runs.
 */
public final class MtcCallDb {
    private MtcCallDb() {
    }

    public static boolean Mtc_CallDbGetArcRudpMode() {
        Object value = MtcCloud.local().cfg.get("MtcCallDb.ArcRudpMode");
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public static boolean Mtc_CallDbGetAudioNackEnable() {
        Object value = MtcCloud.local().cfg.get("MtcCallDb.AudioNackEnable");
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public static boolean Mtc_CallDbGetAudioRed() {
        Object value = MtcCloud.local().cfg.get("MtcCallDb.AudioRed");
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public static boolean Mtc_CallDbGetResolutionControl() {
        Object value = MtcCloud.local().cfg.get("MtcCallDb.ResolutionControl");
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public static long Mtc_CallDbGetResolutionControlMode() {
        Object value = MtcCloud.local().cfg.get("MtcCallDb.ResolutionControlMode");
        return value instanceof Long ? (Long) value : 0L;
    }

    public static boolean Mtc_CallDbGetSdpComp() {
        Object value = MtcCloud.local().cfg.get("MtcCallDb.SdpComp");
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public static int Mtc_CallDbGetSrtpCryptoType() {
        Object value = MtcCloud.local().cfg.get("MtcCallDb.SrtpCryptoType");
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static boolean Mtc_CallDbGetSrtpEncryptRtcp() {
        Object value = MtcCloud.local().cfg.get("MtcCallDb.SrtpEncryptRtcp");
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public static int Mtc_CallDbGetVideoArsFixBitrate() {
        Object value = MtcCloud.local().cfg.get("MtcCallDb.VideoArsFixBitrate");
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static String Mtc_CallDbGetVideoCodecByPriority(short priority) {
        Object value = MtcCloud.local().cfg.get("MtcCallDb.VideoCodecByPriority." + priority);
        return value instanceof String ? (String) value : "";
    }

    public static boolean Mtc_CallDbGetVideoNackEnable() {
        Object value = MtcCloud.local().cfg.get("MtcCallDb.VideoNackEnable");
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public static int Mtc_CallDbSetAnBitrateMode(int mode) {
        MtcCloud.local().cfg.put("MtcCallDb.AnBitrateMode", mode);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetAnUsePresetVideoParams(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.AnUsePresetVideoParams", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetAnVideoRecvResolution(long width, long height) {
        MtcCloud.local().cfg.put("MtcCallDb.AnVideoRecvResolution", new Object[]{width, height});
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetAnVideoSendResolution(long width, long height) {
        MtcCloud.local().cfg.put("MtcCallDb.AnVideoSendResolution", new Object[]{width, height});
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetArcRudpMode(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.ArcRudpMode", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetArsEnable(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.ArsEnable", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetAudioNackEnable(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.AudioNackEnable", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetAudioRed(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.AudioRed", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetAutoNotifyEnable(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.AutoNotifyEnable", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetDirectConnectEnable(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.DirectConnectEnable", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetEpRqstTimeout(int seconds) {
        MtcCloud.local().cfg.put("MtcCallDb.EpRqstTimeout", seconds);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetResolutionControl(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.ResolutionControl", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetResolutionControlMode(long mode) {
        MtcCloud.local().cfg.put("MtcCallDb.ResolutionControlMode", mode);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetSdpComp(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.SdpComp", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetSmallNaluEnable(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.SmallNaluEnable", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetSrtpAuthRtp(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.SrtpAuthRtp", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetSrtpCryptoType(int type) {
        MtcCloud.local().cfg.put("MtcCallDb.SrtpCryptoType", type);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetSrtpEncryptRtcp(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.SrtpEncryptRtcp", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetSrtpEncryptRtp(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.SrtpEncryptRtp", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetTtoRecv(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.TtoRecv", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetTtoSend(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.TtoSend", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVadEnable(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.VadEnable", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVadMode(short mode) {
        MtcCloud.local().cfg.put("MtcCallDb.VadMode", mode);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVdcRecv(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.VdcRecv", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVdcSend(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.VdcSend", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVideoArsFixBitrate(int kbps) {
        MtcCloud.local().cfg.put("MtcCallDb.VideoArsFixBitrate", kbps);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVideoArsParm(long maxBitrate, long minBitrate, long maxFrameRate, long minFrameRate) {
        MtcCloud.local().cfg.put("MtcCallDb.VideoArsParm", new Object[]{maxBitrate, minBitrate, maxFrameRate, minFrameRate});
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVideoCodecByPriority(String codec, short priority) {
        MtcCloud.local().cfg.put("MtcCallDb.VideoCodecByPriority." + priority, codec);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVideoCodecEnable(String codec, boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.VideoCodecEnable." + codec, enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVideoFallbackType(long type) {
        MtcCloud.local().cfg.put("MtcCallDb.VideoFallbackType", type);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVideoMtuSize(int size) {
        MtcCloud.local().cfg.put("MtcCallDb.VideoMtuSize", size);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVideoNackEnable(boolean enable) {
        MtcCloud.local().cfg.put("MtcCallDb.VideoNackEnable", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVideoNackRttRange(long min, long max) {
        MtcCloud.local().cfg.put("MtcCallDb.VideoNackRttRange", new Object[]{min, max});
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetVoiceArsParam(long maxBitrate, long minBitrate) {
        MtcCloud.local().cfg.put("MtcCallDb.VoiceArsParam", new Object[]{maxBitrate, minBitrate});
        return MtcConstants.ZOK;
    }
}
