/*
 * Now-playing screen: hides the action bar, adds a banner when the config allows, shows the song
 * title and artist passed as extras and starts the VusikView animation.
 */
package com.Talsavio.musiksoz;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import dyanamitechetan.vusikview.VusikView;

public class NowPlaying extends AppCompatActivity {
    public BasicTrack config;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a config extra, since bannerEnabled is read without a null check.
        config=(BasicTrack)getIntent().getSerializableExtra("config");
        setContentView(R.layout.activity_nowplaying);
        // The screen runs without an action bar whenever the theme provides one.
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        if(config.bannerEnabled){
            AdView mAdView=new AdView(this);
            mAdView.setAdUnitId(config.bannerId);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            ((RelativeLayout) findViewById(R.id.adContainer)).addView(mAdView);
            mAdView.loadAd(new AdRequest.Builder().build());
        }

        // A missing extra leaves its text view empty.
        String songTitle=getIntent().getStringExtra("songTitle");
        String songArtist=getIntent().getStringExtra("songArtist");
        VusikView vusik = (VusikView) findViewById(R.id.vusik);
        TextView txtSongTitle=(TextView)findViewById(R.id.txtSong);
        TextView txtSongArtist=(TextView)findViewById(R.id.txtArtist);
        txtSongTitle.setText(songTitle);
        txtSongArtist.setText(songArtist);
        vusik.start();

    }


}
