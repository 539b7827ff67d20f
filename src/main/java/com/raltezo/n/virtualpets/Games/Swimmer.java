/*
 * Runs the swimmer game activity. The play field is a SwimmerView, and this class drives it with a
 * 33 ms main-thread redraw tick, a time-based score and a collision listener that ends the round.
 * onCreate builds the API client and sound pool, and onResume connects. onConnected starts the
 * game, the music, the clock and the tick loop. The score is elapsed tenths of a second, and it
 * also sets the view's speed. The first collision while playing records play, syncs settings,
 * submits the score and shows a dialog.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selratix.entity.ISoundPoolLoaded;
import com.selratix.utils.SoundPoolManager;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Services.GPGService;
import com.raltezo.n.virtualpets.Utils.ConnectionUtils;
import com.raltezo.n.virtualpets.Utils.GPG;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Swimmer extends AppCompatActivity
		implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	MediaPlayer bgm;
	private static final String TAG = "virtualpets:swimmer";
	boolean isPlaying;
	final int[] points = {0};
	final int[] speed = {500};
	final int[] level = {1};
	SwimmerView gameview;
	SettingsManager sm;
	ConnectionUtils.NodeManager nm;
	GoogleApiClient mGoogleApiClient;
	/**
	 * Start time in epoch milliseconds, set in onConnected; the score is measured from it.
	 */
	long milliseconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swimmy);
		gameview = (SwimmerView) findViewById(R.id.game);
		gameview.invalidate();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Drive.API)
				.addApi(Games.API)
				.addApi(Plus.API)
				.addApiIfAvailable(Wearable.API)
				.addApiIfAvailable(Fitness.HISTORY_API)
				.addScope(Drive.SCOPE_FILE)
				.addScope(Games.SCOPE_GAMES)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		getSupportActionBar().hide();
		sm = new SettingsManager(this);
		SoundPoolManager.CreateInstance();
		List<Integer> sounds = new ArrayList<Integer>();
		sounds.add(R.raw.whack2);
		sounds.add(R.raw.fall_death2);
		SoundPoolManager.getInstance().setSounds(sounds);
		try {
			SoundPoolManager.getInstance().InitializeSoundPool(this, new ISoundPoolLoaded() {
				@Override
				public void onSuccess() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoundPoolManager.getInstance().setPlaySound(true);

		// A tap here only plays the whack sound, and only when sound is enabled.
		gameview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Tap");
				if (sm.getBoolean(R.string.sm_enable_sound))
					SoundPoolManager.getInstance().playSound(R.raw.whack2);
			}
		});
    }
	@Override
	public void onResume() {
		super.onResume();

		mGoogleApiClient.connect();
		// Until onConnected sets isPlaying, updateUI leaves the score untouched.
		updateUI();
	}
	@Override public void onConnected(Bundle bundle) {
		isPlaying = true;
		getSupportActionBar().hide();
		gameview.startGame();
		Log.d(TAG, "Game started");
		playMusic();
		milliseconds = new Date().getTime();
		// Each tick redraws the view. While isPlaying holds, it schedules the next tick 33 ms
		// later, about 30 frames a second, and refreshes the score. Once isPlaying is false, the
		// loop ends after one more redraw.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				gameview.invalidate();
				if (isPlaying) {
					sendEmptyMessageDelayed(0, 33);
					updateUI();
				}
			}
		};
		h.sendEmptyMessageDelayed(0, 33);
		// Only a collision while isPlaying ends the round. Any collision leaves isPlaying false,
		// which stops the tick loop and freezes the score.
		gameview.setCl(new SwimmerView.CollisionListener() {

			@Override
			public void onCollisionOccurred() {
				//Game over
				if (isPlaying) {
					if (sm.getBoolean(R.string.sm_enable_sound))
						SoundPoolManager.getInstance().playSound(R.raw.fall_death2);
					stopMusic();
					Pet myPet = new Pet(sm);
					myPet.playGame();
					sm.setSyncableSettingsManager(mGoogleApiClient);
					sm.pushData();

					Intent i = new Intent(Swimmer.this, GPGService.class);
					// The score goes to GPGService as a string, along with the swimmer leaderboard
					// id from resources.
					i.putExtra(GPGService.EXTRA_SCORE, "" + points[0]);
					i.putExtra(GPGService.EXTRA_ACTION, GPGService.EXTRA_LEADERBOARD_ID);
					i.putExtra(GPGService.EXTRA_LEADERBOARD_ID,
							getString(R.string.gpg_leaderboard_swimmer));
					startService(i);

					new MaterialDialog.Builder(Swimmer.this)
							.title("Game Over")
							.content(String.format(getString(R.string.g_flappy_end),
									myPet.getName(), points[0]))
							.positiveText("Play Again")
							.negativeText("Quit")
							.neutralText("Leaderboard")
							.autoDismiss(false)
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									super.onPositive(dialog);
									dialog.dismiss();
									Intent i = new Intent(getApplicationContext(),
											Swimmer.class);
									// Starts a new Swimmer activity in place of this one.
									startActivity(i);
									finish();
								}

								@Override
								public void onNegative(MaterialDialog dialog) {
									super.onNegative(dialog);
									dialog.dismiss();
									Swimmer.this.finish();
								}

								@Override
								public void onNeutral(MaterialDialog dialog) {
									super.onNeutral(dialog);
									GPG.launchLeaderboardsIntent(Swimmer.this,
											mGoogleApiClient,
											getString(R.string.gpg_leaderboard_swimmer));
								}
							})
							.show();
				}
				isPlaying = false;
			}
		});

	}
	@Override public void onConnectionSuspended(int i) { }

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "Error loading: " + connectionResult.getErrorCode());
	}
	@Override
	public void onStop() {
		super.onStop();
		// Clearing isPlaying lets the pending tick run once more without rescheduling.
		isPlaying = false;
		stopMusic();
		// The next onResume connects again, so onConnected starts a new round.
		mGoogleApiClient.disconnect();
	}
	public void updateUI() {
		if (isPlaying) {
			// Elapsed ms is divided by 100, so 12.5 s of play gives 125 points. points[0]/150 is
			// integer division before Math.ceil, so the speed rises by 2 every 150 points (15 s);
			// for example, 320 points give 12 + 2*2 = 16.
			points[0] = (int)((new Date().getTime()-milliseconds)/100);
			gameview.setSpeed(12+2*Math.ceil(points[0]/150));
			((TextView) findViewById(R.id.points)).setText(points[0] + " PTS");
		}
	}
	public void playMusic() {
		// A player left from an earlier connection is stopped and released first.
		stopMusic();
		if (sm.getBoolean(R.string.sm_enable_music)) {
			bgm = MediaPlayer.create(this, R.raw.david_levy_summer_in_toonland);
			bgm.setVolume(0.2f,0.2f);
			bgm.start();
		}
	}
	/**
	 * The null check covers music being disabled and a player already released. A finished track
	 * is released too.
	 */
	public void stopMusic() {
		if (bgm != null) {
			try {
				if (bgm.isPlaying() || bgm.isLooping()) {
					bgm.stop();
				}
				bgm.release();
				bgm = null;
			} catch (IllegalStateException e) {
				Log.e(TAG, "Hmmm");
				e.printStackTrace();
			}
		}
	}
}
