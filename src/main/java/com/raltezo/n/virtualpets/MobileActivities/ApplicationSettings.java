/*
 * A settings screen that hosts the preference fragment and keeps a Google API client for Drive,
 * Games and Plus. Once the client connects it is handed to the settings manager. Closing the
 * screen pushes settings and writes a cloud snapshot. The nested fragment loads the preference XML
 * and fills in the version summary with a hidden tap sequence that unlocks a sound test. It also
 * sets up a credits dialog and a sign-out entry backed by its own Games client, and offers helpers
 * to bind text summaries and enabled state to stored values.
 */
package com.raltezo.n.virtualpets.MobileActivities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.prefs.MaterialEditTextPreference;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.GPG;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.Wearable;
import com.jenzz.materialpreference.Preference;

import java.util.Arrays;
import java.util.List;

public class ApplicationSettings extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * These are preference type codes for bindSummary. EDIT_TEXT_PREF opens a separate input
     * dialog, EDIT_TEXT hooks the edit-text preference's change event, and LIST_PREF matches no
     * case, so nothing is bound for it.
     */
    public static final int EDIT_TEXT_PREF = 21;
    public static final int EDIT_TEXT = 2;
    public static final int LIST_PREF = 3;
    GoogleApiClient mGoogleApiClient;
    SettingsManager sm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_settings);
        findViewById(R.id.pref_fragment).setBackgroundColor(getResources().getColor(android.R.color.background_light));
        // Wearable and fitness history are added only when available on the device. Connecting is
        // asynchronous, and results arrive through this activity's callbacks.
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
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
        // sm must exist before onConnected runs, because that callback hands the client to it.
        sm = new SettingsManager(this);
        getSupportActionBar().hide();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Gives the settings manager the connected client for syncing.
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
        // super.finish only schedules the close, so the work after it still runs. Settings are
        // pushed first, then a snapshot is written through the activity's client with an empty
        // completion callback.
        super.finish();
        sm.pushData();
        GPG.writeSnapshot(getApplicationContext(), mGoogleApiClient, new GPG.CloudSaveListener() {
            @Override
            public void onTaskComplete() {

            }
        });
        // Replaces the default closing transition with the two given animation resources.
        overridePendingTransition(R.anim.do_nothing, R.anim.exit_right);
    }

    /**
     * The client held here is separate from the activity's. It is used for sign-out and the sound
     * test achievement, and is disconnected in onDestroy.
     */
    public static class SettingsFragment extends PreferenceFragment {
        GoogleApiClient gapi;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs);
            // A failed package lookup is only printed and setup carries on; the about entry then
            // gets no summary and no tap listener.
            try {
                bindAbout(R.string.pref_key_about);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The same key names both the preference and its stored flag, so the sound test entry
            // is enabled only once the about-tap unlock has stored true.
            enablePreference(R.string.sm_enabled_sound_test, R.string.sm_enabled_sound_test);
            Preference soundTest = (Preference) findPreference(getString(R.string.sm_enabled_sound_test));
            soundTest.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    Intent i = new Intent(getActivity(), SoundTest.class);
                    ActivityOptionsCompat aoc = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.enter_left, R.anim.do_nothing);
                    launchActivity(i, aoc);
                    return true;
                }
            });
            Preference p = (Preference) findPreference(getString(R.string.pref_key_credits));
            p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    // Each backer name is followed by a newline, so three names give three lines
                    // plus a trailing blank before the attributions.
                    List<String> patrons = Arrays.asList(getResources().getStringArray(R.array.credit_backers));
                    String out = "";
                    for(String p: patrons) {
                        out += p + "\n";
                    }
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.credits_title)
                            .content("Developed by Sam Porter with graphics by Pixelhand\n\n"+getString(R.string.credits)+"\n"+out+
                                    "\n\nLight - Summer in Toontown by Jordan Reed (jordanreed.example) \nLicensed under Creative Commons: By Attribution 3.0\nhttp://creativecommons.org/licenses/by/3.0/" +
                                    "\n\nSFX by SoundMaker42 on Freesound.org"
                                    )
                            .show();
                    // Returning false leaves the click to the default preference handling after
                    // the dialog opens.
                    return false;
                }
            });
            Preference gpg = (Preference) findPreference(getString(R.string.pref_key_logout));
            // No connection callbacks are registered, so the click handlers check isConnected at
            // the moment of the click instead of waiting.
            gapi = new GoogleApiClient.Builder(getActivity())
                    .addApi(Games.API)
                    .addApi(Plus.API)
                    .addScope(Games.SCOPE_GAMES)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                    .build();
            gapi.connect();
            gpg.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    // Without a connected client the click does nothing.
                    if(gapi!=null && gapi.isConnected())
                        Games.signOut(gapi);
                    return false;
                }
            });
        }

        public void bindSummary(final int preference_key, int preference_type) {
            // Each call makes its own SettingsManager, which the listeners capture and write
            // through on later changes.
            final SettingsManager sm = new SettingsManager(getActivity());
            switch (preference_type) {
                case EDIT_TEXT: {
                    final MaterialEditTextPreference materialPreference = (MaterialEditTextPreference) findPreference(getString(preference_key));
                    materialPreference.setSummary(sm.getString(preference_key));
                    materialPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
                            // The value is stored through the settings manager and the summary is
                            // re-read from it. Returning false tells the preference not to persist
                            // the value itself.
                            sm.setString(preference_key, (String) newValue);
                            materialPreference.setSummary(sm.getString(preference_key));
                            Log.d("weather:AppSettings", "New value " + newValue);
                            return false;
                        }
                    });
                    break;
                }
                case EDIT_TEXT_PREF: {
                    final Preference p = (Preference) findPreference(getString(preference_key));
                    p.setSummary(sm.getString(preference_key));
                    p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(android.preference.Preference preference) {
                            // The input dialog is prefilled with the currently stored value;
                            // onInput stores the entered text and refreshes the summary.
                            new MaterialDialog.Builder(getActivity())
                                    .title(p.getTitle())
                                    .content("")
                                    .inputType(InputType.TYPE_CLASS_TEXT)
                                    .input("", sm.getString(preference_key), new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            sm.setString(preference_key, input.toString());
                                            p.setSummary(sm.getString(preference_key));
                                            Log.d("weather:AppSettings", "New value " + input);
                                        }
                                    })
                                    .show();
                            return false;
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Enables the preference named by onlyIf exactly when the boolean stored under prefId is
         * true. Both arguments are string resource ids.
         */
        public void enablePreference(int onlyIf, int prefId) {
            SettingsManager sm = new SettingsManager(getActivity());
            Preference lp = (Preference) findPreference(getString(onlyIf));
            lp.setEnabled(sm.getBoolean(prefId));
        }

        public void bindAbout(int resource_string) throws PackageManager.NameNotFoundException {
            Preference p = (Preference) findPreference(getString(resource_string));
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The summary shows two lines, for example Version 1.2 then Build 12.
            String v = "Version " + pInfo.versionName;
            String b = "Build " + pInfo.versionCode;
            p.setSummary(v + "\n" + b);
            final SettingsManager sm = new SettingsManager(getActivity());
            // A one-element array lets the anonymous listener increment the count, which lasts as
            // long as this listener.
            final int[] taps = {0};
            // This is read once when the listener is bound. It stays false through the unlocking
            // taps until onCreate binds a new listener with the stored value.
            final boolean developerEnabled = sm.getBoolean(R.string.sm_enabled_sound_test);
            p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    // Taps 1 to 3 show nothing. Taps 4 to 7 count down 8 minus taps, so tap 4
                    // shows 4 steps and tap 7 shows 1. Tap 8 unlocks.
                    taps[0]++;
                    if (taps[0] > 7 && !developerEnabled) {
                        Toast.makeText(getActivity(), "Sound test activated", Toast.LENGTH_SHORT).show();
                        // Only unlock when signed in; waiting here would block the UI thread
                        if (gapi.isConnected()) {
                            Games.Achievements.unlock(gapi, getString(R.string.gpg_achievement_sound_test));
                        }
                        sm.setBoolean(R.string.sm_enabled_sound_test, true);
                        // Re-runs the whole fragment setup so the sound test entry is re-enabled
                        // and this listener is rebound with the new flag; the old client is
                        // disconnected first, as the setup builds and connects a new one.
                        gapi.disconnect();
                        onCreate(null);
                    } else if (taps[0] > 3 && !developerEnabled) {
                        Toast.makeText(getActivity(), "You are " + (8 - taps[0]) + " steps away from SECRET", Toast.LENGTH_SHORT).show();
                    } else if(developerEnabled) {
                        Toast.makeText(getActivity(), "Sound test already enabled", Toast.LENGTH_SHORT).show();
                        if (gapi.isConnected()) {
                            Games.Achievements.unlock(gapi, getString(R.string.gpg_achievement_sound_test));
                        }
                    }
                    return false;
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases only the fragment's own client; the activity disconnects nothing here.
            gapi.disconnect();
        }

        public void launchActivity(Intent myIntent, ActivityOptionsCompat options) {
            // The custom animation options are passed only from API 16, where startActivity
            // accepts an options bundle; older versions start the activity without them.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                startActivity(myIntent, options.toBundle());
            } else {
                startActivity(myIntent);
            }
        }

    }
}
