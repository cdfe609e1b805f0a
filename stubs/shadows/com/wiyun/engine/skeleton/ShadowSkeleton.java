/*
 * Stand-in for the game's native libraries (WiEngine and the game's scenes), which are not part of this project:
 * a Robolectric shadow of Skeleton implementing its native methods. It logs each call and keeps what the game was told.
 */
package com.wiyun.engine.skeleton;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Skeleton.class)
public class ShadowSkeleton extends ShadowActivity {

    private static final String TAG = "native";

    public int starts;
    /** Each purchase result handed to the game, as "feeType:result". */
    public final List<String> told = new ArrayList<>();

    @Implementation
    protected void nativeStart() {
        starts++;
        Log.i(TAG, "nativeStart");
    }

    @Implementation
    protected void sendSmsCallBack(int feeType, boolean result) {
        told.add(feeType + ":" + result);
        Log.i(TAG, "sendSmsCallBack " + feeType + " " + result);
    }
}
