/*
 * RecyclerView adapter over a list of Track that inflates one item_song row per entry and fills
 * its title and artist text views. The list is kept by reference, so the count and contents follow
 * the caller's list, but the caller must notify the adapter before a change shows on screen.
 */
package com.Talsavio.musiksoz;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * A row per track, with its title and artist.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    private final List<Track> list;
    private final Context context;

    public SongAdapter(List<Track> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so its layout params apply.
        return new SongViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        holder.title.setText(this.list.get(position).getTitle());
        holder.artist.setText(this.list.get(position).getArtist());
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list on each call, so it is never cached.
        return this.list.size();
    }

    /**
     * Looks up the two TextViews once when the row is created, so binding only sets their text.
     */
    static class SongViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;

        SongViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.txtSong);
            this.artist = (TextView) itemView.findViewById(R.id.txtArtist);
        }
    }
}
