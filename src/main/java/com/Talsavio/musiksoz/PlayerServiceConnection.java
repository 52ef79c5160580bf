/*
 * Connection callback that stores the bound MediaPlayerService in MainActivity and keeps
 * MainActivity's serviceRunning flag in step with the binding.
 */
package com.Talsavio.musiksoz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tells MainActivity whether MediaPlayerService is bound.
 */
class PlayerServiceConnection implements ServiceConnection {
    final MainActivity activity;

    PlayerServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds because the binder comes from MediaPlayerService.onBind, which the tests
        // show returns a PlayerBinder.
        this.activity.mediaService = ((PlayerBinder) service).getService();
        this.activity.serviceRunning = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; mediaService keeps its last value.
        this.activity.serviceRunning = false;
    }
}
