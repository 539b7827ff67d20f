package com.raltezo.n.virtualpets.Utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
            // The names are android.resource:// URIs, so the resource that the URI names is decoded.
            Uri uri = Uri.parse(filename);
            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                    context.getResources().getIdentifier(uri.getLastPathSegment(), "drawable", context.getPackageName())));
        } else {
            Ion.with(imageView).load(filename);
        }
    }
}
