/*
 * Holds one signed-in cloud account: provider type, cloud name, account name and access token.
 * Only the type and the account name have getters; the cloud name and the token are stored but not
 * exposed here.
 */
package com.studio.callrecorder.data.models;

/**
 * The signed-in cloud account. All four values are set once by the constructor; there are no
 * setters.
 */
public class CloudAccount {
    private String cloudType;
    private String cloudName;
    private String accountName;
    private String accessToken;

    public CloudAccount(String cloudType, String cloudName, String accountName, String accessToken){
        this.cloudType = cloudType;
        this.cloudName = cloudName;
        this.accountName = accountName;
        this.accessToken = accessToken;
    }

    /**
     * The CloudProvider constant name.
     */
    public String getCloudType() {
        return cloudType;
    }

    public String getAccountName() {
        return accountName;
    }
}
