package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the pay images kept in the assets as "pay_res/&lt;id&gt;.png".
 */
public class PayResourceManager {

    private static PayResourceManager instance;

    private final Context context;

    private PayResourceManager(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold an
        // activity.
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    /**
     * The first caller's context fixes the instance; contexts passed later are ignored.
     */
    public static synchronized PayResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayResourceManager(context);
        }
        return instance;
    }

    /**
     * The images are drawn at xhdpi (2 px per dp) and scaled to the screen density.
     *
     * @return the drawable, or null if the asset is missing or cannot be decoded
     */
    public Drawable getDrawable(int id) {
        InputStream in = null;
        try {
            in = context.getAssets().open("pay_res/" + id + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            // Marks the bitmap as drawn at 320 dpi so BitmapDrawable scales it to the screen. For
            // example, a 100 px image is 50 dp and shows as 75 px on a 240 dpi screen.
            bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        } finally {
            // A failed close is ignored; the bitmap has already been decoded or the lookup has
            // already failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Sets a pressed / disabled / normal background on the view. A disabledId of 0 means no
     * disabled image.
     */
    public void setButtonBackground(View view, int normalId, int pressedId, int disabledId) {
        StateListDrawable states = new StateListDrawable();
        Drawable pressed = getDrawable(pressedId);
        // A missing image is skipped; if all are missing the view gets an empty background.
        if (pressed != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        // With 0 there is no lookup, and a disabled view falls through to the normal image.
        if (disabledId != 0) {
            Drawable disabled = getDrawable(disabledId);
            if (disabled != null) {
                states.addState(new int[]{-android.R.attr.state_enabled}, disabled);
            }
        }
        Drawable normal = getDrawable(normalId);
        if (normal != null) {
            // Added last: the empty state set matches every state, and StateListDrawable takes the
            // first match.
            states.addState(new int[]{}, normal);
        }
        view.setBackground(states);
    }
}
