package com.quadavio.platform.hgsdk.statistic;

/**
 * The login page the user is on, for the login events: model 1 is a login page (type 1 SMS code,
 * 2 password, 3 one-click), model 2 quick login with a cached account.
 */
public class LoginStatus {

    public static final LoginStatus INSTANCE = new LoginStatus();

    private int loginModel;
    private int loginType;

    private LoginStatus() {
    }

    public void updateStatus(int loginModel, int loginType) {
        this.loginModel = loginModel;
        this.loginType = loginType;
    }

    public int getLoginModel() {
        return loginModel;
    }

    public int getLoginType() {
        return loginType;
    }
}
