// Stand-in for the Facebook sign-in SDK's login manager (a hosted sign-in that can't be had
// here): no one is ever signed in through it, so logging out has nothing to drop.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
