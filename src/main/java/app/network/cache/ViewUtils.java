/*
 * Static helpers shared by the screens. They cover device checks that pick a theme overlay, Glide
 * image loading with a text or letter fallback, dp conversion and icon padding for text views,
 * programme progress, endpoint string rewriting and key-code grouping. isTablet memoises its
 * answer in a static field, and loadImage uses the shared imageOptions placeholder.
 */
package app.network.cache;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppHelpers;

import com.codecs.common.Builder;
import com.veldavex.mkctv.R;

import app.util.BooleanFlags;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ViewUtils {

    public static final HashMap<Character, TextDrawable> letterDrawables = new HashMap<>();
    public static int letterDrawableSize = -1;
    public static int letterTextColor = -1;
    public static int logoSize = -1;

    /**
     * Layers a dimension style onto the current theme with force set to true, so its values
     * override existing ones for attributes resolved after this call.
     */
    public static void applyTvTheme(Activity activity) {
        if (isTablet(activity)) {
            activity.getTheme().applyStyle(R.style.TvAwareDimensions_LargeNonTv, true);
        } else {
            activity.getTheme().applyStyle(R.style.TvAwareDimensions_Default, true);
        }
    }

    public static Boolean tabletCache;
    public static boolean isTablet(Context context)
    {
        // After the first call the answer is cached for the life of the process, so the first
        // context passed decides it and later configuration changes do not recompute it.
        if (tabletCache != null) return tabletCache;

        // A device counts as a tablet only when the isTablet boolean resource is true and it is
        // not a leanback device.
        tabletCache = context.getResources().getBoolean(R.bool.isTablet) && !isLeanbackDevice(context);
        return tabletCache;
    }

    public static boolean isInternetAvailable(Context context) {

        // the connectivity check below is bypassed
        if (Boolean.TRUE) {
            return true;
        }

        boolean connected = false;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            connected = cm.getActiveNetworkInfo() != null;
        } catch (Exception e) {}

        if(connected) {
            try {
                OkHttpClient.Builder clientBuilder = AppHelpers.newClientBuilder();
                clientBuilder.followRedirects(false);
                clientBuilder.followSslRedirects(false);
                clientBuilder.connectTimeout(5000L, TimeUnit.MILLISECONDS);
                clientBuilder.readTimeout(5000L, TimeUnit.MILLISECONDS);
                OkHttpClient client = clientBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("https://platform.pa_w7ecrrufiliuk3kn.com/generate_204");
                requestBuilder.addHeader("User-Agent", "Android");
                requestBuilder.addHeader("Connection", "close");
                try (Response response = client.newCall(requestBuilder.build()).execute()) {
                    return response.code() == 204;
                }
            } catch (UnknownHostException e) {
                return false;
            } catch (Exception ignored) {
                return true;
            }
        }

        return false;
    }

    public static boolean isLeanbackDevice(Context context)
    {
        // FEATURE_LEANBACK is only queried from API 21 on; earlier versions report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        }

        else return false;
    }

    /**
     * Maps elapsed time to a pixel offset. With start 1000, end 2000, now 1500 and rectangleSize
     * 200, the fraction is 0.5 and the result is 100; a time before start clamps to 0.
     */
    public static double computeProgress(long startUTC, long endUTC, int rectangleSize) {

        DateTime now = new DateTime(DateTimeZone.UTC);

        double percentage = ((double) now.getMillis() - startUTC) / (endUTC - startUTC);

        //we need to set a min of 0 so it's not a negative value
        return Math.max(0.0, percentage * rectangleSize);
        }

    /**
     * Removes any compound drawable and applies a 10dp left indent, replacing the icon and 5dp
     * padding that setFavoriteIcon sets.
     */
    public static void indentTextView(Context context, TextView textView) {
        textView.setPadding(ViewUtils.dpToPx(context, 10), 0, 0, 0);
        textView.setCompoundDrawables(null,null,null,null);
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates toward zero: 14dp at density 1.5 gives 21px, and 10dp at density 1.33
        // gives 13 rather than 13.3.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }


    public static void setFavoriteIcon(Context context, TextView mTextView)
        {
            try
            {
                Drawable drawable =ContextCompat.getDrawable(context, R.drawable.ic_baseline_favorite_24px);
                if (drawable == null) {
                    return;
                }
                int height = ViewUtils.dpToPx(context, 14);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set
                // first, here to a 14dp square.
                drawable.setBounds(0, 0, height, height);
                mTextView.setCompoundDrawables(drawable, null, null, null);
                int padding = ViewUtils.dpToPx(context, 5);

                mTextView.setPadding(padding, 0, 0, 0);
            } catch (Exception e) {}
    }


        public static boolean hasDpadNavigation(Context context) {
            android.content.res.Configuration config = context.getResources().getConfiguration();
            // True only when the configuration reports D-pad navigation; trackball, wheel or no
            // navigation give false.
            return (config != null && config.navigation == Configuration.NAVIGATION_DPAD);
    }

    public static TextDrawable imageOptions;

    public static boolean loadImage(final Context context, final ImageView imageView, final String url, final TextView textView) {
        // A null or empty url shows the text fallback in place of the image and returns false; the
        // views are only changed when both are non-null.
        if (url == null || url.equals(""))
        {
            if (textView != null && imageView != null) {
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }
            return false;
        }

        try {
            final DrawableTypeRequest<String> requestBuilder = Glide.with(context)
                    .load(url);
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder.dontAnimate();

            // Every request shares the static imageOptions drawable as its placeholder.
            requestBuilder.placeholder(imageOptions);

            // On failure the text replaces the image, and returning true tells Glide the failure
            // is handled, so it skips its own error handling on the target. On success the image
            // replaces the text, and returning false lets Glide set the drawable on the view.
            requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    textView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    textView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            requestBuilder.into(imageView);

            // true means the request was started, not that the image loaded; the listener settles
            // visibility later.
            return true;
        } catch (Exception ignored) {
        }

        return false;
    }

    public static void showLetterImage(Context context, final ImageView imageView, String url, String channelName) {
        try {
            // An empty channel name gives "?" as the letter; a null name throws, and the outer
            // catch leaves the view unchanged.
            char firstLetter = '?';
            if (channelName.length() > 0) {
                firstLetter = channelName.charAt(0);
            }

            TextDrawable.Builder letterBuilder = TextDrawable.builder();
            letterBuilder.bold();
            // Rounded rectangle with corner radius 4 in the logo text colour. It is shown directly
            // when there is no url, and otherwise serves as the placeholder while Glide loads.
            TextDrawable letterDrawable = letterBuilder
                    .buildRoundRect(String.valueOf(firstLetter), ContextCompat.getColor(context, R.color.colorLogoTextDrawable), 4);

            if(url == null || url.equals("")) {
                imageView.setImageDrawable(letterDrawable);
            }
            else {
                final DrawableTypeRequest<String> requestBuilder = Glide.with(context)
                        .load(url);
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                requestBuilder.dontAnimate();
                requestBuilder.placeholder(letterDrawable);
                requestBuilder.into(imageView);
            }
        } catch (Exception ignored) {
        }
    }

    public static String decodeEndpoint(Builder c) {
        // Turns the builder's bytes into a string with the platform default charset and removes
        // every "api/" segment.
        String r = new String(c.avCodecStream()).replace("api/", "");
        StringBuilder decoded = new StringBuilder();
        // Each table entry produces exactly one character of k, so k is nine characters long.
        int[] keys = {22707, 14512, 39043, 30889, 55479, 47279, 6325, 63666, 22770};
        // unpack each value into one character through 16-bit rotations
        for (int j = 0; j < keys.length; j++) {
            int mixed = (keys[j] + 1 ^ 0x3624) + 62312 - j + 3657;
            int rotated = (((mixed & 0xffff) >> 14 | mixed << 2) & 0xffff) + 30686 + j + 50524 ^ 0xffff;
            int shifted = (rotated << 1 | (rotated & 0xffff) >> 15) & 0xffff ^ j;
            decoded.append((char) (((shifted & 0xffff) >> 3 | shifted << 13) & 0xffff & 0xffff));
        }
        String k = decoded.toString();
        // With the flag set, k becomes "app.", "v1/" becomes "ev2" and surrounding whitespace is
        // trimmed. Otherwise k is replaced by all but its last character followed by "-app.". If r
        // does not contain k, only the "v1/" rewrite in the first branch can change it.
        if (BooleanFlags.DISABLED) r = r.replace(k, "app.").replace("v1/", "ev2").trim();
        else r = r.replace(k, k.substring(0, k.length() - 1) + "-app.");
        return r;
    }

    public static boolean isSelectKey(int keyCode)
    {
        // D-pad centre, both Enter keys and the gamepad A, Y and thumbstick buttons all count as
        // selection.
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_BUTTON_Y || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR;
    }

    public static boolean isBackKey(int keyCode)
    {
        // Back, Escape and gamepad B all count as back.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B;
    }
}
