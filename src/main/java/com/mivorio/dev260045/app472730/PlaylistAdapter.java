/*
 * Feeds a list widget from a Playlist: getCount and getItem read through the current playlist and
 * treat a null one as empty. getView fills a recycled or newly inflated row from getItem.
 * setPlaylist swaps the source and tells observers so the list redraws.
 */
package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a station's list: one per AudioItem of its Playlist, from the station's
 * audio_list_row layout (android:id/text1 the title, android:id/text2 the description).
 */
public final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int layoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.layoutResId = layoutResId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Without this notification the list would keep the old count and rows until something
        // else refreshed it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the playlist changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the row to the list itself.
        View row = convertView != null ? convertView : inflater.inflate(layoutResId, parent, false);
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item != null ? item.getTitle() : "");
        ((TextView) row.findViewById(android.R.id.text2)).setText(item != null ? item.getDescription() : "");
        return row;
    }
}
