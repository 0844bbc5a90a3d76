package com.efun.sdk.entrance.entity;

/** Stand-in for the Efun SDK: the role fields of its pay and platform entities. */
public class EfunRoleEntity<T> extends EfunEntity<T> {
    public String creditId, remark, roleId, roleLevel, roleName, serverCode, userId;

    public void setCreditId(String creditId) {
        this.creditId = creditId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
