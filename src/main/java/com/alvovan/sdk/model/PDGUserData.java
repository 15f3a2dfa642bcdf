/*
 * Holds the signed-in account's fields as strings, filled through the setters and read back by the
 * profile and the data manager.
 */
package com.alvovan.sdk.model;

/**
 * The signed-in account as the server's getuser reply describes it. Every field starts as "", which
 * the profile reads as "not set".
 */
public class PDGUserData {
    /**
     * Starting as "" lets callers such as PDGDataManager.setUsername call equals on a getter
     * without a null check, as long as no setter is passed null.
     */
    private String accountId = "", userId = "", status = "", email = "", username = "", socialId = "", token = "", expired = "";

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getSocialId() {
        return socialId;
    }
}
