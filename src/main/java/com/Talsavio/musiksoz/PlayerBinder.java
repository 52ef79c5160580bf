/*
 * Binder that only carries a reference to the service, so that a client bound in the same process
 * can call the service's methods directly.
 */
package com.Talsavio.musiksoz;

import android.os.Binder;

/**
 * The binder that MediaPlayerService hands to the activity that binds it.
 */
public class PlayerBinder extends Binder {
    private final MediaPlayerService service;

    PlayerBinder(MediaPlayerService service) {
        this.service = service;
    }

    public MediaPlayerService getService() {
        return this.service;
    }
}
