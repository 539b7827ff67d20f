/*
 * Shows a dialog with eight stat bars for a Pet rebuilt from the stored settings, and long-press
 * explanations of how each stat is scored. Each bar's target width is a stat times a fixed factor;
 * the bar animates from zero to that width and is recolored by width thresholds as it grows.
 * Long-pressing a stat name reopens the stored comma-separated records, recomputes that stat's
 * rating step by step and shows it in a second dialog. The debug setting picks between the full
 * calculation text and a short hint. Every listener measures time against the same creation-time
 * timestamp.
 */
package com.raltezo.n.virtualpets.UI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.Objects.SleepCycle;
import com.raltezo.n.virtualpets.Objects.SuperNumber;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import java.util.Date;

public class PetStatsDialog extends DialogFragment {
    private static final String TAG = "virtualpets:PetsStats";
    private static final int MAX_GROWTH_TIME = 2000;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .autoDismiss(false)
                .customView(R.layout.dialog_pet_stats, false)
                .build();
        View view = dialog.getCustomView();

        // Captured once, so every long-press computes ages relative to when the dialog was built,
        // not when it was pressed.
        final long now = new Date().getTime();
        final SettingsManager sm = new SettingsManager(getActivity());
        final Pet p = new Pet(sm);
        //Set the health bars
        Bar[] bars = new Bar[8];
        // Width in pixels is the stat times its factor: a sub-score of 33 times 6 gives 198, and a
        // total of 100 times 2 gives 200, both in the green range of changeColor.
        bars[0] = new Bar(view, R.id.health_bar, p.getHealth() * 2);
        bars[1] = new Bar(view, R.id.clean_bar, p.getHealth_clean() * 6);
        bars[2] = new Bar(view, R.id.fed_bar, p.getHealth_fed() * 6);
        bars[3] = new Bar(view, R.id.fitness_bar, p.getHealth_steps() * 6);
        bars[4] = new Bar(view, R.id.happiness_bar, p.getHappiness() * 2);
        bars[5] = new Bar(view, R.id.interactions_bar, (long)(p.getHappiness_interactions() * 6));
        bars[6] = new Bar(view, R.id.sleep_bar, (long)(p.getHappiness_sleep() * 6));
        bars[7] = new Bar(view, R.id.games_bar, p.getHappiness_games() * 6);
        for (Bar b : bars) {
            // changeColor first applies the final color, then each growth tick recolors the bar by
            // its current width, so a long bar passes through red, orange and blue before ending
            // green.
            b.growViewToDp(b.getValue());
            b.changeColor(getActivity());
        }

        // When true, each explanation dialog shows the raw calculation; otherwise it shows the
        // short hint text.
        final boolean SECRET = sm.getBoolean(R.string.sm_debug_secret);
        // Shows the long-tap tip only while fewer than two feedings are recorded.
        if(new CommaArray(sm.getString(R.string.sm_pet_fed)).size()<2) {
            Toast.makeText(getActivity(), "Long tap on the name of the stat to get more hints", Toast.LENGTH_SHORT).show();
        }
        if(p.getVitals().getIllnessLevel()>0)
            ((TextView)(view.findViewById(R.id.ill))).setText("ILL");

