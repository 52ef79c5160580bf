/*
 * Main screen: lists the songs read from the bundled Data.json asset and hands their playback to
 * MediaPlayerService. onCreate takes the config passed from the splash screen and adds the ads it
 * enables. It then loads the list at once or, on API 23 and up without the storage permission,
 * after the permission result arrives. playSong stores the playlist and chosen index in
 * AudioStorage, then either starts and binds the service or, once serviceRunning is set,
 * broadcasts a track change. serviceRunning survives recreation through the saved instance state.
 */
package com.Talsavio.musiksoz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Ad and menu settings from the splash screen; read without null checks, so the launching
     * intent must carry it.
     */
    public BasicTrack config;
    /**
     * Created only when interstitials are enabled; stays null otherwise.
     */
    InterstitialAd interstitialAd;
    ImageView logoView;
    /**
     * Playlist parsed from Data.json; also the list playSong stores for the service to load.
     */
    ArrayList<Track> songs;
    /**
     * Chooses in playSong between starting the service and broadcasting a track change; kept
     * across recreation by the instance-state methods.
     */
    boolean serviceRunning;
    private ServiceConnection serviceConnection;
    int savedIndex;
    int savedPosition;
    MediaPlayerService mediaService;

    /**
     * Reads the whole asset into one buffer sized from available() and decodes it as UTF-8;
     * returns null when the asset cannot be opened or read.
     */
    public static String loadDataJson(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("Data.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            return json;
        }
    }

    public MainActivity() {
        this.serviceRunning = false;
        // One connection object is reused for bind and unbind, which must be the same instance.
        this.serviceConnection = new PlayerServiceConnection(this);
        this.savedIndex = 0;
        this.savedPosition = 0;
    }

    /**
     * Both buttons report to the same listener.
     */
    private void showAlert(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", listener);
        builder.setNegativeButton("Cancel", listener);
        builder.create().show();
    }

    /**
     * The index is a position in songs, the list that is also stored for the service.
     */
    final void playSong(int songIndex) {
        // A running service loaded the list on its start command, so only the new index is stored
        // before the PlayNewAudio broadcast reaches the service's registered receiver.
        if (this.serviceRunning) {
            new AudioStorage(getApplicationContext()).saveAudioIndex(songIndex);
            sendBroadcast(new Intent("com.sampleapps.musiksoz.PlayNewAudio"));
            return;
        }
        // List and index must be stored before startService, since onStartCommand reads both from
        // AudioStorage and stops the service when the index is -1 or out of range.
        AudioStorage storage = new AudioStorage(getApplicationContext());
        storage.saveAudioList(this.songs);
        storage.saveAudioIndex(songIndex);
        Intent playerIntent = new Intent(this, MediaPlayerService.class);
        startService(playerIntent);
        // BIND_AUTO_CREATE creates the service for the binding if it is not already running.
        bindService(playerIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void loadInterstitialAd() {
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void setupContent() {
        loadSongs();
        setupRecyclerView();
    }

    final boolean checkStoragePermission() {
        // Before API 23 permissions are granted at install, so no runtime request is needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        int storagePermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        List<String> permissionsRequired = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissionsRequired.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (permissionsRequired.isEmpty()) {
            return true;
        }
        // Request code 1 is the case handled in onRequestPermissionsResult; returning false leaves
        // content setup to that callback.
        ActivityCompat.requestPermissions(this, permissionsRequired.toArray(new String[permissionsRequired.size()]), 1);
        return false;
    }

    private void setupRecyclerView() {
        // An empty or missing list leaves the RecyclerView without an adapter or touch listener.
        if (this.songs != null && this.songs.size() > 0) {
            RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
            rv.setAdapter(new SongAdapter(this.songs, getApplication()));
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.addOnItemTouchListener(new RecyclerTouchListener(this, new SongClickListener(this)));
        }
    }

    private void setupLogo() {
        getResources().obtainTypedArray(R.array.logos).recycle();
        Drawable myDrawable = ContextCompat.getDrawable(this, R.drawable.logo);
        this.logoView.setImageDrawable(myDrawable);
    }

    private void loadSongs() {
        // Replaced on each call, so reloading never appends to an older list.
        this.songs = new ArrayList<>();
        JSONArray urlJsonArray = new ApiClient().getJsonArray(loadDataJson(getApplicationContext()), "data");
        // Each entry needs url, title, album and artist strings; an entry missing one is logged
        // and skipped while the rest still load.
        for (int i = 0; i < urlJsonArray.length(); i++) {
            try {
                JSONObject object = urlJsonArray.getJSONObject(i);
                try {
                    this.songs.add(new Track(object.getString("url"), object.getString("title"), object.getString("album"), object.getString("artist")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extra put by SplashActivity.openMainActivity.
        this.config = (BasicTrack) getIntent().getSerializableExtra("config");
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.logoView = (ImageView) findViewById(R.id.imageLogo);
        setupLogo();
        // The banner is built in code and added to the layout's container only when the splash
        // screen found a banner id.
        if (this.config.bannerEnabled) {
            AdView mAdView = new AdView(this);
            mAdView.setAdUnitId(this.config.bannerId);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            ((RelativeLayout) findViewById(R.id.adContainer)).addView(mAdView);
            mAdView.loadAd(new AdRequest.Builder().build());
        }
        if (this.config.interstitialEnabled) {
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId(this.config.interstitialId);
            loadInterstitialAd();
        }
        // Without the permission yet, the list is filled later from onRequestPermissionsResult.
        if (checkStoragePermission()) {
            setupContent();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        if (!this.config.moreAppsEnabled) {
            menu.findItem(R.id.action_more_apps).setVisible(false);
        }
        if (!this.config.moreAppsEnabled) {
            menu.findItem(R.id.action_more_apps).setVisible(false);
        }
        // A null title hides the item; SplashActivity sets each title together with its url, so a
        // visible item has a url to open.
        if (this.config.item1Title == null) {
            menu.findItem(R.id.action_item1).setVisible(false);
        } else {
            menu.findItem(R.id.action_item1).setTitle(this.config.item1Title);
        }
        if (this.config.item2Title == null) {
            menu.findItem(R.id.action_item2).setVisible(false);
        } else {
            menu.findItem(R.id.action_item2).setTitle(this.config.item2Title);
        }
        if (this.config.item3Title == null) {
            menu.findItem(R.id.action_item3).setVisible(false);
        } else {
            menu.findItem(R.id.action_item3).setTitle(this.config.item3Title);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding and stopping happen only when serviceRunning is set; mediaService must then be
        // non-null.
        if (this.serviceRunning) {
            unbindService(this.serviceConnection);
            this.mediaService.stopSelf();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_rate:
                // Opens the store listing for this app's own package name.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getApplicationContext().getPackageName())));
                break;
            case R.id.action_item1:
                if (this.config.item1Url != null) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.config.item1Url)));
                    break;
                }
                break;
            case R.id.action_item2:
                if (this.config.item2Url != null) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.config.item2Url)));
                    break;
                }
                break;
            case R.id.action_item3:
                if (this.config.item3Url != null) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.config.item3Url)));
                    break;
                }
                break;
            case R.id.action_privacy_policy:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app-policies.example/privacy-policy")));
                break;
            case R.id.action_more_apps:
                // Checked again because moreAppsUrl is set only when the feature is enabled.
                if (this.config.moreAppsEnabled) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.config.moreAppsUrl)));
                    break;
                }
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("LOG_PERMISSION", "Permission callback called-------");
        switch (requestCode) {
            case 1:
                // The permission starts as granted, so a result array that omits it counts as
                // granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                // An empty result array, as when the request is interrupted, does nothing and
                // leaves the content unloaded.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        Log.d("LOG_PERMISSION", "Phone state and storage permissions granted");
                        setupContent();
                        return;
                    }
                    Log.d("LOG_PERMISSION", "Some permissions are not granted ask again ");
                    // The system asks for a rationale after an earlier denial that did not choose
                    // never to ask again; then PermissionDialogListener handles the dialog's
                    // answer, otherwise only a toast points to the settings screen.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                        showAlert("Phone state and storage permissions required for this app", new PermissionDialogListener(this));
                        return;
                    } else {
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the flag lets playSong and onDestroy treat a service started before recreation
        // as running.
        this.serviceRunning = savedInstanceState.getBoolean("serviceStatus");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("serviceStatus", this.serviceRunning);
    }
}
