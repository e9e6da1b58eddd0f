package com.TelraLin.model;

/**
 * The signed-in user as the app knows it in memory: ids from the login and OTP replies, and the
 * name and phone the user entered.
 */
public class UserIdentity {

    private String userId;
    private String uaId;
    private String token;
    private String userName;
    private String mobileNumber;
    private boolean verified;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUaId(String uaId) {
        this.uaId = uaId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
