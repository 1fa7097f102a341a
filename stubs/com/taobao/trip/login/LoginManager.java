// Stand-in for the host app's sign-in: logged out until a test calls login(...).
package com.taobao.trip.login;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();
    private String userId;
    private String userNick;
    private String headPicLink;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** For tests: signs a user in; a null userId signs out. */
    public void login(String userId, String userNick, String headPicLink) {
        this.userId = userId;
        this.userNick = userNick;
        this.headPicLink = headPicLink;
    }

    public boolean hasLogin() {
        return userId != null;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getHeadPicLink() {
        return headPicLink;
    }
}
