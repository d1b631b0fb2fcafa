/*
 * User account record holding platform and app versions, device and push identifiers, auth token,
 * OTP details, account timestamps, signup and migration state, score and mobile number, each a
 * String with a getter and setter. Its field list matches ChooseBaseCamp name for name, so data
 * for one can be copied into the other field by field. No value is parsed, checked or defaulted
 * here.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

public class UserDetail
{
    private String platform;

    /**
     * Stored as text, so any expiry or age check on the OTP time needs parsing by the caller.
     */
    private String otpTime;

    private String channelIDRegistrationTime;

    private String channelID;

    private String deviceID;

    /**
     * authToken is a plain field with a getter and setter, and nothing here refreshes or expires
     * it.
     */
    private String authToken;

    /**
     * Because the name is capitalised, mapping by field name reads and writes it under "OTP".
     */
    private String OTP;

    private String pushToken;

    private String userID;

    private String platformVersion;

    /**
     * lastLogin, updated and created are free-form Strings, and this class enforces no format or
     * order among them.
     */
    private String lastLogin;

    private String updated;

    private String created;

    private String appVersion;

    /**
     * A String even though it reads as a flag, so callers compare text rather than test a boolean.
     */
    private String signupComplete;

    /**
     * Text, like userScore in MyProfile, so arithmetic needs parsing first.
     */
    private String userScore;

    /**
     * Another flag-like value held as a String.
     */
    private String migrated;

    /**
     * Kept exactly as given, with no format check.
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
     * Lists all eighteen fields in declaration order under the label "ClassPojo", with nulls shown
     * as "null".
     */
    @Override
    public String toString() {
        return "ClassPojo [platform = " + platform + ", otpTime = " + otpTime + ", channelIDRegistrationTime = " + channelIDRegistrationTime + ", channelID = " + channelID + ", deviceID = " + deviceID + ", authToken = " + authToken + ", OTP = " + OTP + ", pushToken = " + pushToken + ", userID = " + userID + ", platformVersion = " + platformVersion + ", lastLogin = " + lastLogin + ", updated = " + updated + ", created = " + created + ", appVersion = " + appVersion + ", signupComplete = " + signupComplete + ", userScore = " + userScore + ", migrated = " + migrated + ", mobileNumber = " + mobileNumber + "]";
    }
}
