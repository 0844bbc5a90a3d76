package com.fenlaria.airfight;

import android.os.Bundle;

import com.fenlaria.plane.sdkmgr.SDKMgr;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity.
 */
public class MainActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKMgr.setContext(this);
    }
}
