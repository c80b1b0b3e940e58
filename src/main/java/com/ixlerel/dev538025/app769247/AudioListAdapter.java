/*
 * Binds a Playlist to RecyclerView rows: onBindViewHolder fills each TrackHolder from the track at
 * its position and marks the current one bold and activated, while the holder passes taps to the
 * ItemClickListener and builds the row's context menu. That menu is filled first by the
 * ContextMenuListener, then gains actions whose group id names the action and whose item id is the
 * row position, so whoever handles the choice recovers both from the chosen item. setPlaylist
 * swaps the list and rebinds every row.
 */
package com.ixlerel.dev538025.app769247;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a playlist: each shows its track's title and description, the current track
 * stands out, a tap goes to the click listener and a long press opens the track's menu.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.TrackHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Fills a row's context menu; the adapter then adds the playback and download actions, each
     * with the action as its group id and the row's position as its item id.
     */
    public interface ContextMenuListener {
        void onCreateContextMenu(ContextMenu menu, int position);
    }

    /**
     * Group ids of the adapter's context actions; a handler tells the actions apart only by these,
     * so they must differ from each other and from any group the ContextMenuListener uses.
     */
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_PLAY_IN_CACHE_MODE = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_RESET_POSITION = 18;
    private static final int GROUP_DELETE_CACHE = 19;

    private final LayoutInflater inflater;
    private final ItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    private final int rowLayoutRes;
    private Playlist playlist;

    public AudioListAdapter(Context context, ItemClickListener clickListener,
                            ContextMenuListener menuListener, Playlist playlist, int rowLayoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The track of a row, or null when there is no such row. */
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public int getItemCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackHolder(inflater.inflate(rowLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int position) {
        AudioItem item = getItem(position);
        // The playlist isn't null-checked here: rows are bound only while getItemCount is above
        // zero, and that needs a playlist.
        boolean current = playlist.isCurrentIndex(position);
        holder.title.setText(item.title);
        // Both styles are set on every bind because holders are recycled; a row that once showed
        // the current track would otherwise stay bold.
        holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.description.setText(item.description);
        // The activated state lets drawables that react to it mark the current row as well.
        holder.itemView.setActivated(current);
    }

    final class TrackHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;

        TrackHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.title);
            description = (TextView) row.findViewById(R.id.description);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is the row's position at tap time and can be NO_POSITION (-1)
            // while the list is being rebuilt; the listener receives it unchanged.
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
            // The listener's entries are added before the adapter's own, and it is called even
            // when no track is then found for the position.
            int position = getAdapterPosition();
            menuListener.onCreateContextMenu(menu, position);
            AudioItem item = getItem(position);
            if (item == null) {
                return;
            }
            // Play is offered for every track; pause, stop and reset only for the current track
            // while its playback isn't stopped.
            menu.add(GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
            if (playlist.isCurrentIndex(position) && playlist.playbackState != AudioService.PlaybackState.Stopped) {
                menu.add(GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                menu.add(GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                menu.add(GROUP_RESET_POSITION, position, 0, R.string.audio_context_menu_reset_position);
            }
            // Only tracks that can be cached get the download, cancel, offline-play and delete
            // actions, and they get all five whatever the track's cache state is.
            if (item.isCacheable() && !item.source.isLiveStream()) {
                menu.add(GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                menu.add(GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                menu.add(GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                menu.add(GROUP_PLAY_IN_CACHE_MODE, position, 0, R.string.audio_context_menu_play_offline);
                menu.add(GROUP_DELETE_CACHE, position, 0, R.string.audio_context_menu_delete_download);
            }
        }
    }
}
