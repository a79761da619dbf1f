/* Stand-in for the Pinterest PinIt SDK's PinItButton: a Button usable in layouts; a click pins the set image, URL and description, kept in PINS. */
package com.pinterest.pinit;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PinItButton extends Button {
    /** Every pin made in this process (image_url, url, description, partner_id), oldest first. */
    public static final List<Bundle> PINS = new CopyOnWriteArrayList<>();

    private static final String TAG = "PinItButton";
    private static volatile String partnerId;
    private static volatile boolean debugMode;

    private String imageUrl;
    private String url;
    private String description;

    public PinItButton(Context context) {
        this(context, null);
    }

    public PinItButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Pin It");
        }
    }

    public static void setPartnerId(String id) {
        partnerId = id;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** A pin needs an image; without one the click pins nothing. */
    @Override
    public boolean performClick() {
        if (imageUrl == null || imageUrl.isEmpty()) {
            if (debugMode) {
                Log.w(TAG, "no image URL set: nothing pinned");
            }
        } else {
            Bundle pin = new Bundle();
            pin.putString("image_url", imageUrl);
            pin.putString("url", url);
            pin.putString("description", description);
            pin.putString("partner_id", partnerId);
            PINS.add(pin);
            if (debugMode) {
                Log.d(TAG, "pinned " + pin);
            }
        }
        return super.performClick();
    }
}
