/*
 * Shows a list of Audio records as rows, each with a title, playback controls and a popup menu.
 * onCreateViewHolder inflates a row and binds its views through ButterKnife. onBindViewHolder asks
 * the IFileController whether the file at the record's Path is available, and that answer decides
 * between local playback and a disabled state. When the file is present, an AudioPlayerWife is
 * built for it and given the row's play, pause, seek bar and time views. The delete and annotation
 * menu items send the record's Id to listeners passed to the constructor, and either listener may
 * be null.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IFileController;
import com.zalmerel.distributor.persistence.domain.Audio;
import com.zalmerel.distributor.view.impl.IOnclick;
import com.zalmerel.distributor.view.widget.AudioPlayerWife;

import java.io.File;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioRecordHolder> {


    /**
     * Backing data, read by index on each bind and for the item count. It is public, so callers
     * can reach it directly.
     */
    public List<Audio> list;
    private Context context;
    private Boolean edition;
    private IOnclick addOrEditDescriptionListener;
    private IOnclick deleteAudioListener;
    private IOnclick downloadAudioTrackListener;
    private IFileController iFileController;

    public AudioAdapter(Context context, List<Audio> list, Boolean edition, IOnclick addOrEditDescriptionListener, IOnclick deleteAudioListener, IOnclick downloadAudioTrackListener, IFileController iFileController) {
        this.list = list;
        this.context = context;
        this.edition = edition;
        this.addOrEditDescriptionListener = addOrEditDescriptionListener;
        this.deleteAudioListener = deleteAudioListener;
        this.downloadAudioTrackListener = downloadAudioTrackListener;
        this.iFileController = iFileController;
    }

    @Override
    public void onBindViewHolder(AudioRecordHolder holder, final int position) {


        final Audio iAudio = list.get(position);

        // An empty Description falls back to a 1-based label, so position 0 shows "Audio #1".
        // isEmpty is called on Description, so it must not be null.
        holder.txtTitleAudioRecord.setText(iAudio.Description.isEmpty() ? "Audio #" + String.valueOf(position+1) : iAudio.Description);

        // A new player is created each time a row with an available file is bound, and it replaces
        // whatever player the holder had before.
        if (iFileController.isAudioTrackAvailable(iAudio.Path)) {
            holder.mAudioLocal = true;
            holder.mMediaSeekBar.setEnabled(true);
            holder.mUri = Uri.fromFile(new File(iAudio.Path));

            holder.player = new AudioPlayerWife(this.context, holder.mUri);
            // The setters return the player, which lets all five views be attached in one chain.
            holder.player.setPlayView(holder.mPlayMedia)
                    .setPauseView(holder.mPauseMedia)
                    .setSeekBar(holder.mMediaSeekBar)
                    .setRuntimeView(holder.mRunTime)
                    .setTotalTimeView(holder.mTotalTime);

            holder.player.addOnCompletionListener(new AudioPlayerWife.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            holder.player.addOnPlayClickListener(new AudioPlayerWife.OnPlayClickListener(){
                @Override
                public void onClick(View view) {
                }
            });

            holder.player.addOnPauseClickListener(new AudioPlayerWife.OnPauseClickListener(){
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            // The seek bar is disabled so the user cannot scrub a track that is not on the device.
            // The menu button is made visible and txtOtherMessage gets the same 1-based label.
            holder.mAudioLocal = false;
            holder.txtOtherMessage.setText("Audio #" + String.valueOf(position+1));
            holder.btnMenuContextual.setVisibility(View.VISIBLE);
            holder.mMediaSeekBar.setEnabled(false);
        }

        // The listener is set on every bind, in both branches. The lambda captures iAudio, so menu
        // actions act on the record bound at this position.
        holder.btnMenuContextual.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(context, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.audio_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.item_delete) {
                        onDeleteAudio(iAudio.Id);
                        return true;
                    } else if (id == R.id.item_annotation){
                        onAddOrEditAudioDescription(iAudio.Id);
                        return true;
                    }
                    return onMenuItemClick(item);
                }
            });
            popup.show();
        });
    }

    /**
     * Passes the record's Id to the description listener. Nothing happens when no listener was
     * given.
     */
    final void onAddOrEditAudioDescription(String id) {
        if (addOrEditDescriptionListener != null) {
            addOrEditDescriptionListener.onClick(id);
        }
    }

    /**
     * Passes the record's Id to the delete listener. Nothing happens when no listener was given.
     */
    final void onDeleteAudio(String id) {
        if (deleteAudioListener != null) {
            deleteAudioListener.onClick(id);
        }
    }

    /**
     * Inflates with attachToRoot false, so the RecyclerView adds the row itself while the parent's
     * layout params still apply.
     */
    @Override
    public AudioRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_audio_track, parent, false);
        AudioRecordHolder tvh = new AudioRecordHolder(itemView);
        return tvh;
    }

    /**
     * Ids equal positions, so an id identifies a slot in the list, not an Audio record.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position reports its own view type, so a recycled holder is only reused for the row at
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class AudioRecordHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txtTitleAudioRecord)
        TextView txtTitleAudioRecord;

        @BindView(R.id.play)
        View mPlayMedia;
        @BindView(R.id.pause)
        View mPauseMedia;
        @BindView(R.id.media_seekbar)
        SeekBar mMediaSeekBar;
        @BindView(R.id.run_time)
        TextView mRunTime;
        @BindView(R.id.total_time)
        TextView mTotalTime;

        @BindView(R.id.btnMenuContextual)
        RelativeLayout btnMenuContextual;

        @BindView(R.id.txtOtherMessage)
        TextView txtOtherMessage;

        /**
         * True when the file was found at bind time. Both branches of onBindViewHolder set it.
         */
        boolean mAudioLocal;
        Uri mUri = null;
        AudioPlayerWife player;

        public AudioRecordHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the @BindView fields from itemView. Those fields are null
            // until it returns.
            ButterKnife.bind(this, itemView);
        }
    }
}
