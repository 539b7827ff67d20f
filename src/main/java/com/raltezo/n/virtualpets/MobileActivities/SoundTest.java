/*
 * Shows the game's sound clips in a grid next to two checkboxes for the sound and music settings,
 * and tapping a row plays that clip through a single MediaPlayer field. The checkboxes are filled
 * from SettingsManager in onCreate and write back on every click. A GoogleApiClient connects in
 * the background and is handed to the settings manager once connected. finish then pushes the
 * settings and writes a cloud snapshot through GPG. stopMusic runs before each new clip and in
 * onStop, so the previous player is released before another starts.
 */
package com.raltezo.n.virtualpets.MobileActivities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltezo.n.virtualpets.Enums.GameAudio;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.UI.RecyclerItemClickListener;
import com.raltezo.n.virtualpets.Utils.GPG;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class SoundTest extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private String TAG = "virtualpets:SoundTest";
    SettingsManager sm;
    GoogleApiClient mGoogleApiClient;
    /**
     * Holds the clip now playing, or the last one created; a tap replaces it only after stopMusic
     * has released the old one.
     */
    MediaPlayer bgm;
    RecyclerView audio;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_test);
        sm = new SettingsManager(this);
        // The boxes are set from stored settings before the click listeners are attached, so they
        // start from saved values and the listeners only write on user clicks.
        setCheckboxes();
        findViewById(R.id.enable_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the box's new checked state on each click, so the stored flag follows the
                // box.
                sm.setBoolean(R.string.sm_enable_sound, ((CheckBox) v).isChecked());
            }
        });
        findViewById(R.id.enable_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sm.setBoolean(R.string.sm_enable_music, ((CheckBox) v).isChecked());
            }
        });
        // refreshRecycler does nothing while audio is null, so it has to run after this lookup to
        // fill the list.
        audio = (RecyclerView) findViewById(R.id.sound_list);
        refreshRecycler();
        // Drive, Games and Plus are required; Wearable and Fitness history are added only where
        // available; this activity receives the connection callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addApi(Games.API)
                .addApi(Plus.API)
                .addApiIfAvailable(Wearable.API)
                .addApiIfAvailable(Fitness.HISTORY_API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addScope(Games.SCOPE_GAMES)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        mGoogleApiClient.connect();
    }

    public void onStop() {
        super.onStop();
        // Stopping and releasing the player here keeps a clip from playing on after the screen is
        // left.
        stopMusic();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The settings manager is given the client only once it has connected.
        sm.setSyncableSettingsManager(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void finish() {
        super.finish();
        // Stored settings are pushed, then a snapshot is written with a listener that does
        // nothing, so the screen closes without waiting for the save.
        sm.pushData();
        GPG.writeSnapshot(getApplicationContext(), mGoogleApiClient, new GPG.CloudSaveListener() {
            @Override
            public void onTaskComplete() {

            }
        });
        // Uses the exit-right slide in place of the default closing animation.
        overridePendingTransition(R.anim.do_nothing, R.anim.exit_right);
    }

    public void setCheckboxes() {
        ((CheckBox) findViewById(R.id.enable_sound)).setChecked(sm.getBoolean(R.string.sm_enable_sound));
        ((CheckBox) findViewById(R.id.enable_music)).setChecked(sm.getBoolean(R.string.sm_enable_music));
    }

    public void refreshRecycler() {
        if (audio != null) {
            // The column count depends on screen width; see getLayoutManager.
            audio.setLayoutManager(AudioRecyclerView.getLayoutManager(this));
            audio.addOnItemTouchListener(
                    new RecyclerItemClickListener(getApplication(), audio, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Log.d(TAG, "Click");
                            // The position indexes GameAudio.sounds(), the same list the adapter
                            // is built from, so a tapped row maps to its own clip.
                            GameAudio myAudio = GameAudio.sounds().get(position);
                            // The previous player is released first, so one clip plays at a time.
                            stopMusic();
                            playMusic(myAudio.getResource());
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));
            audio.setAdapter(new AudioRecyclerView(this, GameAudio.sounds()));
        }
    }

    public void playMusic(int resource) {
        // A fresh player is made for each clip and started at once, without looping.
        bgm = MediaPlayer.create(this, resource);
        bgm.start();
    }

    public void stopMusic() {
        // Stop happens only while the player is playing or looping. A clip that has already ended
        // is released as well.
        if (!(bgm==null)) {
            try {
                if (bgm.isPlaying() || bgm.isLooping()) {
                    bgm.stop();
                }
                bgm.release();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Hmmm");
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapter that shows each GameAudio as a row with an icon and a title; it only displays rows,
     * and the activity's touch listener handles clicks.
     */
    public static class AudioRecyclerView extends RecyclerView.Adapter<AudioRecyclerView.ViewHolder> {
        private String TAG="CardAdapter";
        private List<GameAudio> dataSet;
        private Context mContext;
        private LayoutInflater mInflator;

        public AudioRecyclerView(Context c, List<GameAudio> dataSet) {
            super();
            this.mContext = c;
            this.dataSet = dataSet;
            mInflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout convertView = (LinearLayout) mInflator.inflate(R.layout.item_audio, parent, false);
            return convertView != null ? new ViewHolder(convertView, viewType) : null;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            View convertView = holder.itemView;
            GameAudio audio = dataSet.get(position);

            ImageView iv = (ImageView) convertView.findViewById(R.id.audio_icon);
            // Music entries get the heart icon, and all other clips the chart icon.
            if (audio.isMusic()) {
                iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.heart));
            } else {
                iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chart));
            }
            TextView tv = (TextView) convertView.findViewById(R.id.audio_title);
            tv.setText(audio.getTitle());
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty instead of throwing.
            return dataSet == null ? 0 : dataSet.size();
        }

        @Override
        public int getItemViewType(int pos) {
            // Every row shares one view type, so each holder is built with type 0.
            return 0;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mTextView;
            public int type = 0;
            public ViewHolder(LinearLayout v, int type) {
                super(v);
                mTextView = v;
                this.type = type;
            }
        }
        /**
         * Example: 1080 px at density 3 is 360dp, and floor(0.9) is 0, giving one column; a
         * 1280dp-wide screen gives floor(3.2) = 3, so four columns.
         */
        public static GridLayoutManager getLayoutManager(Context mContext) {
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            // One column per 400dp of screen width, plus one
            GridLayoutManager gridLayoutManager = new GridLayoutManager(
                    mContext,
                    (int) (1 + Math.floor(dpWidth / 400)));
            return gridLayoutManager;
        }
    }
}
