/*
 * Loads a drawable resource by id through ContextCompat, which picks the call that suits the
 * device's API level.
 */
package co.valmera.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ResourceUtils {

    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }
}
