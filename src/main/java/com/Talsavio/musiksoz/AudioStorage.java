/*
 * Keeps the playlist and the chosen index in a private SharedPreferences file, so that the player
 * service can read what the activity picked. The list is stored as one Gson JSON string and the
 * index as an int. Writes use apply, which returns before the disk write finishes, but later reads
 * in the same process already see the new values.
 */
package com.Talsavio.musiksoz;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Hands the track list and the chosen index from MainActivity to MediaPlayerService.
 */
public class AudioStorage {
    private static final String STORAGE = "com.Talsavio.musiksoz.STORAGE";
    private static final String AUDIO_LIST = "audioArrayList";
    private static final String AUDIO_INDEX = "audioIndex";
    private final SharedPreferences preferences;

    public AudioStorage(Context context) {
        this.preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void saveAudioList(ArrayList<Track> list) {
        this.preferences.edit().putString(AUDIO_LIST, new Gson().toJson(list)).apply();
    }

    /**
     * Returns null when no list is stored.
     */
    public ArrayList<Track> loadAudioList() {
        // Gson returns null for a null string, so an absent key gives null; the anonymous
        // TypeToken keeps the Track element type for deserialising.
        return new Gson().fromJson(this.preferences.getString(AUDIO_LIST, null), new TypeToken<ArrayList<Track>>() {
        }.getType());
    }

    public void saveAudioIndex(int index) {
        this.preferences.edit().putInt(AUDIO_INDEX, index).apply();
    }

    /**
     * Returns -1 when no index is stored.
     */
    public int loadAudioIndex() {
        return this.preferences.getInt(AUDIO_INDEX, -1);
    }

    /**
     * Removes both keys, so afterwards loadAudioList gives null and loadAudioIndex gives -1.
     */
    public void clearStorage() {
        this.preferences.edit().clear().apply();
    }
}
