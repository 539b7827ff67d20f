/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.StandInState;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Today's step total from the steps that the host recorded through recordSteps. */
public class HistoryApi {
    private static String todayKey() {
        return "steps_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Stand-in only: the wearer walked this many steps now (the host's side, a run or a test). */
    public static void recordSteps(Context context, int steps) {
        String key = todayKey();
        StandInState.of(context).edit().putInt(key, StandInState.of(context).getInt(key, 0) + steps).apply();
    }

    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType type) {
        List<DataPoint> points = new ArrayList<>();
        String key = todayKey();
        if (StandInState.of(client).contains(key))
            points.add(new DataPoint(StandInState.of(client).getInt(key, 0)));
        return new PendingResult<>(new DailyTotalResult(Status.SUCCESS, new DataSet(points)));
    }
}
