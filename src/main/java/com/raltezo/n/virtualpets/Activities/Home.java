/*
 * Runs the main watch screen of a virtual pet. Once the watch layout stub inflates, drawScreen
 * reads stored settings into either an Egg or a Pet. It then wires taps on the lamp, happiness,
 * health, notification and idle image to dialogs that change that state, redraw the screen and
 * push the settings. A Google API client carries the Wearable and Fitness history APIs; on
 * connect, onConnected reads today's step total on a worker thread, stores it on the egg or pet
 * and posts a bar refresh to the main thread. Until a stored config flag is true, a setup view is
 * shown instead, and a left swipe on the stub opens a menu.
 */
package com.raltezo.n.virtualpets.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Games.CarrotFind;
import com.raltezo.n.virtualpets.Games.Flappy;
import com.raltezo.n.virtualpets.Games.MoleWhack;
import com.raltezo.n.virtualpets.Objects.Egg;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.Objects.SuperNumber;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.ConnectionUtils;
import com.raltezo.n.virtualpets.Utils.IonStatic;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.wearable.Wearable;
import com.koushikdutta.ion.Ion;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives connection callbacks from whichever client gapi holds, so onConnected runs after each
 * connect started by onResume or drawScreen.
 */
public class Home extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used both as the node manager's path in onConnected and as the path of the "config"
     * broadcast from the setup screen.
     */
    public static final String CONFIGURATION_PATH = "/start-config";
    /**
     * Two builders feed this field. onResume builds a Wearable-only client when it is null, and
     * drawScreen replaces it with a client from clientBuilder that also has Fitness history.
     * onResume connects it and onPause disconnects it.
     */
    private GoogleApiClient gapi;
    private GestureDetectorCompat mDetector;
    private Activity homeActivity;
    private         Egg myEgg;
    private Pet myPet;
    /**
     * Kept unbuilt so that every drawScreen call can build a fresh client from the same API set.
     */
    private         GoogleApiClient.Builder clientBuilder;
    /**
     * Set only by drawScreen once the stored config flag is true; onConnected reads it to choose
     * between reading steps and only attaching a node listener.
     */
    private         boolean CONFIGURED = false;
    private TextView mTextView;
    /**
     * Replaced by the inflated stub in drawScreen; the pet views are looked up through it because
     * they live in the layout it inflates.
     */
    public WatchViewStub stub = null;
    /**
     * Recreated on each drawScreen call; onConnected, refreshBars and the click handlers all use
     * whichever instance is current at the time they run.
     */
    private SettingsManager sm;
    /**
     * Created in onConnected with the connected client; the setup button's click handler relies on
     * it being set by then.
     */
    private     ConnectionUtils.NodeManager nodeManager;
    /**
     * Read from the same string resource that onConnected passes to the node manager.
     */
    private String MOBILE_CAPABILITY;
    private static final String TAG = "virtualpets::Home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViewById can return the stub.
        setContentView(R.layout.activity_home);
        homeActivity = this;
        stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // drawScreen runs only after the stub has inflated its layout, because every view it looks
        // up exists only from then on.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                drawScreen(stub);
            }
        });



        MOBILE_CAPABILITY = getString(R.string.CAPABILITY_MOBILE);
        // Only prepared here; drawScreen builds and connects it. addApiIfAvailable leaves out an
        // API the device lacks instead of failing the whole connection.
        clientBuilder = new GoogleApiClient.Builder(this)
                .addApiIfAvailable(Wearable.API)
                .addApiIfAvailable(Fitness.HISTORY_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);

        // Every callback returns false and only onFling logs its velocities; the left-swipe menu
        // is driven by the stub's touch listener set in onResume.
        GestureDetector.OnGestureListener ogl = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.d(TAG, "Fling " + velocityX + " " + velocityY);
                return false;
            }
        };
        mDetector = new GestureDetectorCompat(this, ogl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // The detector sees each event first; the return value still comes from the default
        // Activity handling.
        this.mDetector.onTouchEvent(event);
        Log.d(TAG, "Touch Event " + event.toString());
        return super.onTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "" + gapi);
        // A client is built here only when none exists; after drawScreen has run, the client it
        // built, with Fitness, is the one reconnected on resume.
        if(gapi == null) {
            Log.d(TAG, "Create gapi");
            gapi = new GoogleApiClient.Builder(this)
                    .addApiIfAvailable(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        Log.d(TAG, "Start GAPI connection");
        // Paired with the disconnect in onPause; a successful connection lands in onConnected.
        gapi.connect();

        // A one-element array lets the anonymous listeners below change the flag. Because
        // ACTION_MOVE fires many times during one swipe, the flag keeps a single swipe from
        // opening several menus.
        final boolean[] watchMenuOpen = {false};
        // Set again on each resume, so each resume installs a new listener with its own fresh
        // flag.
        stub.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "Touch! " + event.toString());
                if(event.getAction()==MotionEvent.ACTION_MOVE) {
                    try {
                        // Sample 0 is the oldest position held in this move event's history and is
                        // the reference for the leftward check below.
                        float x = event.getHistoricalX(0);
                        // More than two historical samples are needed so indices 1 and 2 exist.
                        // Each later sample must be more than 5 px left of sample 0; with x = 100,
                        // samples 94 and 90 pass but 98 does not.
                        if(event.getHistorySize()>2) {
                            Log.d(TAG, event.getHistoricalX(0) + " " + event.getHistoricalX(1) + " " + event.getHistoricalX(2));
                            // A swipe to the left opens the overflow menu
                            if(event.getHistoricalX(1)<x-5&&event.getHistoricalX(2)<x-5&&!watchMenuOpen[0]) {
                                Log.d(TAG, "Moving left");
                                watchMenuOpen[0] =true;
                                // getPackageInfo declares a checked exception, which the
                                // surrounding catch covers.
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                final String version = "Version " + pInfo.versionName;
                                final String build = "Build " + pInfo.versionCode;
                                new MaterialDialog.Builder(Home.this)
                                        .title("More...")
                                        .items(new String[]{"Settings", "Credits", version})
                                        .dismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Clearing the flag on dismiss lets the next swipe
                                                // open the menu again.
                                                watchMenuOpen[0] =false;
                                            }
                                        })
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                                switch (i) {
                                                    case 0:
                                                        Intent intent = new Intent(Home.this, WearPreferences.class);
                                                        startActivity(intent);
                                                        break;
                                                    case 1:
                                                        // Each backer name is followed by a newline and
                                                        // appended after the credits text; an empty array
                                                        // adds nothing.
                                                        List<String> patrons = Arrays.asList(getResources().getStringArray(R.array.credit_backers));
                                                        String out = "";
                                                        for(String p:patrons)
                                                            out += (p+"\n");
                                                        (new MaterialDialog.Builder(Home.this))
                                                                .title(R.string.credits_title)
                                                                .content("Developed by Alex Doe with graphics by Sam Roe\n\n" +
                                                                        getString(R.string.credits) + "\n" +
                                                                        out)
                                                                .show();
                                                        // The flag is cleared here as well as in the dismiss
                                                        // listener.
                                                        watchMenuOpen[0] =false;
                                                        break;
                                                    // Tapping the version row shows the build code,
                                                    // which the list itself does not display.
                                                    case 2:
                                                        Toast.makeText(Home.this, build, Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }
                    } catch (Exception e) {}
                }
                // Every event on the stub is consumed, so the stub's own touch handling never runs
                // and the move events of a swipe keep arriving here.
                return true;
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        // Disconnects whichever client gapi holds now, which may be the one drawScreen built after
        // onResume connected the earlier one.
        gapi.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "You are connected");
        // A new node manager is made on every connect so that it holds the client that is
        // connected now.
        nodeManager = new ConnectionUtils.NodeManager(gapi, getString(R.string.CAPABILITY_MOBILE), Home.CONFIGURATION_PATH);
        // Binds the settings manager to the connected client so that later pushData calls have a
        // client to sync through.
        sm.setSyncableSettingsManager(gapi);
        if(CONFIGURED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a new thread because await blocks for up to 30 seconds, which would
                    // otherwise stall the main thread.
                    PendingResult<DailyTotalResult> result = Fitness.HistoryApi.readDailyTotal(gapi,
                            DataType.TYPE_STEP_COUNT_DELTA);
                    DailyTotalResult totalResult = result.await(30, TimeUnit.SECONDS);
                    // A timeout or failed read gives a non-success status and falls to the else
                    // branch, which stores zero steps.
                    if (totalResult.getStatus().isSuccess()) {
                        DataSet totalSet = totalResult.getTotal();
                        // An empty data set means no steps were recorded today, giving 0;
                        // otherwise the step field of the first data point is the daily total.
                        long total = totalSet.isEmpty()
                                ? 0
                                : totalSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                        // An existing egg receives the total as its current steps and an existing
                        // pet receives it as its steps. When no pet exists, nothing is stored.
                        if (sm.getBoolean(R.string.sm_pet_exists) && sm.getBoolean(R.string.sm_pet_isegg)) {
                            myEgg.setCurrentSteps(Math.round(total));
                        } else if (sm.getBoolean(R.string.sm_pet_exists)) {
                            myPet.setSteps(Math.round(total));
                        }
                        Log.d(TAG, "You've walked " + Math.round(total) + " steps today");
                    } else {
                        if (sm.getBoolean(R.string.sm_pet_exists) && sm.getBoolean(R.string.sm_pet_isegg)) {
                            myEgg.setCurrentSteps(0);
                        } else if (sm.getBoolean(R.string.sm_pet_exists)) {
                            myPet.setSteps(0);
                        }
                        Log.d(TAG, "Step counter failure");
                    }
                    // The handler is bound to the main looper, so refreshBars and pushData run on
                    // the UI thread after the step count has been stored.
                    Handler uithread = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message inputMessage) {
                            refreshBars();
                            sm.pushData();
                        }
                    };
                    // The message content is ignored; sending it only triggers handleMessage on
                    // the main thread.
                    uithread.sendEmptyMessage(0);
                }
            }).start();
            // These run at once on the main thread with the values held before the step read; the
            // posted message repeats them once the new total is stored.
            refreshBars();
            sm.pushData();
        } else {
            Log.d(TAG, "Not configured, please do that first");
            // While unconfigured, the node manager only gets a listener whose callbacks are both
            // empty.
            nodeManager.setNodeListener(new ConnectionUtils.NodeListener() {
                @Override
                public void onNodeFound() {
                }

                @Override
                public void onFirstNodeFound() {

                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended: " + i);

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed: " + connectionResult);
        Log.d(TAG, "Error " + connectionResult.getErrorCode() + ", Contents " + connectionResult.describeContents());
        Log.d(TAG, connectionResult.hasResolution() + " is solvable?");

    }

    /**
     * Inverts happiness onto a 0 to 40 scale: 100 minus happiness, divided by 2.5 and rounded. For
     * example, happiness 70 gives 30 / 2.5 = 12, happiness 100 gives 0 and happiness 0 gives 40.
     * The result is passed through SuperNumber.setWithinRange with bounds 0 and 40.
     */
    public double happinessHeight() {
        double happiness = SuperNumber.setWithinRange(0,
                Math.round((100-myPet.getHappiness())/2.5),
                40);
        Log.d(TAG, "Pet happiness: " + myPet.getHappiness());
        Log.d(TAG, "Happiness height: " + happiness);
        return happiness;
    }
    /**
     * Same mapping as happinessHeight, applied to health: health 45 gives 55 / 2.5 = 22 and health
     * 100 gives 0.
     */
    public double healthHeight() {
        double health = SuperNumber.setWithinRange(0,
                Math.round((100-myPet.getHealth())/2.5),
                40);
        Log.d(TAG, "Pet health: " + myPet.getHealth());
        Log.d(TAG, "Health height: " + health);
        return health;
    }

    /**
     * Does nothing while myPet is null, as on the egg screen. The bars are shown and resized only
     * when the lamp setting is on and are hidden otherwise.
     */
    public void refreshBars() {
        if(myPet!=null) {
            if (sm.getBoolean(R.string.sm_lamp)) {
                stub.findViewById(R.id.pet_graphs).setVisibility(View.VISIBLE);
                AbsoluteLayout.LayoutParams happy_param = ((AbsoluteLayout.LayoutParams) findViewById(R.id.happiness_meter).getLayoutParams());
                // The happiness height is in dp and is converted to pixels for the layout; 12 dp
                // at a density of 2.0 gives 24 px, and the int cast drops any fraction.
                final float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)happinessHeight(), getResources().getDisplayMetrics());
                happy_param.height = (int) pixels;
                (stub.findViewById(R.id.happiness_meter)).setLayoutParams(happy_param);
                AbsoluteLayout.LayoutParams health_param = ((AbsoluteLayout.LayoutParams) findViewById(R.id.health_meter).getLayoutParams());
                // The health meter gets the same dp-to-pixel conversion, so both bars share one
                // scale.
                health_param.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)healthHeight(), getResources().getDisplayMetrics());
                (stub.findViewById(R.id.health_meter)).setLayoutParams(health_param);
            } else {
                stub.findViewById(R.id.pet_graphs).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds the whole screen from stored settings. Feed, clean and the idle-tap timer call it
     * again, and each call makes a new SettingsManager and a new connected client in place of the
     * last one.
     */
    public void drawScreen(final WatchViewStub stub) {
        // Stored so that refreshBars and later redraws find views in the current stub.
        this.stub = stub;
        // A fresh settings manager is made so the screen reflects what is stored now, including
        // changes pushed by the click handlers.
        sm = new SettingsManager(getApplicationContext());
        Log.d(TAG, "Inflated layout");
        Log.d(TAG, "" + sm.getBoolean(getString(R.string.sm_config), false));
        // Replaces whatever client gapi held, disconnected, with one that includes the Fitness
        // history API.
        if (gapi != null)
            gapi.disconnect();
        gapi = clientBuilder.build();
        gapi.connect();

        // The graph area follows the lamp setting here; refreshBars applies the same rule again
        // for a pet.
        if (sm.getBoolean(R.string.sm_lamp)) {
            stub.findViewById(R.id.pet_graphs).setVisibility(View.VISIBLE);
        } else {
            stub.findViewById(R.id.pet_graphs).setVisibility(View.INVISIBLE);
        }
        // When the config flag is absent or false, the whole content view is replaced with the
        // setup layout, so none of the pet views below are drawn.
        if(sm.getBoolean(getString(R.string.sm_config), false) == false) {
            Log.d(TAG, "Configure first on draw");
            setContentView(R.layout.setup_mobile);
            IonStatic.inject((ImageView)findViewById(R.id.pup), "android.resource://com.raltezo.n.virtualpets/drawable/pup_happy");
            findViewById(R.id.launch_mobile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Tapped to send 'config'");
                    // The node query's callback is empty; the broadcast that follows sends
                    // "config" on the configuration path, and finish then closes the activity.
                    nodeManager.getNodes(new ConnectionUtils.NodeManager.getNodesListener() {
                        @Override
                        public void onResults(Collection<String> results) {
                        }
                    });
                    nodeManager.broadcast("config", CONFIGURATION_PATH);
                    finish();
                }
            });
        } else {
            // Marks the screen as configured so that the next onConnected reads the step count.
            CONFIGURED = true;
            final ImageView notification = (ImageView) stub.findViewById(R.id.notification);
            // The notification icon starts hidden; only the conditions checked below make it
            // visible again.
            notification.setVisibility(View.GONE);
            // The lamp icon is drawn at full opacity when the lamp is on and at half opacity when
            // it is off.
            stub.findViewById(R.id.lamp).setAlpha((sm.getBoolean(R.string.sm_lamp)) ? 1.0f : 0.5f);
            // Egg branch: a stored pet that is still an egg shows its species, steps and hours of
            // incubation.
            if (sm.getBoolean(R.string.sm_pet_exists) && sm.getBoolean(R.string.sm_pet_isegg)) {
                myEgg = new Egg(sm);
                ((TextView) stub.findViewById(R.id.pet_name)).setText(String.format(getString(R.string.stasis_egg), myEgg.getSpecies()));
                ((TextView) stub.findViewById(R.id.pet_age)).setText(String.format(getString(R.string.egg_steps), myEgg.getCurrentSteps()));
                ((TextView) stub.findViewById(R.id.pet_sex)).setText(String.format(getString(R.string.egg_hours), myEgg.getHoursIncubating()));
                Log.d(TAG, "Egg can hatch? " + myEgg.canHatch());
                stub.findViewById(R.id.idle_animation).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(Home.this)
                                .title("Egg")
                                .content(getString(myEgg.getHatchingStatus()))
                                .positiveText("OK")
                                .show();
                    }
                });

                // The hatch prompt appears only when the egg can hatch. Confirming it shows a
                // toast pointing to the mobile app and then closes this activity.
                if (myEgg.canHatch()) {
                    notification.setVisibility(View.VISIBLE);
                    notification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            (new MaterialDialog.Builder(Home.this))
                                    .title("Egg!")
                                    .content("Hatch egg?")
                                    .positiveText("Now!")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            Toast.makeText(getApplicationContext(), "Hatch on mobile", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    });
                }
                // The egg's species is resolved through PetSpecies.find, and the frame background
                // depends on whether the lamp is on.
                PetSpecies ps =PetSpecies.find(this, myEgg.getSpecies());
                ((ImageView)stub.findViewById(R.id.frame)).setImageDrawable(
                        getResources().getDrawable(
                                ps.getBackgroundDrawable(
                                        sm.getBoolean(R.string.sm_lamp))));
                IonStatic.inject((ImageView) stub.findViewById(R.id.idle_animation), myEgg.getHatchingImage());
            } else {
                // Every configured state that is not an existing egg ends here, including the case
                // where the pet-exists flag is false.
                myPet = new Pet(sm);
                ((TextView) stub.findViewById(R.id.pet_name)).setText(myPet.getName());
                ((TextView) stub.findViewById(R.id.pet_age)).setText(myPet.getAge());
                ((TextView) stub.findViewById(R.id.pet_sex)).setText(myPet.getSex());
                (stub.findViewById(R.id.notification)).setVisibility(View.GONE);
                // A sick pet shows the notification with its current image and an empty click
                // handler.
                if(myPet.isSick()) {
                    (notification).setVisibility(View.VISIBLE);
                    notification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                // This check runs after the sickness check, so when both hold the icon switches to
                // the dirty image and its click handler becomes the clean dialog.
                if(myPet.needsCleaning() && !myPet.isAsleep()) {
                    (notification).setVisibility(View.VISIBLE);
                    notification.setImageDrawable(getResources().getDrawable(R.drawable.poo));
                    notification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            (new MaterialDialog.Builder(Home.this))
                                    .title("Clean pet?")
                                    .positiveText("Yes")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            // After cleaning, the screen is redrawn so the
                                            // notification reflects the new state, and the
                                            // settings are pushed.
                                            myPet.clean();
                                            drawScreen(stub);
                                            sm.pushData();
                                        }
                                    })
                                    .show();
                        }
                    });
                }
                // Tapping the idle image shows the species' happy image, then redraws after 4500
                // ms, which loads the normal image again.
                stub.findViewById(R.id.idle_animation).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IonStatic.inject((ImageView) stub.findViewById(R.id.idle_animation), myPet.getSpecies().getDrawableHappy());
                        (new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                drawScreen(stub);
                            }
                        }).sendEmptyMessageDelayed(0, 4500);
                    }
                });

                refreshBars();
                // Taps are ignored while the pet is asleep. Normally this offers the species' own
                // game; if the debug or game-master flag is set, all three games are listed.
                stub.findViewById(R.id.happiness).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!myPet.isAsleep()) {
                            if(!sm.getBoolean(R.string.sm_debug_secret)
                                    && !sm.getBoolean(R.string.sm_game_master)) {
                                (new MaterialDialog.Builder(Home.this))
                                        .title("Play " + getString(myPet.getSpecies().getGameName()) + "?")
                                        .positiveText("Yes")
                                        .negativeText("No")
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                super.onPositive(dialog);
                                                Intent i = new Intent(getApplicationContext(), myPet.getSpecies().getGame());
                                                startActivity(i);
                                            }
                                        })
                                        .show();
                            } else {
                                // These two arrays are parallel: the list index i picks the
                                // activity class at the same position, so both must stay in the
                                // same order.
                                final String[] games = new String[] {"Mole", "Carrot", "Flappy"};
                                final Class[] activities = new Class[] {
                                        MoleWhack.class, CarrotFind.class, Flappy.class
                                };
                                (new MaterialDialog.Builder(Home.this))
                                        .title("Play a Game?")
                                        .items(games)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                                Intent intent = new Intent(getApplicationContext(),activities[i]);
                                                startActivity(intent);
                                            }
                                        }).show();
                            }
                        }
                    }
                });
                // Feeding is offered only while the pet is awake. When the pet refuses food, a
                // refusal dialog is shown instead. The screen is redrawn and the settings pushed
                // either way.
                stub.findViewById(R.id.health).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!myPet.isAsleep()) {
                            (new MaterialDialog.Builder(Home.this))
                                    .title("Feed Pet?")
                                    .positiveText("Yes")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            if (!myPet.refuseFood()) {
                                                myPet.feed();
                                            } else {
                                                (new MaterialDialog.Builder(Home.this)).title(getString(R.string.visit_feed_refusal, myPet.getName())).content(getString(R.string.visit_feed_refusal_text, myPet.getName())).show();
                                            }
                                            drawScreen(stub);
                                            sm.pushData();
                                        }
                                    }).show();
                        }
                    }
                });
                Log.d(TAG, "Print 4");
                (stub.findViewById(R.id.lamp))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                (new MaterialDialog.Builder(Home.this))
                                        .title("Toggle Lamp")
                                        .positiveText("Yes")
                                        .negativeText("No")
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                super.onPositive(dialog);
                                                // Lamp and sleep state are toggled together.
                                                sm.setBoolean(R.string.sm_lamp, !sm.getBoolean(R.string.sm_lamp));
                                                // The pet sleeps or wakes along with the lamp change
                                                // stored just before, and drawScreen then redraws
                                                // with the new lamp value.
                                                myPet.sleepOrWake();
                                                drawScreen(stub);
                                                sm.pushData();
                                            }
                                        })
                                        .show();
                            }
                        });
                Log.d(TAG, "Print 5");
                // The frame background for a pet depends on its species and on the lamp setting.
                PetSpecies ps =myPet.getSpecies();
                ((ImageView)stub.findViewById(R.id.frame)).setImageDrawable(
                        getResources().getDrawable(
                                ps.getBackgroundDrawable(
                                        sm.getBoolean(R.string.sm_lamp))));
                Log.d(TAG, "Load " + myPet.getAppropriateImage());
                // Ion loads the image the pet reports for its current state into the idle view.
                Ion.with((ImageView) stub.findViewById(R.id.idle_animation))
                        .load(myPet.getAppropriateImage());

            }
        }
    }

}
