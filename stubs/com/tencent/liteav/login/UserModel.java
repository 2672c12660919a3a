// Stand-in for the call helper (com.tencent.liteav, not served).
package com.tencent.liteav.login;

public class UserModel {
    public String userId;
    public String userName;
    public String userAvatar;
}
