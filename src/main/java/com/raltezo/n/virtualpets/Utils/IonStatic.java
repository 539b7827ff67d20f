package com.raltezo.n.virtualpets.Utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.raltezo.n.virtualpets.R;
import com.koushikdutta.ion.Ion;

public class IonStatic {
    /**
     * Reads the setting on every call, so a changed setting applies to the next image.
     */
    public static void inject(ImageView imageView, String filename) {
        Context context = imageView.getContext();
        SettingsManager sm = new SettingsManager(context);
        // With animations disabled, show a plain decoded bitmap instead of loading through Ion
        if(sm.getBoolean(R.string.sm_wear_disable_animations)) {
            // An undecodable file yields null here, leaving the view blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(filename));
        } else {
            Ion.with(imageView).load(filename);
        }
    }
}
