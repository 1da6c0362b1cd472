/*
 * Reads the token from the stored UserMe on every call, so the result follows the latest login
 * without caching.
 */
package com.brameza.xuepay.util;

import javax.inject.Inject;
import javax.inject.Singleton;

import brameza.commerce.model.UserMe;

/**
 * 读取保存的登录会话
 */
@Singleton
public class SessionManager {

    @Inject
    public SessionManager() {
    }

    public String getToken() {
        return UserMe.load().getToken();
    }

    public boolean isLoggedIn() {
        // Logged in means the token is not empty.
        return !getToken().isEmpty();
    }
}
