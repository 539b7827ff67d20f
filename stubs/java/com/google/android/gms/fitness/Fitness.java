/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {
    public static final Api<?> HISTORY_API = new Api<>("Fitness.HISTORY_API");
    public static final HistoryApi HistoryApi = new HistoryApi();
}
