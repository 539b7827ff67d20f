/*
 * Runs a shell game in which a carrot is hidden under one of three rocks, the rocks are shuffled,
 * and the player picks where it ended up. onCreate builds the Google API client and the sound
 * pool, onResume connects, and onConnected starts play with two main-looper handler loops: one
 * redraws the view and one shuffles the rocks until a countdown runs out and a dialog asks for the
 * pick. A right pick adds points and starts a new round, a wrong one costs a strike, and at zero
 * strikes the game is recorded on the pet, synced, and its score sent to a leaderboard service.
 * The counters are shared between these callbacks, and isPlaying stops both loops.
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
import android.widget.Toast;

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
import java.util.List;

public class CarrotFind extends AppCompatActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener{
	private static final String TAG = "virtualpets:carrot";

	CarrotFindView cfv;
	ConnectionUtils.NodeManager nm;
	MediaPlayer bgm;
	SettingsManager sm;

	/**
	 * The counters are one-element arrays so the anonymous handler and dialog callbacks can change
	 * them; play starts at 0 points, a 500 ms shuffle interval, level 1 and three strikes.
	 */
	final int[] points ={0};
	final int[] speed = {500};
	final int[] level = {1};
	final int[] strikes = {3};
	/**
	 * Gates both handler loops: once it is false, neither loop schedules another message.
	 */
	boolean isPlaying;
	/**
	 * Rock index 0 to 2 set by resetCarrot; in this class it is only logged beside the player's
	 * choice.
	 */
	final int[] position={0};
	final int[] carrotsFound = {0};
	GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carrot_find);
		this.cfv = (CarrotFindView) this.findViewById(R.id.game);

		// The callbacks go to this activity, so a successful connect is what starts a round
		// through onConnected; Wearable and Fitness are added only when available.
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
		// The sound pool singleton is loaded with the three effects; an exception while loading is
		// printed and play carries on.
		SoundPoolManager.CreateInstance();
		List<Integer> sounds = new ArrayList<Integer>();
		sounds.add(R.raw.whack2);
		sounds.add(R.raw.fall_death2);
		sounds.add(R.raw.chime);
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
	}

	public void onResume() {
		super.onResume();
		// The game starts only after this connect succeeds and onConnected runs.
		mGoogleApiClient.connect();
		this.updateUI();
	}

	public void onConnected(Bundle bundle) {
		this.isPlaying = true;
		this.getSupportActionBar().hide();
		Toast.makeText(this, "Find the carrot!", Toast.LENGTH_SHORT).show();
		resetCarrot();
		// Shuffle count: 10000/500 = 20 at the starting speed, and the loop shuffles while the
		// count is 0 or more, so 21 shuffles run before the question.
		final int[] timer ={10000/speed[0]};
		playMusic();
		// Redraws the view every 33 ms, about 30 frames a second, until isPlaying turns false.
		final Handler redrawHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				cfv.invalidate();
				if (isPlaying)
					sendEmptyMessageDelayed(0, 33);//This is animation update time
			}
		};
		redrawHandler.sendEmptyMessageDelayed(0, 33);//This is animation update time
		// Switches the view from placing the rocks to animating them toward their goals.
		this.cfv.newRound();

		final Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				if (timer[0] >= 0) {
					timer[0]--;
					Log.d(TAG, timer[0] + " timers left");
					cfv.randomize();
					if (isPlaying)
						sendEmptyMessageDelayed(0, speed[0]);
				} else {
					cfv.finishPositions();
					// Set to 50 while the dialog is open; a right answer resets it to 10000/speed,
					// while the strike path keeps 50, so the round after a strike shuffles 51
					// times.
					timer[0] = 50;
					stopMusic();
					new MaterialDialog.Builder(CarrotFind.this)
							.title("Where's the carrot?")
							.items("Leftmost", "Center", "Rightmost")
							.itemsCallback(new MaterialDialog.ListCallback() {
								@Override
								public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
									// isAt compares the chosen column with the carrot's drawn x.
									if(cfv.isAt(i)) {
										Log.d(TAG, "Yes " + i + "=" + position[0]);
										carrotsFound[0]++;
										Toast.makeText(CarrotFind.this, "YEAH", Toast.LENGTH_SHORT).show();
										resetCarrot();
										cfv.newRound();
										// The next shuffle waits three intervals, 1500 ms at 500
										// ms.
										sendEmptyMessageDelayed(0, speed[0] * 3);
										timer[0] = 10000 / speed[0];
										playMusic();
										points[0] += 20;
										// Level is points/100 rounded up: 20 or 100 points give
										// level 1 and 120 gives level 2, so five right answers per
										// level.
										level[0] = (int) Math.ceil(((float) points[0]) / 100);
										updateUI();
										// 500 × 0.85^level, e.g. 361 at level 2, is passed to the
										// view; speed[0] itself keeps its value.
										cfv.setSpeed((int) (500 * Math.pow(.85, level[0])));
										if (sm.getBoolean(R.string.sm_enable_sound)) {
											SoundPoolManager.getInstance().playSound(R.raw.chime);
										}
									} else {
										Log.d(TAG, "No "+i+"!="+position[0]);
										Toast.makeText(CarrotFind.this, "Wrong! That's a strike!", Toast.LENGTH_SHORT).show();
										strikes[0]--;
										updateUI();
										if (sm.getBoolean(R.string.sm_enable_sound)) {
											SoundPoolManager.getInstance().playSound(R.raw.fall_death2);
										}
										// At zero strikes, no further message is sent to this
										// handler, so the shuffle loop ends here.
										if(strikes[0]==0) {
											stopMusic();
											// The pet records a played game, and the settings are
											// then synced through the Google client and pushed.
											Pet myPet = new Pet(sm);
											myPet.playGame();
											sm.setSyncableSettingsManager(mGoogleApiClient);
											sm.pushData();
											//GPG: Leaderboards
											Intent intent = new Intent(CarrotFind.this, GPGService.class);
											// The score goes as a decimal string, and the action
											// extra carries the leaderboard-id key constant.
											intent.putExtra(GPGService.EXTRA_SCORE, ""+ points[0]);
											intent.putExtra(GPGService.EXTRA_ACTION, GPGService.EXTRA_LEADERBOARD_ID);
											intent.putExtra(GPGService.EXTRA_LEADERBOARD_ID, getString(R.string.gpg_leaderboard_carrot));
											startService(intent);
											isPlaying = false;
											// With autoDismiss off, each button handles dismissal
											// itself, so Leaderboard leaves the dialog open behind
											// the leaderboard screen.
											new MaterialDialog.Builder(CarrotFind.this)
													.title("Game Over")
													.content(String.format(getString(R.string.g_carrot_mobile_end), myPet.getName(), carrotsFound[0]))
													.positiveText("Play Again")
													.negativeText("Quit")
													.neutralText("Leaderboard")
													.autoDismiss(false)
													.callback(new MaterialDialog.ButtonCallback() {
														@Override
														public void onPositive(MaterialDialog dialog) {
															super.onPositive(dialog);
															dialog.dismiss();
															// Play Again launches a new activity in place of
															// this one, so the counters start from their
															// initial values there.
															Intent i = new Intent(getApplicationContext(), CarrotFind.class);
															startActivity(i);
															finish();
														}

														@Override
														public void onNegative(MaterialDialog dialog) {
															super.onNegative(dialog);
															dialog.dismiss();
															finish();
														}

														@Override
														public void onNeutral(MaterialDialog dialog) {
															super.onNeutral(dialog);
															GPG.launchLeaderboardsIntent(CarrotFind.this,
																	mGoogleApiClient,
																	getString(R.string.gpg_leaderboard_carrot));
														}
													})
													.show();
										} else {
											// After a strike the same carrot-reset and delayed
											// restart run as after a right answer, but points,
											// level and the countdown stay unchanged.
											resetCarrot();
											cfv.newRound();
											sendEmptyMessageDelayed(0, speed[0]*3);
											playMusic();
										}
									}
								}
							})
							.show();
				}
			}
		};
		// The first shuffle message is sent at once, with no delay.
		h.sendEmptyMessage(0);
	}

	public void onConnectionSuspended(int i) {

	}

	public void onConnectionFailed(ConnectionResult connectionResult) {
		// On failure onConnected never runs, so no round starts; the error code is only logged.
		Log.d(TAG, "Error loading: "+connectionResult.getErrorCode());
	}

	public void onStop() {
		super.onStop();
		// Halts both handler loops and the music while the screen is hidden. Disconnecting lets
		// the next onResume connect again, so onConnected starts a new round.
		isPlaying = false;
		stopMusic();
		mGoogleApiClient.disconnect();
	}
	public void updateUI() {

		((TextView) findViewById(R.id.points)).setText(points[0]+" PTS");
		((TextView) findViewById(R.id.level)).setText("LEVEL "+level[0]);
		((TextView) findViewById(R.id.strikes)).setText("STRIKES ");
		// One bar per remaining strike, e.g. 3 strikes show "STRIKES | | | ".
		for(int i=0;i<strikes[0];i++) {
			((TextView) findViewById(R.id.strikes)).setText(((TextView) findViewById(R.id.strikes)).getText()+"| ");
		}
	}
	/**
	 * A new player is created on each call, at 20% volume, and only when the music setting is on.
	 */
	public void playMusic() {
		if(sm.getBoolean(R.string.sm_enable_music)) {
			bgm = MediaPlayer.create(this, R.raw.david_levy_summer_in_toonland);
			bgm.setVolume(.2f, .2f);
			bgm.start();
		}
	}
	public void stopMusic() {
		if(bgm!=null) {
			try{
				// A player that is playing or looping gets stopped, and every player released; an
				// IllegalStateException from one already released is logged instead of thrown.
				if(bgm.isPlaying() || bgm.isLooping()){
					bgm.stop();
				}
				bgm.release();
			}catch(IllegalStateException e){
				Log.e(TAG, "Hmmm");
				e.printStackTrace();
			}
		}
	}
	public void resetCarrot() {
		// Math.random() is below 1, so the floor is 0, 1 or 2; the clamp holds the index at 2 at
		// most.
		position[0] = (int) Math.floor(Math.random() * 3);
		if(position[0]>=3) position[0]=2;
		// The view is told which rock hides the carrot and restarts its drop from the top.
		cfv.linkCarrot(position[0]);
		Log.d(TAG, "Link to carrot "+position[0]);
	}

}
