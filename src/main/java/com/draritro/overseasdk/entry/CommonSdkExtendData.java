/*
 * A plain holder for a role report: it has only getters and setters, unset strings stay null and
 * extendType defaults to 0.
 */
package com.draritro.overseasdk.entry;

/**
 * A role report; extendType is the Tapfuns upload type or the Efun platform page.
 */
public class CommonSdkExtendData {
	/**
	 * The same int is read differently depending on the channel, so a value only means something
	 * under that channel's numbering.
	 */
	private int extendType;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String serverId;
	/**
	 * Spelled servceName, with accessors getServceName and setServceName, so callers must use that
	 * spelling.
	 */
	private String servceName;
	/**
	 * Money and VIP level are carried as strings, so nothing here parses them or checks their
	 * range.
	 */
	private String userMoney;
	private String vipLevel;

	public int getExtendType() {
		return extendType;
	}

	public void setExtendType(int extendType) {
		this.extendType = extendType;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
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

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServceName() {
		return servceName;
	}

	public void setServceName(String servceName) {
		this.servceName = servceName;
	}

	public String getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}
}
