/*
 * Plain holder of a user account record: device and platform details, auth and push tokens, OTP
 * data, timestamps, score and mobile number, each a String with a getter and setter. It has the
 * same eighteen fields, with the same names, as UserDetail. Nothing is parsed, checked or
 * defaulted here, so values come and go exactly as given.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

public class ChooseBaseCamp
{
    private String platform;

    /**
     * A String, not a time type, so comparing or ordering OTP times means parsing it at the call
     * site.
     */
    private String otpTime;

    private String channelIDRegistrationTime;

    private String channelID;

    private String deviceID;

    private String authToken;

    /**
     * When mapped by field name, the key is "OTP" in capitals, unlike the camel-case fields around
     * it.
     */
    private String OTP;

    private String pushToken;

    private String userID;

    private String platformVersion;

    /**
     * Like updated and created below, this is a raw String with no format enforced.
     */
    private String lastLogin;

    private String updated;

    private String created;

    private String appVersion;

    /**
     * Kept as text even though it reads as a yes/no state, and no boolean conversion happens in
     * this class.
     */
    private String signupComplete;

    /**
     * Held as a String, so any arithmetic on the score needs parsing first. MyProfile and
     * UserDetail also keep userScore as a String.
     */
    private String userScore;

    /**
     * Also text rather than a boolean, and passed through untouched.
     */
    private String migrated;

    /**
     * Stored exactly as received, with no normalisation or validation of the number.
     */
    private String mobileNumber;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOtpTime() {
        return otpTime;
    }

    public void setOtpTime(String otpTime) {
        this.otpTime = otpTime;
    }

    public String getChannelIDRegistrationTime() {
        return channelIDRegistrationTime;
    }

    public void setChannelIDRegistrationTime(String channelIDRegistrationTime) {
        this.channelIDRegistrationTime = channelIDRegistrationTime;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSignupComplete() {
        return signupComplete;
    }

    public void setSignupComplete(String signupComplete) {
        this.signupComplete = signupComplete;
    }

    public String getUserScore() {
        return userScore;
    }

    public void setUserScore(String userScore) {
        this.userScore = userScore;
    }

    public String getMigrated() {
        return migrated;
    }

    public void setMigrated(String migrated) {
        this.migrated = migrated;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * Prints every field in declaration order after the fixed label "ClassPojo", which does not
     * name this class. Null fields print as "null".
     */
    @Override
    public String toString() {
        return "ClassPojo [platform = " + platform + ", otpTime = " + otpTime + ", channelIDRegistrationTime = " + channelIDRegistrationTime + ", channelID = " + channelID + ", deviceID = " + deviceID + ", authToken = " + authToken + ", OTP = " + OTP + ", pushToken = " + pushToken + ", userID = " + userID + ", platformVersion = " + platformVersion + ", lastLogin = " + lastLogin + ", updated = " + updated + ", created = " + created + ", appVersion = " + appVersion + ", signupComplete = " + signupComplete + ", userScore = " + userScore + ", migrated = " + migrated + ", mobileNumber = " + mobileNumber + "]";
    }
}
