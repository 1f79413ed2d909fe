/*
 * Maps video dimensions and format names to display labels: an aspect-ratio name, a coarse quality
 * label, a format name by line count, and a tier by format name. Both tables are filled once in
 * static initialisers and are only read afterwards.
 */
package app.network.cache;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class VideoFormatMap {

    public enum AspectRatio {
        ASPECT_RATIO_4_3 (4, 3),
        ASPECT_RATIO_5_4 (5, 4),
        ASPECT_RATIO_16_9 (16, 9),
        ASPECT_RATIO_21_9 (21, 9);

        public final int width;
        public final int height;

        AspectRatio(final int width, final int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public String toString() {
            return String.format("%d:%d", width, height);
        }
    }

    /**
     * Keyed by vertical line count, so 1080 gives "VIDEO_FORMAT_1080P"; only progressive formats
     * are listed.
     */
    public static final SparseArray<String> resolutionLabels;

    static {
        resolutionLabels = new SparseArray<>();
        resolutionLabels.put(480, "VIDEO_FORMAT_480P");
        resolutionLabels.put(576, "VIDEO_FORMAT_576P");
        resolutionLabels.put(720, "VIDEO_FORMAT_720P");
        resolutionLabels.put(1080, "VIDEO_FORMAT_1080P");
        resolutionLabels.put(2160, "VIDEO_FORMAT_2160P");
        resolutionLabels.put(4320, "VIDEO_FORMAT_4320P");
    }

    /**
     * Also covers interlaced formats that resolutionLabels lacks, and ranks 480P and 576P one tier
     * above their interlaced forms.
     */
    public static final Map<String, String> resolutionTiers;

    static {
        resolutionTiers = new HashMap<>();
        resolutionTiers.put("VIDEO_FORMAT_480I", "VIDEO_RESOLUTION_SD");
        resolutionTiers.put("VIDEO_FORMAT_480P", "VIDEO_RESOLUTION_ED");
        resolutionTiers.put("VIDEO_FORMAT_576I", "VIDEO_RESOLUTION_SD");
        resolutionTiers.put("VIDEO_FORMAT_576P", "VIDEO_RESOLUTION_ED");
        resolutionTiers.put("VIDEO_FORMAT_720P", "VIDEO_RESOLUTION_HD");
        resolutionTiers.put("VIDEO_FORMAT_1080I", "VIDEO_RESOLUTION_HD");
        resolutionTiers.put("VIDEO_FORMAT_1080P", "VIDEO_RESOLUTION_FHD");
        resolutionTiers.put("VIDEO_FORMAT_2160P", "VIDEO_RESOLUTION_UHD");
        resolutionTiers.put("VIDEO_FORMAT_4320P", "VIDEO_RESOLUTION_UHD");
    }

    // width : height in floats.
    public static String getAspectRatioName(int width, int height) {
        if(width == 0 || height == 0) return "";
        for (AspectRatio ratio : AspectRatio.values()) {
            // Compares height/width ratios within 0.05 and returns the first enum entry that fits.
            // For 1920x1080 the ratio is 0.5625, which misses 4:3 (0.75) and 5:4 (0.8) but matches
            // 16:9, giving "16:9". For 2560x1080 it is about 0.422, close to 21:9's 0.429.
            if(Math.abs(((float)ratio.height / ratio.width) - ((float)height / width)) < 0.05F)
            {
                return ratio.toString();
            }
        }
        return "";
    }

    public static String getResolutionLabel(int width, int height) {
        // Thresholds run from largest to smallest and need both dimensions, so 1280x720 fails the
        // first two checks and returns "HD", while 640x480 falls through to "".
        if(width >= 2048 && height >= 1536) return "Ultra HD";
        if(width >= 1920 && height >= 1080) return "Full HD";
        if(width >= 1280 && height >= 720) return "HD";
        if(width >= 704 && (height >= 480)) return "SD";
        return "";
    }
}
