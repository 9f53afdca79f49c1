package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's profile settings, kept in the provision of the local
 * client of {@link MtcCloud}. Extra parameters are the signed-in account's properties.
 */
public final class MtcProfDb {
    private MtcProfDb() {
    }

    public static int Mtc_ProfDbSetAppVer(String version) {
        MtcCloud.local().prov.put("AppVer", version == null ? "" : version);
        return MtcConstants.ZOK;
    }

    public static int Mtc_ProfDbSetCountryCode(String code) {
        MtcCloud.local().prov.put("CountryCode", code == null ? "" : code);
        return MtcConstants.ZOK;
    }

    public static String Mtc_ProfDbGetExtParm(String name) {
        MtcCloud.Client client = MtcCloud.local();
        String value = client.account == null ? null : client.account.props.get(name);
        return value == null ? "" : value;
    }
}
