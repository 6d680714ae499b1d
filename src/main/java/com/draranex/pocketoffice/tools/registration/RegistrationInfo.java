package com.draranex.pocketoffice.tools.registration;

/**
 * The signed-in account as kept in the token file: the user id (the login phone number, "" once logged out),
 * the tmsi token the server gave at login, and the client facts sent with it.
 */
public class RegistrationInfo {
    private final String userId;
    private final long tmsi;
    private final Integer osType;
    private final String appVersion;
    private final String osVersion;
    private final String phoneType;

    public RegistrationInfo(String userId, long tmsi, Integer osType, String appVersion, String osVersion,
                            String phoneType) {
        this.userId = userId;
        this.tmsi = tmsi;
        this.osType = osType;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.phoneType = phoneType;
    }

    public long getTmsi() {
        return tmsi;
    }

    public Integer getOsType() {
        return osType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return userId;
    }

    public String getPhoneNumber() {
        return userId;
    }

    public String getAccount() {
        return userId;
    }

    public String getAccountNo() {
        return userId;
    }

    public String getUid() {
        return userId;
    }

    public String getStaffNo() {
        return userId;
    }

    public String getIdPrefix() {
        return userId;
    }

    public String getToken() {
        return String.valueOf(tmsi);
    }

    public String getRegistrationId() {
        return String.valueOf(tmsi);
    }

    public String getActionArgument() {
        return String.valueOf(tmsi);
    }
}
