/*
 * Runs the pet store screen. It lists species, lets the player pick one, and then grants it free,
 * spends server-side credit, or buys it through the Play in-app billing service. It also accepts
 * typed codes that toggle settings or redeem coupons. The credit and toucan fields are filled from
 * the store server through Retrofit once the Google API client connects, and pick reads them when
 * choosing the price path. Each pet granted by the pick dialog or by a completed billing purchase
 * goes through addPetToNursery. Player-id calls need mGoogleApiClient connected, and billing calls
 * need mService bound; onCreate starts both.
 */
package com.raltezo.n.virtualpets.MobileActivities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.UI.PetRecyclerView;
import com.raltezo.n.virtualpets.Utils.GPG;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.raltezo.n.virtualpets.store.CreditResponse;
import com.raltezo.n.virtualpets.store.CybercrittersAPI1;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.Wearable;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class Store extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    /**
     * Tag shared by every Log call in this activity, so filtering on it shows the whole store
     * flow.
     */
    private static String TAG = "virtualpets:Store";
    private RecyclerView mRecyclerView;
    private SettingsManager sm;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Default server root for the Retrofit client. onCreate replaces it when the stored store URL
     * setting holds anything other than the string "NULL". It is read only when a Retrofit builder
     * runs, so later changes affect nothing already built.
     */
    private String baseUrl = "http://petstore.example/cybercritters/server/";
    /**
     * Balance in the same units passed to decrementCredits: whole price part times 100 plus the
     * second part, so a price of {2, 99} compares as 299. getUserCredits overwrites it, while a
     * redeemed coupon adds to it.
     */
    int credit = 0;
    /**
     * Server-reported flag. pick uses it to decide whether species with price status 2 are free or
     * unavailable. getUserCredits and coupon responses replace it and do not merge it.
     */
    boolean toucan = false;
    /**
     * Retrofit proxy for the store server, created in onCreate. Every server call in this activity
     * goes through it, so it must exist before any dialog or connection callback can fire.
     */
    CybercrittersAPI1 cybercritters;
    /**
     * Billing service proxy. It stays null until onServiceConnected and returns to null after a
     * disconnect. buy, alreadyBought and query call it directly, so they depend on the binding
     * having completed.
     */
    IInAppBillingService mService;

    /**
     * Receives the billing binding started in onCreate. onDestroy uses the resulting non-null
     * mService to decide whether to unbind.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       final IBinder service) {
            // Wraps the raw binder in the AIDL proxy so billing methods can be called as ordinary
            // Java methods.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // Kept in sm for every later settings read and write in this activity, including those
        // made from asynchronous callbacks.
        sm = new SettingsManager(this);
        // The sm_store_url setting, when set, points the store at another server.
        if (!sm.getString(R.string.sm_store_url).equals("NULL"))
            baseUrl = sm.getString(R.string.sm_store_url);
        getSupportActionBar().hide();
        // Gson conversion lets each endpoint's JSON body arrive as a CreditResponse. baseUrl must
        // be final by this point because the builder reads it only once.
        Retrofit client = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        cybercritters = client.create(CybercrittersAPI1.class);
        // The adapter set here is replaced later whenever credits, the toucan flag or the unlocked
        // settings change, so the species list is re-read on each rebuild.
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(PetRecyclerView.getLayoutManager(this));
            mRecyclerView.setAdapter(new PetRecyclerView(this, PetSpecies.getSpeciesList(this), true));
        }



        ((FloatingActionButton)findViewById(R.id.button_code)).show();
        ((FloatingActionButton)findViewById(R.id.button_code)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Tap button code");
                // The entered text is compared exactly and case-sensitively against a fixed set of
                // codes. Any text that matches none of them is sent to the server as a coupon.
                new MaterialDialog.Builder(Store.this)
                        .title(R.string.store_enter_code)
                        .content(R.string.store_enter_code_supported)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(R.string.store_enter_code_hint,R.string.store_enter_code_prefill, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                Log.d(TAG, ""+input);
                                String code = input.toString();
                                // Turns the debug setting on, then writes a cloud snapshot so the
                                // changed setting is saved to the player's cloud save.
                                if(code.equals("SECRET28")) {
                                    new SettingsManager(getApplicationContext()).setBoolean(R.string.sm_debug_secret, true);
                                    Toast.makeText(getApplicationContext(), getString(R.string.debug_msg_enabled), Toast.LENGTH_SHORT).show();
                                    GPG.writeSnapshot(Store.this, mGoogleApiClient, new GPG.CloudSaveListener() {
                                        @Override
                                        public void onTaskComplete() {
                                            Log.d(TAG, "Saved");
                                        }
                                    });
                                } else if(code.equals("SECRET14")) {
                                    // Mirror of the previous branch: it clears the same setting
                                    // and saves a snapshot.
                                    new SettingsManager(getApplicationContext()).setBoolean(R.string.sm_debug_secret, false);
                                    Toast.makeText(getApplicationContext(), getString(R.string.debug_msg_disabled), Toast.LENGTH_SHORT).show();
                                    GPG.writeSnapshot(Store.this, mGoogleApiClient, new GPG.CloudSaveListener() {
                                        @Override
                                        public void onTaskComplete() {
                                            Log.d(TAG, "Saved");
                                        }
                                    });
                                } else if(code.equals("QUERYSKUS")) {
                                    // query starts its own thread and only logs SKU details.
                                    // Exceptions thrown while starting it are printed here and do
                                    // not reach the dialog.
                                    Log.d(TAG, "Query Skus");
                                    try {
                                        query();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if(code.equals("PUPPY")) {
                                    // Records a puppy purchase on the server for the signed-in
                                    // player. getCurrentPlayer reads from the API client, so this
                                    // branch needs a connected client, yet it is not wrapped in
                                    // the isConnected check used for coupons.
                                    cybercritters.purchasePet(Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId(), PetSpecies.PUPPY.getIndex(), true).enqueue(new retrofit.Callback<CreditResponse>() {
                                        @Override
                                        public void onResponse(Response<CreditResponse> response, Retrofit retrofit) {
                                            Log.d(TAG, "You saved the pet on the server in the hackiest way possible");
                                            Log.d(TAG, response.body().getMsg());
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            Toast.makeText(Store.this, "Uh-oh. Send an email to support@petstore.example with error code 1920"+ PetSpecies.PUPPY.getIndex(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else if(code.equals("c13@r")) {
                                    // Resets the toucan flag and the unlocked-pets list, then
                                    // writes a snapshot without a completion listener.
                                    sm.setBoolean(R.string.sm_toucan_unlocked, false);
                                    sm.setString(R.string.sm_unlocked_pets, "");
                                    GPG.writeSnapshot(Store.this, mGoogleApiClient, null);
                                }
                                else {
                                    // Only the coupon path checks the connection first. When the
                                    // client is not connected yet, the player is asked to retry
                                    // instead of sending a request without a player id.
                                    if(mGoogleApiClient.isConnected()) {
                                            cybercritters.addCoupon(Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId(), code).enqueue(new retrofit.Callback<CreditResponse>() {
                                                @Override
                                                public void onResponse(Response<CreditResponse> response, Retrofit retrofit) {
                                                    CreditResponse cr = response.body();
                                                    Toast.makeText(Store.this, cr.getMsg(), Toast.LENGTH_SHORT).show();
                                                    // A coupon adds to the local balance instead of
                                                    // replacing it. For example, 150 plus a coupon worth
                                                    // 100 becomes 250, until the next getUserCredits
                                                    // call overwrites it with the server value.
                                                    credit += cr.getCredits();
                                                    toucan = cr.getToucan();
                                                    // When the coupon unlocks the toucan, the flag is
                                                    // persisted and saved to the cloud. The adapter is
                                                    // then rebuilt so the list reflects the newly stored
                                                    // setting.
                                                    if (toucan) {
                                                        sm.setBoolean(R.string.sm_toucan_unlocked, true);
                                                        GPG.writeSnapshot(Store.this, mGoogleApiClient, null);
                                                        new MaterialDialog.Builder(Store.this)
                                                                .title("You've unlocked Tooky!")
                                                                .content("Thanks for your support! You will now see Tooky as an option in the store. You can select it like any other pet and get an egg.")
                                                                .positiveText(R.string.generic_ok)
                                                                .show();
                                                        mRecyclerView.setAdapter(new PetRecyclerView(Store.this, PetSpecies.getSpeciesList(Store.this), true));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Throwable t) {
                                                    Log.e(TAG, "Something happened");
                                                    Log.e(TAG, t.getMessage());
                                                    Toast.makeText(Store.this, "Something went wrong. Cannot connect to server.", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                    } else {
                                        Toast.makeText(Store.this, "Connecting... Please try again soon.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                        .show();
            }
        });

        // The client is built with this activity as both callbacks, so onConnected triggers the
        // first credit fetch. Wearable and Fitness are added only if available, so their absence
        // cannot block the connection.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                // Request access to the Drive API
                .addApi(Drive.API)
                .addApi(Games.API)
                .addApi(Plus.API)
                .addApiIfAvailable(Wearable.API)
                .addApiIfAvailable(Fitness.HISTORY_API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addScope(Games.SCOPE_GAMES)
                .addScope(Plus.SCOPE_PLUS_LOGIN)

                        // optionally include a listener to be notified of connection and disconnection events
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connecting is asynchronous. Until onConnected runs, the coupon path shows its
        // "Connecting" message and no credit is loaded.
        mGoogleApiClient.connect();

        // The billing service is bound through an explicit package, because newer Android versions
        // reject implicit service intents passed to bindService.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // Assigns the static tracker. pick and addPetToNursery send hits through it, so this must
        // run before the user can tap a card.
        createAnalytics();
    }
    /**
     * Resolves the tapped card to a species, then chooses the dialog's button label and message
     * from ownership, price status and the toucan flag. When the button is pressed, the label text
     * itself is compared with string resources to route the action. Free and repurchase labels
     * grant at once. The unavailable label does nothing. A paid label goes to credit when the
     * balance covers the price, and to in-app billing otherwise.
     */
    public void pick(View card) {
        // The card must contain a TextView tagged "pet" whose text is the species display name
        // that PetSpecies.find resolves.
        String pet = ((TextView) card.findViewWithTag("pet")).getText().toString();
        final PetSpecies ps = PetSpecies.find(this, pet);
        String price = getString(R.string.store_free);
        String content = getString(R.string.store_get);
        boolean previouslyPurchased = false;
        // Seeds the guidebook with the puppy name when the setting is unset, so the puppy then
        // counts as previously owned.
        if(sm.getString(R.string.sm_guidebook).equals("NULL")) {
            sm.setString(R.string.sm_guidebook, getString(R.string.species_puppy));
        }

        if(sm.getString(R.string.sm_unlocked_pets).equals("NULL")) {
            // Seeds the unlocked list with a stored default entry when the setting is unset, so
            // CommaArray always parses a real value.
            sm.setString(R.string.sm_unlocked_pets, "2131230982");
        }

        // Entries are species name resource ids written as strings, as the "" + getSpeciesName()
        // calls show. Membership checks therefore compare ids and not display names.
        final CommaArray unlockedPets = new CommaArray(sm.getString(R.string.sm_unlocked_pets));
        Log.d(TAG, "UnlockedPets "+ unlockedPets);
        // The guidebook test is a substring match on the display name, and the unlocked test
        // matches the id. Either one gives the repurchase label, whatever the species' price
        // status.
        if(sm.getString(R.string.sm_guidebook).contains(pet) || unlockedPets.contains(""+ps.getSpeciesName())) {
            previouslyPurchased = true;
            price = getString(R.string.store_repurchase_price);
        }
        else if(ps.getPriceStatus() == 1) {
            price = String.format(getString(R.string.store_price), ps.getPrice()[0], ps.getPrice()[1]);
            content = getString(R.string.store_purchase);
        }
        else if(ps.getPriceStatus() == 2 && !toucan) {
            price = getString(R.string.store_unavailable);
            content = getString(R.string.store_kickstarter_exclusive);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("API")
                    .setAction("Toucan")
                    .setLabel("Opened dialog")
                    .build());
        }
        else if(ps.getPriceStatus() == 2 && toucan) {
            price = getString(R.string.store_free);
            content = getString(R.string.store_get);
        }
        Log.d(TAG, pet+"->"+previouslyPurchased+", "+price+" & "+content);
        // Final copies let the anonymous button callback read the values decided above.
        final String finalPrice = price;
        final String finalPet = pet;
        new MaterialDialog.Builder(this)
                .title(pet)
                .content(content)
                .positiveText(price)
                .negativeText(R.string.store_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Both the free and repurchase labels grant the pet locally without
                        // contacting the server.
                        if(finalPrice.equals(getString(R.string.store_free)) || finalPrice.equals(getString(R.string.store_repurchase_price))) {
                            {
                                addPetToNursery(finalPet);
                            }
                        } else if(finalPrice.equals(getString(R.string.store_unavailable))) {
                            // Kickstarter-exclusive pets cannot be bought here
                        }
                        else if(credit >= (ps.getPrice()[0] * 100) + ps.getPrice()[1]){ //Check price to be at least this, won't be > this
                            new MaterialDialog.Builder(Store.this)
                                    .content("Use some of your credit to get this pet?")
                                    .title("Purchase")
                                    .positiveText(R.string.generic_yes)
                                    .negativeText(R.string.generic_no)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            // The server deducts the amount. The local credit
                                            // field is not lowered here; it is refreshed only
                                            // through getUserCredits after the follow-up purchase
                                            // record succeeds.
                                            cybercritters.decrementCredits(Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId(), (ps.getPrice()[0] * 100) + ps.getPrice()[1]).enqueue(new retrofit.Callback<CreditResponse>() {
                                                @Override
                                                public void onResponse(Response<CreditResponse> response, Retrofit retrofit) {
                                                    CreditResponse cr = response.body();
                                                    // On success, the species is added to the unlocked
                                                    // list and persisted before it is granted. The
                                                    // purchase is then recorded server-side. The
                                                    // snapshot and the credit refresh wait for that
                                                    // second response.
                                                    if (cr.getSuccess()) {
                                                        unlockedPets.add("" + ps.getSpeciesName());
                                                        Log.d(TAG, cr.getMsg()+"<<");
                                                        sm.setString(R.string.sm_unlocked_pets, unlockedPets.toString());
                                                        Toast.makeText(Store.this, "Thanks for getting this pet!", Toast.LENGTH_SHORT).show();
                                                        tracker.send(new HitBuilders.EventBuilder()
                                                                .setCategory("API")
                                                                .setAction("Purchase with coupon")
                                                                .setLabel(getString(ps.getSpeciesName()))
                                                                .build());
                                                        addPetToNursery(finalPet);
                                                        cybercritters.purchasePet(Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId(), ps.getIndex(), false).enqueue(new retrofit.Callback<CreditResponse>() {
                                                            @Override
                                                            public void onResponse(Response<CreditResponse> response, Retrofit retrofit) {
                                                                Log.d(TAG, "You saved the pet on the server in the hackiest way possible");
                                                                GPG.writeSnapshot(Store.this, mGoogleApiClient, null);
                                                                getUserCredits();
                                                            }

                                                            @Override
                                                            public void onFailure(Throwable t) {
                                                                Toast.makeText(Store.this, "Uh-oh. Send an email to support@petstore.example with error code 1920" + ps.getIndex(), Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    } else {
                                                        // The server's refusal message is shown to the
                                                        // player and also sent as the analytics label.
                                                        Toast.makeText(Store.this, cr.getMsg(), Toast.LENGTH_SHORT).show();
                                                        tracker.send(new HitBuilders.EventBuilder()
                                                                .setCategory("API")
                                                                .setAction("Purchase with coupon")
                                                                .setLabel(cr.getMsg())
                                                                .build());
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Throwable t) {
                                                    // Network or parsing failures land here. The dialog
                                                    // is already closed, so the toast is the only
                                                    // feedback.
                                                    Toast.makeText(Store.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                                                    tracker.send(new HitBuilders.EventBuilder()
                                                            .setCategory("API")
                                                            .setAction("Purchase with coupon")
                                                            .setLabel(t.getMessage())
                                                            .build());
                                                }
                                            });
                                        }
                                    })
                                    .show();
                        } else {
                            // Reached when the species is paid, not owned, and the balance is
                            // below its price.
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("API")
                                    .setAction("Purchase with IAP")
                                    .setLabel("Start flow")
                                    .build());
                            try {
                                // Fish maps to its own SKU, and every other species defaults to
                                // the bird SKU for the ownership check.
                                String sku = "species_bird";
                                if (ps.getSpeciesName()==R.string.species_fish) {
                                    sku = "species_fish";
                                }
                                // When billing already lists the SKU, the pet is granted without a
                                // new purchase. The unlocked list and the server record are
                                // updated only when the id is not yet present, so repeated picks
                                // add no duplicates there.
                                if(alreadyBought(sku)) {
                                    Log.d(TAG, "Already own "+sku);
                                    addPetToNursery(finalPet);
                                    if(!unlockedPets.contains(""+ps.getSpeciesName())) {
                                        unlockedPets.add("" + ps.getSpeciesName());
                                        sm.setString(R.string.sm_unlocked_pets, unlockedPets.toString());
                                        cybercritters.purchasePet(Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId(), ps.getIndex(),true).enqueue(new retrofit.Callback<CreditResponse>() {
                                            @Override
                                            public void onResponse(Response<CreditResponse> response, Retrofit retrofit) {
                                                Log.d(TAG, "You saved the pet on the server in the hackiest way possible");
                                                Log.d(TAG, response.body().getMsg());
                                            }

                                            @Override
                                            public void onFailure(Throwable t) {
                                                Toast.makeText(Store.this, "Uh-oh. Send an email to support@petstore.example with error code 1920"+ ps.getIndex(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } else if(ps.getSpeciesName()==R.string.species_bird) {
                                    // Only bird and fish start a billing flow. The result arrives
                                    // in onActivityResult with request code 1001, and any other
                                    // unowned paid species does nothing here.
                                    buy("species_bird");
                                } else if(ps.getSpeciesName()==R.string.species_fish) {
                                    buy("species_fish");
                                }
                            } catch (RemoteException e) {
                                // Billing failures are only printed; the player sees no message
                                // because the dialog has already closed.
                                e.printStackTrace();
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // Cancel, as well as dismissing, makes the dialog's cancel listener fire
                        // if one is set.
                        dialog.cancel();
                    }
                })
                .show();
    }
    /**
     * Adds the pet through the static overload, then saves a cloud snapshot and records an
     * analytics event. The static tracker must already be created by createAnalytics.
     */
    public void addPetToNursery(String petName) {
        addPetToNursery(this, petName);
        GPG.writeSnapshot(this, mGoogleApiClient, new GPG.CloudSaveListener() {
            @Override
            public void onTaskComplete() {
                Log.d(TAG, "Saved");
            }
        });
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("API")
                .setAction("Add pet to nursery")
                .setLabel(petName)
                .build());
    }
    /**
     * Static so that code holding only a Context can grant a pet. The name is resolved to a
     * species, and its name resource id is appended to the comma-separated nursery setting. The
     * toast is shown before the setting is written.
     */
    public static void addPetToNursery(Context mContext, String petName) {
        PetSpecies p = PetSpecies.find(mContext, petName);
        SettingsManager sm = new SettingsManager(mContext);
        // The nursery list is read fresh on every call, so grants made elsewhere in between are
        // kept.
        CommaArray nursery = new CommaArray(sm.getString(R.string.sm_stasis));
        nursery.add("" + p.getSpeciesName());
        Toast.makeText(mContext, mContext.getString(R.string.stasis_added), Toast.LENGTH_SHORT).show();
        sm.setString(R.string.sm_stasis, nursery.toString());
    }
    /**
     * Pairs closing with an exit animation on every finish path, including the back button.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.do_nothing, R.anim.exit_right);
    }

    /**
     * The player id exists only after connecting, so the first credit fetch starts here instead of
     * in onCreate.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Retrofit client = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        CybercrittersAPI1 api = client.create(CybercrittersAPI1.class);
        Log.d(TAG, "User id is "+ Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId());
        getUserCredits();
    }
    /**
     * Fetches the signed-in player's balance and toucan flag and replaces both fields. It persists
     * the flag, rebuilds the list and updates the balance label. It runs after connecting and
     * after a credit purchase is recorded.
     */
    public void getUserCredits() {
        cybercritters.getUserCredit(Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId()).enqueue(new retrofit.Callback<CreditResponse>() {
            @Override
            public void onResponse(Response<CreditResponse> response, Retrofit retrofit) {
                final CreditResponse cr = response.body();
                // The server value replaces the local balance, which discards any amount added
                // locally by a coupon since the last fetch.
                credit = cr.getCredits();
                toucan = cr.getToucan();
                sm.setBoolean(R.string.sm_toucan_unlocked, toucan);
                Log.d(TAG, "Toucan is "+toucan);
                // The adapter is rebuilt after the toucan setting is stored, so the species list
                // is read with the new value.
                mRecyclerView.setAdapter(new PetRecyclerView(Store.this, PetSpecies.getSpeciesList(Store.this), true));
                ((TextView)findViewById(R.id.my_credits)).setText("My Credits: "+cr.getCredits());
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("API")
                        .setAction("Got credits")
                        .setLabel(cr.getCredits() + ", " + cr.getMsg())
                        .build());
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the fields keep their previous values, so pick keeps deciding with
                // the older credit and toucan state.
                Toast.makeText(Store.this, "Cannot currently connect to the store. Try again later.", Toast.LENGTH_SHORT).show();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("API")
                        .setAction("Got credits")
                        .setLabel("Action failed")
                        .build());
            }
        });
    }
    /**
     * Suspension is not handled. The coupon path checks isConnected on its own before using the
     * client.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Unbinds only when mService is non-null, that is, after onServiceConnected and before any
     * disconnect callback.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }
    /**
     * Queries details for both SKUs on a worker thread, because the billing getSkuDetails call
     * blocks and must stay off the main thread. Billing API version 3 and the "inapp" type are
     * used. Results are only logged.
     */
    public void query() throws JSONException, RemoteException {
        new Thread(new Runnable() {
            public void run() {
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add("species_bird");
                skuList.add("species_fish");
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                try {
                    Bundle skuDetails = mService.getSkuDetails(3,getPackageName(), "inapp",querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    // Response code 0 is the billing API's success value; any other code skips
                    // parsing silently.
                    if(response==0) {
                        ArrayList<String> responseList
                                = skuDetails.getStringArrayList("DETAILS_LIST");

                        // Each entry is a JSON string for one SKU, from which the product id and
                        // the formatted price are read.
                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            Log.d(TAG, object.toString());
                        }
                    }
                } catch (RemoteException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks the billing service for a purchase intent for the SKU and launches it with request code
     * 1001, which onActivityResult matches. The fifth argument is the developer payload, taken
     * from a string resource.
     */
    public void buy(String sku) throws RemoteException, IntentSender.SendIntentException {
        Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                sku, "inapp", getString(R.string.APP_LICENSE_KEY));
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                Integer.valueOf(0));
    }
    /**
     * Lists the user's owned in-app items. The continuation token passed is null, so only the
     * first page is read. Returns true when any owned SKU equals searchSku, and false on a
     * non-zero response code or when nothing matches.
     */
    public boolean alreadyBought(String searchSku) throws RemoteException {
        Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList =
                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            String continuationToken =
                    ownedItems.getString("INAPP_CONTINUATION_TOKEN");

            // The three lists are parallel, so the same index in each refers to the same purchase.
            // Only the SKU list is compared.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);
                if(searchSku.equals(sku)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Handles the billing result for request code 1001. On RESULT_OK it reads the product id, maps
     * it to a species, adds that species to the unlocked list, grants it, and records the purchase
     * on the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            // Read before the result check, so cancelled flows also pass through here but go no
            // further.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    Log.d(TAG, "You have bought the " + sku + ". Excellent choice, adventurer!");
                    // A product id that is neither fish nor bird falls back to the puppy species.
                    PetSpecies ps = PetSpecies.PUPPY;
                    if(sku.equals("species_fish")) {
                        ps = PetSpecies.FISH;
                    } else if(sku.equals("species_bird")) {
                        ps = PetSpecies.BIRD;
                    }
                    // Unlike pick, this path appends without checking membership, so a species
                    // already in the list is added again.
                    CommaArray unlockedPets = new CommaArray(sm.getString(R.string.sm_unlocked_pets));
                    unlockedPets.add(""+ps.getSpeciesName());
                    sm.setString(R.string.sm_unlocked_pets, unlockedPets.toString());
                    addPetToNursery(getString(ps.getSpeciesName()));
                    final PetSpecies finalPs = ps;
                    cybercritters.purchasePet(Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId(), ps.getIndex(),true).enqueue(new retrofit.Callback<CreditResponse>() {
                        @Override
                        public void onResponse(Response<CreditResponse> response, Retrofit retrofit) {
                            Log.d(TAG, "You saved the pet on the server in the hackiest way possible");
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Toast.makeText(Store.this, "Uh-oh. Send an email to support@petstore.example with error code 1920" + finalPs.getIndex(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    Log.d(TAG, "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Static fields shared across instances. Each createAnalytics call replaces them, and static
     * callers elsewhere reach the tracker through this class.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Creates the analytics instance and tracker for this screen, enables exception,
     * advertising-id and automatic activity tracking, and sends an "App opened" event each time
     * this activity is created.
     */
    public void createAnalytics() {
        analytics = GoogleAnalytics.getInstance(this);
        // The value is in seconds, so queued hits are dispatched every 1800 s, which is 30
        // minutes.
        analytics.setLocalDispatchPeriod(1800);

        // Obtain the shared Tracker instance.
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("Store");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("onCreate")
                .setLabel("App opened")
                .build());
    }

}
