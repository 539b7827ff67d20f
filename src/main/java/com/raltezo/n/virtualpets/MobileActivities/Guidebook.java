/*
 * A guide screen that lists pet species in a recycler view. Tapping an entry opens a dialog of
 * care tips for that species, worked out from the guidebook progress string kept by the settings
 * manager. That string is seeded on first open so at least one species has data.
 */
package com.raltezo.n.virtualpets.MobileActivities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.UI.PetRecyclerView;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

public class Guidebook extends AppCompatActivity {
    private static String TAG = "virtualpets:Guidebook";
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidebook);
        SettingsManager sm = new SettingsManager(this);
        // Stored values of "NULL" or with one character or fewer are replaced by the puppy species
        // string.
        if(sm.getString(R.string.sm_guidebook).equals("NULL") || sm.getString(R.string.sm_guidebook).length() <= 1) {
            Log.d(TAG, "Replacing guidebook data");
            sm.setString(R.string.sm_guidebook, getString(R.string.species_puppy));
        }
        Log.d(TAG, sm.getString(R.string.sm_guidebook));
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        if(mRecyclerView != null) {
            mRecyclerView.setLayoutManager(PetRecyclerView.getLayoutManager(this));
            mRecyclerView.setAdapter(new PetRecyclerView(this, PetSpecies.getSpeciesList(this)));
        }
        getSupportActionBar().hide();
    }

    public void pick(View v) {
        // The tapped view must contain a TextView tagged "pet", whose text names the species to
        // look up.
        String pet = ((TextView)v.findViewWithTag("pet")).getText().toString();
        PetSpecies ps = PetSpecies.find(this, pet);
        SettingsManager sm = new SettingsManager(this);
        // Tips depend on the stored guidebook string, which is re-read on each pick so recent
        // changes show.
        String tips = ps.getTips(this, new CommaArray(sm.getString(R.string.sm_guidebook)));
        new MaterialDialog.Builder(this)
                .title(String.format(getString(R.string.guidebook_raising_a), pet))
                .content(tips)
                .show();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default closing transition with the two given animation resources.
        overridePendingTransition(R.anim.do_nothing, R.anim.exit_right);
    }
}
