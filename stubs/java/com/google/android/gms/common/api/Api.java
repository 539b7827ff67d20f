/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.common.api;

/** One Play services API that a client can be built with. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
