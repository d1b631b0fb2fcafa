/*
 * getData gives the nested TokenData, whose three strings BaseActivity.saveTokenData stores under
 * "token", "userid" and "basecampid".
 */
package com.lorrevia.android.ResponseObjects;

/**
 * Answer to login and launch: the session token with the user's and basecamp's ids.
 */
public class TokenResponse extends Response {
    TokenData data;

    public TokenData getData() {
        return data;
    }

    public static class TokenData {
        String token;
        String id;
        String basecampId;

        public String getToken() {
            return token;
        }

        public String getId() {
            return id;
        }

        public String getBasecampId() {
            return basecampId;
        }
    }
}
