/*
 * Lists the eggs stored in the nursery setting as cards and works in one of two modes, chosen by
 * an intent extra. In picking mode, confirming a card hatches that species as a new Egg, removes
 * its nursery entry, pushes settings and writes a cloud snapshot. The screen closes only once that
 * save completes. Otherwise a long press offers to donate the egg, which removes it from the
 * nursery and writes a snapshot, but only while the GoogleApiClient is connected. A loading dialog
 * stays up until the client connects or fails, and on connect the nursery size drives an
 * achievement and an empty-nursery prompt.
 */
package com.raltezo.n.virtualpets.MobileActivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.Objects.Egg;
import com.raltezo.n.virtualpets.Objects.PetCard;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.UI.PetRecyclerView;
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

import java.util.ArrayList;
import java.util.Iterator;

public class Stasis extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private static String TAG = "virtualpets:stasis";
    /**
     * True only when the starting intent carries the select-new-pet extra set to true; it decides
     * whether pick or contextPick acts.
     */
    private boolean IS_PICKING = false;
    GoogleApiClient mGoogleApiClient;
    private RecyclerView mRecyclerView;
    private MaterialDialog md;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stasis);

        Intent i = getIntent();
        // A missing intent or a missing extra leaves picking mode off.
        if (i != null && i.hasExtra(getString(R.string.intent_select_new_pet))) {
            IS_PICKING = i.getBooleanExtra(
                    getString(R.string.intent_select_new_pet),
                    false);
        }
        if (IS_PICKING) {
            setTitle(getString(R.string.nursery_title_alt));
        } else {
            // Outside picking mode the only action is the long-press donate dialog, so the user is
            // told about it.
            Toast.makeText(this, "Long click on an egg to view options", Toast.LENGTH_SHORT).show();
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        refreshRecycler();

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
        // This loading dialog is dismissed in onConnected, or in onConnectionFailed.
        md = new MaterialDialog.Builder(this)
                .title("Loading")
                .show();
        getSupportActionBar().hide();
    }

    /**
     * Acts only in picking mode; the card view must contain a TextView tagged "pet".
     */
    public void pick(View card) {
        if (IS_PICKING) {
            // Takes the first space-separated word of the card text as the species name; card text
            // "Cat egg" gives "Cat".
            String pet = ((TextView) card.findViewWithTag("pet")).getText().toString().split(" ")[0];
            Log.d(TAG, "Picking " + pet);
            new MaterialDialog.Builder(this)
                    .title(String.format(getString(R.string.stasis_egg), pet))
                    .content(getString(R.string.stasis_select))
                    .positiveText(R.string.stasis_confirm)
                    .negativeText(R.string.stasis_cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            SettingsManager sm = new SettingsManager(getApplicationContext());
                            // The species is looked up by the name taken from the card, and the
                            // new egg is initialized and written before the nursery entry is
                            // removed.
                            Egg e = new Egg(PetSpecies.find(getApplication(), pet), sm);
                            e.initialize();
                            e.write(true);
                            //Remove from nursery
                            CommaArray nursery = new CommaArray(sm.getString(R.string.sm_stasis));
                            Log.d(TAG, nursery.toString());
                            // Removes the entry that the picked card was made from, in whatever
                            // form it is stored.
                            nursery.remove(nursery.get(mRecyclerView.getChildAdapterPosition(card)));
                            // Writing the shortened list back is what keeps the picked egg from
                            // showing again.
                            sm.setString(R.string.sm_stasis, nursery.toString());
                            Log.d(TAG, nursery.toString());
                            // exit closes the screen only after the cloud save finishes.
                            exit();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * Acts only outside picking mode, and is reached from the long-press listener set up in
     * refreshRecycler.
     */
    public void contextPick(View card) {
        if (!IS_PICKING) {
            final String pet = ((TextView) card.findViewWithTag("pet")).getText().toString().split(" ")[0];
            // Digit-only nursery entries are read as resource ids (see refreshRecycler), so the
            // species id as a decimal string is what is passed to remove.
            final int petInt = PetSpecies.find(this, pet).getSpeciesName();
            Log.d(TAG, "Picking " + pet);
            new MaterialDialog.Builder(this)
                    .title("Donate egg?")
                    .content("Give this egg to another family?")
                    .positiveText(R.string.generic_yes)
                    .negativeText(R.string.generic_no)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Donating needs a connected client because the change is also saved
                            // to the cloud snapshot; otherwise nothing changes and the user is
                            // asked to retry.
                            if (mGoogleApiClient.isConnected()) {
                                SettingsManager sm = new SettingsManager(getApplicationContext());
                                CommaArray nursery = new CommaArray(sm.getString(R.string.sm_stasis));
                                nursery.remove(""+petInt);
                                sm.setString(R.string.sm_stasis, nursery.toString());
                                // The list is rebuilt from the updated setting, so the donated
                                // card disappears at once.
                                refreshRecycler();
                                // No listener is passed, so nothing waits for the save.
                                GPG.writeSnapshot(getApplicationContext(), mGoogleApiClient, null);
                            } else {
                                Toast.makeText(Stasis.this, "Please wait a few seconds and try again", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }).show();
        }
    }
    @Override
    public void finish() {
        super.finish();
        Log.d(TAG, "Okay");
        // Uses the exit-right slide in place of the default closing animation.
        overridePendingTransition(R.anim.do_nothing, R.anim.exit_right);
    }
    public void exit() {
        // A fresh settings manager is bound to the client and its data pushed; finish runs only in
        // the save callback, so the screen stays open until the snapshot write reports done.
        SettingsManager sm = new SettingsManager(getApplicationContext());
        sm.setSyncableSettingsManager(mGoogleApiClient);
        sm.pushData();
        GPG.writeSnapshot(getApplicationContext(), mGoogleApiClient, new GPG.CloudSaveListener() {
            @Override
            public void onTaskComplete() {
                Log.d(TAG, "8D");
                finish();

            }
        });
    }

    /**
     * Builds one card per nursery entry in the nursery's iteration order, which is also the
     * position order pick uses to remove an entry.
     */
    public void refreshRecycler() {
        if (mRecyclerView != null) {
            ArrayList<PetCard> pets = new ArrayList<>();
            SettingsManager sm = new SettingsManager(this);
            CommaArray nursery = new CommaArray(sm.getString(R.string.sm_stasis));
            Log.d(TAG, nursery.toString());
            Iterator<String> i = nursery.getIterator();
            while (i.hasNext()) {
                String p = i.next();
                Log.d(TAG, p);
                // Digit-only entries are string resource ids and are resolved to their text,
                // entries containing the egg-steps setting key are shown as rabbit, and any other
                // entry is shown as stored.
                if (p.matches("\\d+")) {
                    p = getString(Integer.parseInt(p));
                } else if (p.contains(getString(R.string.sm_pet_egg_steps_curr))) {
                    p = getString(R.string.species_rabbit);
                }
                // Each label is placed into the stasis_egg format string.
                PetCard pc = new PetCard(String.format(getString(R.string.stasis_egg), p));
                pets.add(pc);
            }
            mRecyclerView.setLayoutManager(PetRecyclerView.getLayoutManager(this));
            // The item listener is added once, on the first refresh, before any adapter is set.
            if (mRecyclerView.getAdapter() == null)
                mRecyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(getApplication(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Log.d(TAG, "Click");
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                            Log.d(TAG, "Long click");
                            // A long press opens the donate dialog only outside picking mode.
                            if (!IS_PICKING) {
                                contextPick(view);
                            }
                        }
                    }));
            // A new adapter replaces the old one on every refresh.
            mRecyclerView.setAdapter(new PetRecyclerView(this, pets));
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // The loading dialog closes as soon as the client connects.
        md.dismiss();
        SettingsManager sm = new SettingsManager(this);
        CommaArray nursery = new CommaArray(sm.getString(R.string.sm_stasis));
        // More than 24 entries, that is 25 or more eggs, unlocks the hoarder achievement on every
        // connect.
        if (nursery.size() > 24) {
            Games.Achievements.unlock(mGoogleApiClient, getString(R.string.gpg_achievement_hoarder));
        }
        // An empty nursery offers a trip to the Store screen, and this screen stays open behind
        // it.
        if (nursery.size() <= 0) {
            new MaterialDialog.Builder(this)
                    .title("You have no eggs!")
                    .content("Before you can get a pet, you will need to obtain and hatch an egg. You can get eggs at the store.")
                    .positiveText("Go To Store")
                    .negativeText("Cancel")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            Intent storeIntent = new Intent(Stasis.this, Store.class);
                            startActivity(storeIntent);
                        }
                    }).show();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection also closes the dialog; the list stays usable, but donating is
        // refused because the client is not connected.
        md.dismiss();
    }
}
