/*
 * Builds avatar bitmaps for maps and profiles. getRoundBitmap stretches a bitmap to a square and
 * masks it to a circle. getIconFromUserBitmap centres that circle in the location bubble to make a
 * marker descriptor. getPlaceholderForUserAvatar draws initials on a circle coloured by
 * getProfileImagePlaceholderColors. getUserBackground maps a first letter to a drawable. The text
 * paints, text bounds and colour array are static and shared across calls.
 */
package com.dorvania.app.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextPaint;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

public class YublGraphicsUtils
{
    /**
     * In dp: the avatar is drawn this far above the bubble's centre.
     */
    private static final int ICON_OFFSET_Y = 2;
    private static final String TAG = YublGraphicsUtils.class.getSimpleName();
    /**
     * Shared by every placeholder draw; each call sets colour, size and alignment again before
     * drawing.
     */
    private static final Paint paintProfileBackground = new Paint();
    private static final TextPaint paintProfileText = new TextPaint();
    private static final Rect rectProfileText = new Rect();
    public static final int ICON_SIZE = 33;
    /**
     * Keyed by the char code of a lowercase letter a to z and filled once in the static block.
     */
    private static SparseArrayCompat<Integer> userBackgrounds = new SparseArrayCompat<>();

    static
    {
        paintProfileBackground.setAntiAlias(true);

        userBackgrounds.put('a', R.drawable.as_pr_hero_menu_a);
        userBackgrounds.put('b', R.drawable.as_pr_hero_menu_b);
        userBackgrounds.put('c', R.drawable.as_pr_hero_menu_c);
        userBackgrounds.put('d', R.drawable.as_pr_hero_menu_d);
        userBackgrounds.put('e', R.drawable.as_pr_hero_menu_e);
        userBackgrounds.put('f', R.drawable.as_pr_hero_menu_f);
        userBackgrounds.put('g', R.drawable.as_pr_hero_menu_g);
        userBackgrounds.put('h', R.drawable.as_pr_hero_menu_h);
        userBackgrounds.put('i', R.drawable.as_pr_hero_menu_i);
        userBackgrounds.put('j', R.drawable.as_pr_hero_menu_j);
        userBackgrounds.put('k', R.drawable.as_pr_hero_menu_k);
        userBackgrounds.put('l', R.drawable.as_pr_hero_menu_l);
        userBackgrounds.put('m', R.drawable.as_pr_hero_menu_m);
        userBackgrounds.put('n', R.drawable.as_pr_hero_menu_n);
        userBackgrounds.put('o', R.drawable.as_pr_hero_menu_o);
        userBackgrounds.put('p', R.drawable.as_pr_hero_menu_p);
        userBackgrounds.put('q', R.drawable.as_pr_hero_menu_q);
        userBackgrounds.put('r', R.drawable.as_pr_hero_menu_r);
        userBackgrounds.put('s', R.drawable.as_pr_hero_menu_s);
        userBackgrounds.put('t', R.drawable.as_pr_hero_menu_t);
        userBackgrounds.put('u', R.drawable.as_pr_hero_menu_u);
        userBackgrounds.put('v', R.drawable.as_pr_hero_menu_v);
        userBackgrounds.put('w', R.drawable.as_pr_hero_menu_w);
        userBackgrounds.put('x', R.drawable.as_pr_hero_menu_x);
        userBackgrounds.put('y', R.drawable.as_pr_hero_menu_y);
        userBackgrounds.put('z', R.drawable.as_pr_hero_menu_z);
    }

    /**
     * Returns null for a null input. Otherwise it returns a new ARGB_8888 bitmap, pixels square.
     * The source is stretched to pixels by pixels without keeping aspect ratio. An opaque circle
     * is painted, and SRC_IN then keeps the source only inside that circle, so the corners stay
     * transparent. For pixels 100, the circle has centre 49.625 and radius 49.25.
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int pixels)
    {
        Bitmap output;
        if (bitmap == null)
        {
            output = null;
        }
        else
        {
            float radius = pixels / 2f;

            Bitmap scaledBitmap;
            if (bitmap.getWidth() != pixels || bitmap.getHeight() != pixels)
            {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, pixels, pixels, false);
            }
            else
            {
                scaledBitmap = bitmap;
            }

            output = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, pixels, pixels);

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            // Circular mask, drawn slightly inset from the bitmap edges
            canvas.drawCircle(radius - 0.375f, radius - 0.375f, radius - 0.75f, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(scaledBitmap, rect, rect, paint);
        }
        return output;
    }

    /**
     * Decodes a fresh bubble on every call and returns a descriptor of a mutable copy. With a null
     * userIcon, the descriptor holds only the empty bubble.
     */
    @NonNull
    public static BitmapDescriptor getIconFromUserBitmap(Context context, Bitmap userIcon)
    {
        int iconPix = YublUtils.dpToPx(context, ICON_SIZE);
        final Bitmap iconBitmap = getRoundBitmap(userIcon, iconPix);

        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.as_yu_location_bubble);
        Bitmap marker = bg.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(marker);
        canvas.drawBitmap(marker, new Matrix(), null);

