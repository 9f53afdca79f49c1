package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's game score report: the score is kept as a property of the
 * signed-in account in the in-process cloud ({@link MtcCloud}), the best one per game.
 */
public final class MtcGame {
    private MtcGame() {
    }

    public static int Mtc_GameUpdateScore(long cookie, String appId, int score) {
        MtcCloud.Client client = MtcCloud.local();
        if (client.account == null) {
            return MtcConstants.ZFAILED;
        }
        String key = "game.score." + appId;
        synchronized (MtcCloud.get()) {
            String best = client.account.props.get(key);
            if (best == null || Integer.parseInt(best) < score) {
                client.account.props.put(key, String.valueOf(score));
            }
        }
        MtcCloud.get().post(client, "MtcGameUpdateScoreOkNotification", cookie, MtcCloud.json("score", score));
        return MtcConstants.ZOK;
    }
}
