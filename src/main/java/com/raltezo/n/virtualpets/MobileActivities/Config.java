/*
 * Shows the config layout and does nothing else.
 */
package com.raltezo.n.virtualpets.MobileActivities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raltezo.n.virtualpets.R;

public class Config extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
    }
}
