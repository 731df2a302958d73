/*
 * Caches Typefaces loaded from the assets folder fonts/ in a single enum instance, keyed by the
 * bare name without extension. loadAllFonts must run before getFont, since getFont returns null
 * for any name not yet loaded.
 */
package com.dorvania.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public enum Fonts {
    INSTANCE;

    private final Map<String, Typeface> fonts;

    Fonts() {
        fonts = new HashMap<>();
    }

    public void loadAllFonts(final @NonNull Context context) {

        // Each name plus extension must match an asset file exactly, including case, such as
        // fonts/Impact.ttf for "Impact".
        loadFont(context, "3Dumb", "ttf");
        loadFont(context, "AracneUltraCondensedLight", "otf");
        loadFont(context, "AROLY", "ttf");
        loadFont(context, "BlogScript", "otf");
        loadFont(context, "BodoniRecutFSRegular", "otf");
        loadFont(context, "ComicraftCCKillJoyItalic", "otf");
        loadFont(context, "CourierPrime", "ttf");
        loadFont(context, "FROH", "otf");
        loadFont(context, "GlobalII", "ttf");
        loadFont(context, "Impact", "ttf");
        loadFont(context, "JollyGoodSansRegular", "otf");
        loadFont(context, "KGDefyingGravityBounce", "ttf");
        loadFont(context, "MuseoSansCyrl500", "otf");
        loadFont(context, "PixelarRegular", "otf");
        loadFont(context, "StyleScript", "otf");
        loadFont(context, "uniwerek", "ttf");

    }

    public void loadFont(final @NonNull Context context, final @NonNull String fontName, final @NonNull String extension) {
        Typeface font = Typeface.createFromAsset(context.getApplicationContext()
                        .getAssets(),
                "fonts/" + fontName + "." + extension);
        // Loading the same name again replaces the cached Typeface.
        fonts.put(fontName, font);
    }

    public Typeface getFont(final @NonNull String fontName) {
        return fonts.get(fontName);
    }
}
