/*
 * Two-value state passed to showNotification, which picks the middle button's action and icon from
 * it.
 */
package com.Talsavio.musiksoz;

/**
 * What the notification shows: PLAYING offers pause, PAUSED offers play.
 */
public enum PlaybackState {
    PLAYING,
    PAUSED
}
