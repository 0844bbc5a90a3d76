/*
 * The SDK proxy lives as a field for the activity's lifetime. onCreate registers the activity with
 * SDKMgr, builds the init info and passes the callback; each lifecycle override then calls super
 * before the matching proxy method. The callback only writes results to the log, so this activity
 * itself reacts to none of them.
 */
package com.fenlaria.airfight;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draritro.overseasdk.OverseaSdkProxy;
import com.draritro.overseasdk.api.CommonSdkCallBack;
import com.draritro.overseasdk.entry.CommonSdkInitInfo;
import com.fenlaria.plane.sdkmgr.SDKMgr;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: it starts the overseas SDK (region 1), logs every result the SDK
 * hands back, and forwards its lifecycle and activity results to it.
 */
public class MainActivity extends Cocos2dxActivity {

    static final String TAG = "AirFight";

    /**
     * Created with the activity, so a recreated activity gets a new proxy and runs init again from
     * onCreate.
     */
    final OverseaSdkProxy sdk = new OverseaSdkProxy();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init so that the static bridge calls reading SDKMgr.getContext find this
        // activity.
        SDKMgr.setContext(this);
        CommonSdkInitInfo info = new CommonSdkInitInfo();
        // Only location is set, to region 1; every other init field keeps its default, such as
        // debug false and landScape false.
        info.setLocation(1);
        // Each callback logs the name, code and payload, for example "loginOnFinish 0 <result>",
        // and does nothing else.
        sdk.init(this, info, new CommonSdkCallBack() {
            public void initOnFinish(String message, int code) {
                Log.i(TAG, "initOnFinish " + code + " " + message);
            }

            public void loginOnFinish(String result, int code) {
                Log.i(TAG, "loginOnFinish " + code + " " + result);
            }

            public void logoutOnFinish(String message, int code) {
                Log.i(TAG, "logoutOnFinish " + code + " " + message);
            }

            public void ReloginOnFinish(String result, int code) {
                Log.i(TAG, "ReloginOnFinish " + code + " " + result);
            }

            public void chargeOnFinish(String message, int code) {
                Log.i(TAG, "chargeOnFinish " + code + " " + message);
            }

            public void exitViewOnFinish(String message, int code) {
                Log.i(TAG, "exitViewOnFinish " + code + " " + message);
            }

            public void SpecialOnFinish(String result) {
                Log.i(TAG, "SpecialOnFinish " + result);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every lifecycle forward runs after super, so the proxy sees each state change after the
        // activity has completed it.
        sdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered, so the proxy receives request codes it did not
        // start and must pick out its own.
        sdk.onActivityResult(requestCode, resultCode, data);
    }
}
