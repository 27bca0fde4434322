/* Stand-in for the publisher SDK's login session (see RalbetecGameSDK). */
package com.ralbetec.gamesdk.v4.model;

public class RalbetecUserLoginResult {
    public String accessToken;
    public String email;
    public String expireDate;
    public String refreshToken;
    public String userId;
    public String username;
}
