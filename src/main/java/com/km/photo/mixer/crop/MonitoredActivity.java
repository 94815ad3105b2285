package com.km.photo.mixer.crop;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An activity that tells listeners when it is destroyed, so work started for it (see
 * {@link BusyTaskRunner}) can let go of it.
 */
public class MonitoredActivity extends Activity {

    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);
    }

    private final ArrayList<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(listeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
