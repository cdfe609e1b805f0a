/*
 * Stand-in for WiEngine's GL view: the renderer is native and not part of this project.
 * A plain View that reports its surface to the Director's listeners: created when attached, changed with its size.
 */
package com.wiyun.engine.opengl;

import android.content.Context;
import android.view.View;

import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Director.IDirectorLifecycleListener;

public class WYGLSurfaceView extends View {

    public WYGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Director.getInstance().tell(IDirectorLifecycleListener::onSurfaceCreated);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Director.getInstance().tell(listener -> listener.onSurfaceChanged(w, h));
    }
}
