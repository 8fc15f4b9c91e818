package com.zenleza.punpop.sso;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Swaps one of Typeface's static typefaces (e.g. "DEFAULT") for a font from the assets, so views
 * using that typeface draw with it.
 */
public class ReplaceFont {

    public static void replaceDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, customFontTypeface);
        } catch (NoSuchFieldException e) {
            Log.e("punpop_log", "replaceDefaultFont : " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("punpop_log", "replaceDefaultFont : " + e.getMessage());
        }
    }
}
