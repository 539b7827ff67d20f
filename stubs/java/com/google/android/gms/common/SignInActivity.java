/*
 * Stand-in for Google Play services' sign-in screen (the Play services app and Google's servers
 * sign the player in): it signs the player in at once and finishes with RESULT_OK.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.StandInState;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StandInState.of(this).edit().putBoolean("signed_out", false).apply();
        setResult(RESULT_OK);
        finish();
    }
}