        /**
         * Click Listeners
         * Long taps on the stat names show hints, or the full calculation in debug mode
         */
        view.findViewById(R.id.clean_txt).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //The Cleanliness rate
                String output = "Never fed - nothing to clean\n\n33%";
                String hints = "Never fed - nothing to clean";
                CommaArray lastFed = new CommaArray(sm.getString(R.string.sm_pet_fed));
                CommaArray lastCleaned = new CommaArray(sm.getString(R.string.sm_pet_cleaned));
                long cleanRate = 33;
                // Both a feeding and a cleaning record are needed; otherwise the default text and
                // a rate of 33 are shown.
                if(lastFed.size()>=1&&lastCleaned.size()>=1) {
                    // The last meal counts as digested three hours after it was recorded.
                    double digested = Long.parseLong(lastFed.get(lastFed.size() - 1)) + (3 * 60 * 60 * 1000);
                    double bathTime = Long.parseLong(lastCleaned.get(lastCleaned.size() - 1));
                    output = "Last cleaned at "+bathTime+" and digested at "+digested;
                    hints = "";
                    cleanRate = 33;
                    // A bath timestamp in the future skips the hourly loss and keeps the rate at
                    // 33.
                    if(bathTime<now) {
                        // Loses one point per rounded hour since the last bath, down to 0, e.g.
                        // 5.6 hours ago rounds to 6 and gives 27.
                        cleanRate = Math.max(33 - Math.round((now-bathTime)/1000/60/60), 0);
                        output+="\n\nLast bath was "+Math.round((now-bathTime)/1000/60/60)+" hours ago: "+cleanRate+"["+(33-Math.round((now-bathTime)/1000/60/60))+"]";
                        hints+="Last bath was "+Math.round((now-bathTime)/1000/60/60)+" hours ago";
                    }
                    if(bathTime<digested) {
                        // Because cleanRate is a long, the compound assignment truncates, e.g. 28
                        // * 0.9 = 25.2 becomes 25.
                        cleanRate*=.9;
                        output+="\n\nWas cleaned before it ate, .9x";
                    }
                }
                output+="\n\n"+cleanRate+"%";
                new MaterialDialog.Builder(getActivity())
                        .title(".: Cleanliness :.")
                        .content((SECRET) ? output:hints)
                        .show();
                return false;
            }
        });
        view.findViewById(R.id.fed_txt).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //Only the last 10 meals are measured
                //22 for no food at all
                CommaArray lastFed = new CommaArray(new CommaArray(sm.getString(R.string.sm_pet_fed)).getRange(-10).toString());
                Log.d(TAG, lastFed.toString());
                Log.d(TAG, lastFed.size()+"");
                //If there are no records, use default
                String output = "Fed "+lastFed.size()+" times\n\n";
                String hints = "";
                if(lastFed.size()==0) {
                    output+="\n\n22";
                    hints+="Pet has never been fed";
                } else {
                    // The newest entry is the last item, and it is parsed as a millisecond
                    // timestamp.
                    double previous = Long.parseLong(lastFed.get(lastFed.size()-1));
                    double hungryMult = 1;
                    // The multiplier depends on hours since the last meal: over 24 gives 0.1, over
                    // 12 gives 0.5, over 6 gives 0.8, and anything else gives 1. For example, 8
                    // hours gives 0.8.
                    if((now/3600000.0)-(previous/3600000.0)>24)
                        hungryMult = .1;
                    else if((now/3600000.0)-(previous/3600000.0)>12)
                        hungryMult = .5;
                    else if((now/3600000.0)-(previous/3600000.0)>6)
                        hungryMult = .8;
                    output+="Last fed "+((now/3600000.0) - (previous/3600000.0))+" hours ago\n\nx"+hungryMult;
                    hints+="Last fed "+Math.round((now/3600000.0) - (previous/3600000.0))+" hours ago";
                    // The millisecond average gap is cut to whole hours by integer division, e.g.
                    // 7 h 40 min shows as 7.
                    output+="\n\nFed on average every "+(lastFed.averageDelta()/1000/60/60)+" hours";
                    hints+="\n\nFed on average every "+Math.round(lastFed.averageDelta()/1000/60/60)+" hours";
                    output+="\n\nDiff is "+(Math.abs(5 - lastFed.averageDelta()/1000/60/60));
                    // The score grows as the average gap between meals approaches 5 hours, then is
                    // scaled by the hunger multiplier. A gap within the fifth hour divides by 1, as
                    // in Pet.getHealth_fed.
                    double score = (33 / Math.max(Math.abs(5 - lastFed.averageDelta()/1000/60/60), 1))*hungryMult;
                    output+="\n\nRating of "+score;
                }

                new MaterialDialog.Builder(getActivity())
                        .title(".: Hunger :.")
                        .content((SECRET) ? output:hints)
                        .show();
                return false;
            }
        });
        view.findViewById(R.id.fit_txt).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int steps = p.getSteps();
                //6000 steps should be average
                //Sleep cycle should count for something

                String output = "";
                String hints = "";
                if(p.isFitInstalled()) {
                    output += "You've taken " + steps + " today.";
                    hints += "You've taken " + steps + " today.";
                    // Hours since the last sleep times 375 gives the expected steps, e.g. 10 hours
                    // requires 3750.
                    double stepsPerHour = 375;
                    SleepCycle bedtime = new SleepCycle(sm.getString(R.string.sm_pet_sleep_cycles));
                    //Steps/hour == 375
                    long stepsRequired = Math.round((bedtime.timeSinceLastSleep() / 1000 / 60 / 60) * stepsPerHour);
                    // The shortfall is subtracted from 6000 and scaled to 33, then clamped to 0 to
                    // 33. For example, 3750 required and 2000 taken gives 4250 / 6000 * 33 =
                    // 23.375, stored as 23.
                    int stepRate = (int) (SuperNumber.setWithinRange(0d, (6000f - (stepsRequired-steps)) / 6000f * 33, 33));

                    output += "\n\nYou should have taken " + stepsRequired + " steps.";
                    output += "\nLast slept " + bedtime.timeSinceLastSleep() / 1000 / 60 / 60 + " hours ago";
                    output += "\n\nTest against " + (6000f-stepsRequired+steps) + "/6000";
                    output += "\n" + ((6000f - (stepsRequired - steps)) / 6000 * 33);
                    output += "\n" + stepRate + "%";
                } else {
                    // Without Fit, nothing is computed here; the text only reports the constant
                    // used elsewhere.
                    output+="\n\nFit is not installed, so value is a constant [16]";
                    hints+="\n\nGoogle Fit is not installed, so the exact step count is unknown";
                }

                new MaterialDialog.Builder(getActivity())
                        .title(".: Steps :.")
                        .content((SECRET) ? output:hints)
                        .show();
                return false;
            }
        });
        view.findViewById(R.id.interactions_txt).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommaArray interactions = new CommaArray(sm.getString(R.string.sm_pet_interactions));
                //Well, we don't have any data on when the animal was born, so let's go back 3 days and
                //take that day as when they were born.
                double d = now - (3 * 24 * 60 * 60 * 1000.0);
                // The stored average is divided by this timestamp from one day ago and scaled to
                // 33, then clamped to 0 to 33.
                double ideal_average = (now - (24 * 60 * 60 * 1000));

                long actual_interactions = interactions.average();

                double interactionRate = SuperNumber.setWithinRange(0d, actual_interactions / ideal_average * (33f), 33f);
                String output = "Avg Interactions: " + actual_interactions + " v. " + ideal_average;
                String hints = "No hints right now";
                output += "\n\n" + actual_interactions / ideal_average + ", " + 33 * actual_interactions / ideal_average;
                // The local rate is shown with a floor of 1 beside the Pet's own value for
                // comparison.
                output += "\n\nRate: " + Math.max(interactionRate, 1) + " " + p.getHappiness_interactions();
                new MaterialDialog.Builder(getActivity())
                        .title(".: Interactions :.")
                        .content((SECRET) ? output:hints)
                        .show();
                return false;
            }
        });
        view.findViewById(R.id.sleep_txt).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SleepCycle bedtime = new SleepCycle(sm.getString(R.string.sm_pet_sleep_cycles));
                // Records are counted in pairs, so five entries show as two cycles.
                String out = "Pet has " + (bedtime.size() / 2) + " sleep cycles.";
                String hint = "";
                // A duration rating needs more than two entries; with two or fewer, only the
                // no-data message is shown.
                if (bedtime.size() > 2) {
                    long avg = bedtime.getSleepTimes().average();
                    // Loses two points per hour away from 9 hours a night, clamped to 0 to 22,
                    // e.g. an average of 7 hours gives 22 - 4 = 18.
                    double pDuration = SuperNumber.setWithinRange(0.0, 22 - Math.abs((avg / 3600000.0) - 9) * 2.0, 22.0);
                    out += "\n\n" + avg + " hrs/night and " + (pDuration);
                    hint += "The pet sleeps about " + Math.round(avg / 3600000.0) + " hrs/night";
                    out += "\n" + (avg / 3600000.0) + ", " + Math.abs((avg / 3600000.0) - 9) + ", " + Math.abs((avg / 3600000.0) - 9) * 2 + ", " + (22 - (Math.abs((avg / 3600000.0) - 9) * 2));
                    double pInsomnia = 11;
                    out += "\n\nLast slept " + bedtime.timeSinceLastSleep() / 3600000.0 + " hours ago";
                    hint += "\n\nLast slept " + Math.round((bedtime.timeSinceLastSleep() / 3600000.0)) + " hours ago";
                    //Each hour awake past 18 is docked, up to 11
                    if (bedtime.timeSinceLastSleep() / 3600000.0 > 18) {
                        // Past 18 hours awake, the bonus becomes a penalty of the extra hours,
                        // capped at 11, e.g. 21 hours awake gives -3.
                        pInsomnia = -SuperNumber.setWithinRange(0.0, bedtime.timeSinceLastSleep() / 3600000.0 - 18.0, 11.0);
                    }
                    // The total shown comes from the Pet itself; the two parts computed here only
                    // explain it.
                    out += "\n\nRating is " + pDuration + " + " + pInsomnia + " = " + p.getHappiness_sleep();
                } else {
                    out += "\n\n16% because there's no data";
                    hint += "\n\nNot enough sleep data yet";
                }
                new MaterialDialog.Builder(getActivity())
                        .title(".: Sleep :.")
                        .content((SECRET) ? out:hint)
                        .show();
                return false;
            }
        });
        view.findViewById(R.id.games_txt).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommaArray games = new CommaArray(sm.getString(R.string.sm_pet_games));
                String out;
                String hint;
                if (games.size() == 0) {
                    out = "Never played a game";
                    hint = "You've never played a game with your pet";
                } else {
                    out = "Play ~ every" + (games.averageDelta() / 1000 / 60 / 60) + " hours: " + p.getHappiness_games() + " for a total of " + games.size() + " games";
                    hint = "You play a game about every " + (Math.round(games.averageDelta() / 1000 / 60 / 60)) + " hours";

                    //Rating as a cubic of the average hours between games
                    long avg = games.averageDelta() / 1000 / 60 / 60;
                    out += "\n\n" + (-6.0 * Math.pow(10, -5.0) * Math.pow(avg, 3.0) + .0134 * Math.pow(avg, 2.0) - 1.1272 * (avg) + 34.849);
                }
                new MaterialDialog.Builder(getActivity())
                        .title(".: Games :.")
                        .content((SECRET) ? out:hint)
                        .show();
                return false;
            }
        });

        return dialog;
    }

    /**
     * Pairs one bar view with its target width in pixels; the view field keeps the name resId even
     * though it holds a View.
     */
    private class Bar {
        View resId;
        long value;

        /**
         * Wraps an already found view instead of looking it up in a parent.
         */
        public Bar(View resId, long value) {
            this.resId = resId;
            this.value = value;
        }

        public Bar(View parent, int resId, long value) {
            this.resId = parent.findViewById(resId);
            this.value = value;
        }

        public long getValue() {
            return value;
        }

        /**
         * The width is reset to 0 right away, before the first posted message runs, then grows by
         * 5 px every 5 ms; the last step stops at the target, e.g. a target of 33 stops at 33.
         */
        public void growViewToDp(final long dp) {
            // Widen the bar by 5 every 5 ms until it reaches dp
            Handler h = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message m) {
                    super.handleMessage(m);
                    if (resId != null) {
                        ViewGroup.LayoutParams layout = resId.getLayoutParams();
                        // Once the width reaches the target, no further message is posted, which
                        // ends the animation.
                        if (layout.width < dp) {
                            layout.width = (int) Math.min(layout.width + 5, dp);
                            sendEmptyMessageDelayed(0, 5);
                        }
                        resId.setLayoutParams(layout);
                        // Recoloring by the current width makes the color track the growing bar
                        // rather than only its final value.
                        changeColor(getActivity(), layout.width);
                    }
                }
            };
            h.sendEmptyMessage(0);
            ViewGroup.LayoutParams layout = resId.getLayoutParams();
            layout.width = 0;
            resId.setLayoutParams(layout);
        }

        public void changeColor(Context mContext) {
            changeColor(mContext, getValue());
        }

        public void changeColor(Context mContext, long value) {
            // getActivity returns null when the fragment is detached, and in that case the color
            // is left unchanged.
            if (mContext != null) {
                //low - red (below 75), mid - orange (75-124), high - blue (125-189), highest - green (190-top)
                if (value < 75) {
                    resId.setBackgroundColor(mContext.getResources().getColor(R.color.md_red_500));
                } else if (value < 125) {
                    resId.setBackgroundColor(mContext.getResources().getColor(R.color.md_orange_500));
                } else if (value < 190) {
                    resId.setBackgroundColor(mContext.getResources().getColor(R.color.md_blue_500));
                } else {
                    resId.setBackgroundColor(mContext.getResources().getColor(R.color.md_green_500));
                }
            }
        }
    }
}
