/*
 * Stand-in for the YJ channel SDK (a sign-in and billing service): the role data a game submits.
 */
package com.sdk.usercenter;

public class YJRoleInfo {

    int roleType;

    String roleId;

    String roleName;

    String roleLevel;

    String serverId;

    String serverName;

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return "role " + roleId + " " + roleName + " level " + roleLevel + " type " + roleType
                + " on server " + serverId + " " + serverName;
    }
}
