package com.bradavan.jingshuiqiszs.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * A user who has signed in on this phone. Rows stay after sign-out; type tells whether the user is
 * the signed-in one.
 */
@Table(name = "Users")
public class User extends Model {
    @Column(name = "uid")
    public String uid;
    @Column(name = "token")
    public String token;
    @Column(name = "phone")
    public String phone;
    @Column(name = "nickname")
    public String nickname;
    // 1 已登录，2 已退出
    @Column(name = "type")
    public int type;

    /**
     * The signed-in user (type 1), or null when nobody is signed in.
     */
    public static User getCurrentUser() {
        return new Select().from(User.class).where("type = ?", 1).executeSingle();
    }

    public static User getUserById(String uid) {
        return new Select().from(User.class).where("uid = ?", uid).executeSingle();
    }
}
