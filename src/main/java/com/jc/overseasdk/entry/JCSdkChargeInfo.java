package com.jc.overseasdk.entry;

/** A charge the game asks for: the product, its price and the role that pays. */
public class JCSdkChargeInfo {

    private int amount;
    private String callBackInfo;
    private String callbackURL;
    private int chargeMount;
    private String des;
    private String gameName;
    private boolean isMMPay;
    private String kkkSerect;
    private int lastMoney;
    private boolean onlyNeedPay;
    private String orderId;
    private String productId;
    private String productName;
    private int rate;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private String sociaty;
    private String token;
    private String uid;
    private String vipLevel;
    private String vivoSign;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCallBackInfo(String callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setChargeMount(int chargeMount) {
        this.chargeMount = chargeMount;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setIsMMPay(boolean isMMPay) {
        this.isMMPay = isMMPay;
    }

    public void setKkkSerect(String kkkSerect) {
        this.kkkSerect = kkkSerect;
    }

    public void setLastMoney(int lastMoney) {
        this.lastMoney = lastMoney;
    }

    public void setOnlyNeedPay(boolean onlyNeedPay) {
        this.onlyNeedPay = onlyNeedPay;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRate(int rate) {
        this.rate = rate;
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

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSociaty(String sociaty) {
        this.sociaty = sociaty;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setVivoSign(String vivoSign) {
        this.vivoSign = vivoSign;
    }
}
