package com.garlelia.physicianph.model;

import java.io.Serializable;

/**
 * Holds user session credentials: login, password and token.
 */
public final class UserSession implements Serializable {

    /**
     * Password is write-only: there is no getter, and the field is included when the object is
     * serialized.
     */
    private String login = null;
    private String password = null;
    private String token = null;

    /**
     * All fields start null until set.
     */
    public UserSession() {}

    /** Returns the login string. */
    public final String getLogin() {
        return login;
    }

    /** Sets the login string. */
    public final void setLogin(String login) {
        this.login = login;
    }

    /** Returns the session token. */
    public final String getToken() {
        return token;
    }

    /** Sets the password. */
    public final void setPassword(String password) {
        this.password = password;
    }

    /** Sets the session token. */
    public final void setToken(String token) {
        this.token = token;
    }
}