        if (iconBitmap != null)
        {
            // Centres the avatar. For example, a 120 px bubble and an 87 px icon give dx = 33 / 2
            // = 16, because integer division drops the half pixel.
            int dx = (bg.getWidth() - iconBitmap.getWidth()) / 2;
            int dy = (bg.getHeight() - iconBitmap.getHeight()) / 2;
            canvas.drawBitmap(iconBitmap, dx, dy - YublUtils.dpToPx(context, ICON_OFFSET_Y), null);

            // Only marker survives into the descriptor. The round copy and bg are recycled once
            // drawn.
            iconBitmap.recycle();
        }

        bg.recycle();

        return BitmapDescriptorFactory.fromBitmap(marker);
    }

    /**
     * Sums the name's char codes and takes the remainder by the colour count. With eight colours,
     * "AB" gives (65 + 66) % 8 = 3; an empty name gives index 0. The colour array is read on the
     * first call and cached for later ones, whatever context is passed.
     */
    @NonNull
    public static Pair<Integer, Integer> getProfileImagePlaceholderColors(@NonNull Context context, @NonNull String displayName)
    {
        if (backgroundColors == null)
        {
            backgroundColors = context.getResources().getIntArray(R.array.profile_image_placeholder_bg);
        }

        int index = 0;
        for (char ch : displayName.toCharArray())
        {
            index += ch;
        }

        index = index % backgroundColors.length;

        int backgroundColour = backgroundColors[index];
        int textColour = ContextCompat.getColor(context, R.color.profile_image_placeholder_text_color);
        return new Pair<>(backgroundColour, textColour);
    }

    /**
     * Logs an error and returns a 1×1 transparent bitmap when bitmapSize is 0. Otherwise it fills
     * a circle of diameter bitmapSize with the name's colour.
     */
    @NonNull
    public static Bitmap getPlaceholderForUserAvatar(@NonNull Context context, @NonNull User currentUser, int bitmapSize)
    {
        Bitmap bitmap = null;
        if (bitmapSize == 0)
        {
            Log.e(TAG, "0 targetSize parameter passed");
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        else
        {
            bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            String displayName = getUserAvatarDisplayName(currentUser);
            Pair<Integer, Integer> colors = getProfileImagePlaceholderColors(context, displayName);
            paintProfileBackground.setColor(colors.first);
            paintProfileText.setColor(colors.second);

            paintProfileText.setTextAlign(Paint.Align.CENTER);
            // Text is half the bitmap size: 12 × 48 / 24 = 24 px for a 48 px bitmap.
            paintProfileText.setTextSize(12 * bitmapSize / 24f);
            paintProfileText.getTextBounds(displayName, 0, displayName.length(), rectProfileText);
            paintProfileText.setAntiAlias(true);

            int centre = bitmapSize / 2;
            canvas.drawCircle(centre, centre, centre, paintProfileBackground);

            // The baseline centres the measured text height. Size 48 with text height 17 gives (48
            // + 17) / 2 = 32.
            canvas.drawText(displayName, bitmapSize / 2,
                    (bitmapSize + rectProfileText.height()) / 2, paintProfileText);
        }

        return bitmap;
    }

    private static int[] backgroundColors;

    /**
     * Lowercases the first character of the first name and looks it up. A null or empty name, or
     * any character outside a to z (a digit, an accented letter), falls back to the 'a' drawable.
     */
    @DrawableRes
    public static int getUserBackground(@NonNull User user)
    {
        String firstName = user.getFirstName();
        if (firstName == null || firstName.length() == 0)
        {
            return R.drawable.as_pr_hero_menu_a;
        }
        char userNameAtPosZero = firstName.toLowerCase().charAt(0);
        Integer background = userBackgrounds.get(userNameAtPosZero);
        return (background == null) ? R.drawable.as_pr_hero_menu_a : background;
    }

    /**
     * Builds up to two uppercase initials, skipping a name that is null or empty. First name "ab"
     * with last name "cd" gives "AC"; with neither name it gives "", which draws a circle with no
     * text.
     */
    private static String getUserAvatarDisplayName(@NonNull User currentUser)
    {
        StringBuilder ret = new StringBuilder();

        String firstName = currentUser.getFirstName();
        if (firstName != null && firstName.length() != 0)
        {
            ret.append(Character.toUpperCase(currentUser.getFirstName().charAt(0)));
        }

        String lastName = currentUser.getLastName();
        if (lastName != null && lastName.length() != 0)
        {
            ret.append(Character.toUpperCase(currentUser.getLastName().charAt(0)));
        }

        return ret.toString();
    }
}
