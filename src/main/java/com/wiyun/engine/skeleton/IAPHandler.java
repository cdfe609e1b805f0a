/*
 * On an INIT_FINISH message, shows its String obj as a long toast on the Skeleton, then closes
 * that activity's progress dialog.
 */
package com.wiyun.engine.skeleton;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class IAPHandler extends Handler {

    public static final int INIT_FINISH = 10000;

    private Skeleton context;

    public IAPHandler(Skeleton context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is dropped with no effect.
        switch (msg.what) {
        case INIT_FINISH:
            Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
            context.dismissProgressDialog();
            break;
        }
    }
}
