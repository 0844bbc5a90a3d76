package com.efun.sdk.entrance.entity;

/** Stand-in for the Efun SDK: the platform page request. */
public class EfunPlatformEntity extends EfunRoleEntity<Void> {
    private int platformStatu;

    public void setPlatformStatu(int platformStatu) {
        this.platformStatu = platformStatu;
    }

    public int getPlatformStatu() {
        return platformStatu;
    }
}
