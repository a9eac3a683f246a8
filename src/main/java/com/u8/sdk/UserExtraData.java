/*
 * A mutable holder for role data that the game submits through IUser.submitExtraData. The
 * accessors store and return values unchecked, so dataType can hold a number outside the
 * documented ones. The role level is a String here, and the two times are counts of seconds.
 */
package com.u8.sdk;

/**
 * Role data the game submits: the data type (2 role created, 3 entered the game, 4 level up),
 * the role and its server.
 */
public class UserExtraData {

    private int dataType;

    private String roleID;

    private String roleName;

    private String roleLevel;

    private String serverID;

    private String serverName;

    /**
     * Has only a setter in this class and is carried as given.
     */
    private int moneyNum;

    private String vip;

    // 单位秒
    private long roleCreateTime;

    // 单位秒
    private long roleLevelUpTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getVip() {
        return vip;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * Expects seconds, so a millisecond clock value must be divided by 1000 first; for example,
     * 5000 ms becomes 5.
     */
    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    /**
     * Same unit as roleCreateTime: seconds, not milliseconds.
     */
    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }
}
