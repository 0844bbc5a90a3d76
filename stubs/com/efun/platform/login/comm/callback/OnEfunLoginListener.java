package com.efun.platform.login.comm.callback;

import com.efun.platform.login.comm.bean.LoginParameters;

/** Stand-in for the Efun SDK: the login callback. */
public interface OnEfunLoginListener {
    void onFinishLoginProcess(LoginParameters loginParameters);
}
