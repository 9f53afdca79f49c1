package com.cyvabex.cloud.lemon;

import java.lang.reflect.Method;

/**
 * Stand-in for the communications SDK's client (open, start, login, logout) over the in-process
 * cloud ({@link MtcCloud}). Results come back as notifications through the Java method named in
 * Mtc_CliSetJavaNotify, as the native client calls it.
 */
public final class MtcCli {
    private MtcCli() {
    }

    public static int Mtc_CliInit(String profileDir, String unused) {
        MtcCloud.local().cfg.put("MtcCli.ProfileDir", profileDir);
        return MtcConstants.ZOK;
    }

    /** Opens the provision of the named account (empty for a new one). */
    public static int Mtc_CliOpen(String name) {
        MtcCloud.Client client = MtcCloud.local();
        client.user = name == null ? "" : name;
        client.prov.clear();
        java.util.Map<String, String> saved = client.saved.get(client.user);
        if (saved != null) {
            client.prov.putAll(saved);
        }
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliStart() {
        MtcCloud.local().started = true;
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliStop() {
        MtcCloud.Client client = MtcCloud.local();
        if (client.account != null) {
            MtcCloud.get().logout(client);
        }
        client.started = false;
        return MtcConstants.ZOK;
    }

    /** Signs in with the opened provision; the outcome arrives as a login notification. */
    public static int Mtc_CliLogin(int type, String address) {
        return MtcCloud.get().login(MtcCloud.local());
    }

    public static int Mtc_CliLogout() {
        return MtcCloud.get().logout(MtcCloud.local());
    }

    public static int Mtc_CliRefresh() {
        return MtcCloud.local().account == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    public static int Mtc_CliWakeup(boolean wake) {
        MtcCloud.local().cfg.put("MtcCli.Awake", wake);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliNetworkChanged(int type) {
        MtcCloud.local().cfg.put("MtcCli.NetType", type);
        return MtcConstants.ZOK;
    }

    /** The cloud is in this process, so the connection never drops. */
    public static boolean Mtc_CliIsReconning() {
        return false;
    }

    public static int Mtc_CliSetProperty(String name, String value) {
        MtcCloud.local().cfg.put("MtcCli.Property." + name, value);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliSetPushParm(String parm) {
        MtcCloud.local().cfg.put("MtcCli.PushParm", parm);
        return MtcConstants.ZOK;
    }

    /** Subscribes the client to the server messages of a type; those kept for its account arrive then. */
    public static int Mtc_CliSubServerMessage(String type, long cookie) {
        MtcCloud.Client client = MtcCloud.local();
        client.cfg.put("MtcCli.Sub." + type, cookie);
        if (client.account != null) {
            MtcCloud.get().flushServerMessages(client.account);
        }
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliApplyDevId(String deviceId) {
        MtcCloud.local().cfg.put("MtcCli.DeviceId", deviceId);
        return MtcConstants.ZOK;
    }

    /**
     * Names the static method (name, cookie, info) that receives every notification, the class in
     * JNI form ("a/b/C").
     */
    public static int Mtc_CliSetJavaNotify(String className, String methodName) {
        try {
            Class<?> type = Class.forName(className.replace('/', '.'));
            Method method = type.getDeclaredMethod(methodName, String.class, int.class, String.class);
            method.setAccessible(true);
            MtcCloud.local().sink = (name, cookie, info) -> {
                try {
                    method.invoke(null, name, cookie, info);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
            };
            return MtcConstants.ZOK;
        } catch (ReflectiveOperationException e) {
            return MtcConstants.ZFAILED;
        }
    }
}
