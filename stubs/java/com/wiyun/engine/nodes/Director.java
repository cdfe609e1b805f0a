/*
 * Stand-in for WiEngine's Director: the engine lives in native libraries that are not part of this project.
 * It keeps the lifecycle listeners and tells them when it is paused, resumed or ended; end lets them go.
 */
package com.wiyun.engine.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Director {

    public interface IDirectorLifecycleListener {
        void onDirectorEnded();

        void onDirectorPaused();

        void onDirectorResumed();

        void onDirectorScreenCaptured(String path);

        void onSurfaceChanged(int w, int h);

        void onSurfaceCreated();

        void onSurfaceDestroyed();
    }

    private static Director instance;

    private final List<IDirectorLifecycleListener> listeners = new ArrayList<>();

    public static Director getInstance() {
        if (instance == null) {
            instance = new Director();
        }
        return instance;
    }

    public void addLifecycleListener(IDirectorLifecycleListener listener) {
        listeners.add(listener);
    }

    public void pause() {
        tell(IDirectorLifecycleListener::onDirectorPaused);
    }

    public void resume() {
        tell(IDirectorLifecycleListener::onDirectorResumed);
    }

    public void end() {
        tell(IDirectorLifecycleListener::onDirectorEnded);
        listeners.clear();
    }

    /** Tells every listener of an event; the GL view reports its surface through it. */
    public void tell(Consumer<IDirectorLifecycleListener> event) {
        for (IDirectorLifecycleListener listener : new ArrayList<>(listeners)) {
            event.accept(listener);
        }
    }
}
