package com.u8.sdk.verify;

/**
 * The result of a real-name or anti-addiction query: the query type, whether the user is
 * registered under a real name, and the age the channel gives for the user.
 */
public class URealNameInfo {

    private int type;

    private boolean realName;

    private int age;

    public URealNameInfo(int type, boolean realName, int age) {
        this.type = type;
        this.realName = realName;
        this.age = age;
    }

    public int getType() {
        return type;
    }

    public boolean isRealName() {
        return realName;
    }

    public int getAge() {
        return age;
    }
}
