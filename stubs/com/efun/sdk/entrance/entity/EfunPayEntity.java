package com.efun.sdk.entrance.entity;

import com.efun.core.callback.EfunPayCallBack;
import com.efun.sdk.entrance.constant.EfunPayType;

/** Stand-in for the Efun SDK: the pay request. */
public class EfunPayEntity extends EfunRoleEntity<EfunPayCallBack> {
    public String payMoney, productId;
    public EfunPayType payType;

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public void setPayType(EfunPayType payType) {
        this.payType = payType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
