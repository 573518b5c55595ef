/*
 * Maps article style codes from the API to display values and back: five text color numbers to
 * resolved color ints, and three text size numbers to font scale factors. Each lookup rebuilds a
 * zipped stream of (number, value) pairs, takes the first pair that matches on one side and
 * returns the other side. Both directions therefore share one table per kind, and that table stays
 * in step only when an entry is added to both lists.
 */
package net.jalnedor.www.gameband.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;

import com.annimon.stream.Stream;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APIConstant;
import net.jalnedor.www.gameband.ui.application.GBApplication;

public class ArticleUtils {

    private static final String TAG = ArticleUtils.class.getSimpleName();

    /**
     * Scale factors paired with the API text size numbers; they are also the exact values that
     * getTextSizeNumber compares against.
     */
    public static final float FONT_PROPORTION_SMALL  = 1.0f;
    public static final float FONT_PROPORTION_MIDDLE = 1.3f;
    public static final float FONT_PROPORTION_LARGE  = 1.5f;

    /**
     * @param colorNumber color number for search
     * @return color resource of specified number
     */
    public static int getColorResource(int colorNumber) {
        // Colors are resolved against the application instance rather than against a caller's
        // context.
        Context c = GBApplication.getInstance();
        // An unknown number falls back to number 0's pair, so the result is black.
        return ArticleUtils.colorStream(c)
                           .filter(a -> a.first == colorNumber)
                           .findFirst()
                           .orElseGet(() -> new Pair<>
                                   (APIConstant.TEXT_COLOR_BLACK, ContextCompat.getColor(c, R.color.black))).second;
    }

    /**
     * Reverse lookup by resolved color int, so a color must equal one of the five resource colors
     * exactly to get its own number.
     */
    public static int getColorNumber(int color) {
        Context c = GBApplication.getInstance();
        // An unknown color falls back to black's pair, so the result is number 0.
        return ArticleUtils.colorStream(c)
                           .filter(a -> a.second == color)
                           .findFirst()
                           .orElseGet(() -> new Pair<>
                                   (APIConstant.TEXT_COLOR_BLACK, ContextCompat.getColor(c, R.color.black))).first;
    }

    @NonNull
    private static Stream<Pair<Integer, Integer>> colorStream(Context c) {
        // Both lists must keep the same order and length, because zip pairs them by position and
        // stops at the shorter one; the colors are read from resources on every call.
        return Stream.zip(Stream.of(APIConstant.TEXT_COLOR_BLACK,
                                    APIConstant.TEXT_COLOR_RED,
                                    APIConstant.TEXT_COLOR_ORANGE,
                                    APIConstant.TEXT_COLOR_GREEN,
                                    APIConstant.TEXT_COLOR_BLUE),
                          Stream.of(ContextCompat.getColor(c, R.color.black),
                                    ContextCompat.getColor(c, R.color.red),
                                    ContextCompat.getColor(c, R.color.orange_tangerine),
                                    ContextCompat.getColor(c, R.color.green_dormy),
                                    ContextCompat.getColor(c, R.color.colorPrimary)),
                          (a, b) -> new Pair<>(a, b));
    }

    /**
     * @param fontSizeNumber text size number for search
     * @return text size proportion of specified number
     */
    public static float getTextSizeProportion(int fontSizeNumber) {
        // For example, TEXT_SIZE_MIDDLE finds the pair holding 1.3f and returns 1.3f, while an
        // unknown number returns FONT_PROPORTION_SMALL.
        return ArticleUtils.textSizeStream()
                           .filter(a -> a.first == fontSizeNumber)
                           .findFirst()
                           .orElseGet(() -> new Pair<>(APIConstant.TEXT_SIZE_SMALL, FONT_PROPORTION_SMALL)).second;
    }

    public static int getTextSizeNumber(float fontSizeProportion) {
        // Matching uses exact float equality after unboxing, so 1.3f yields TEXT_SIZE_MIDDLE, but
        // a computed 1.29f finds nothing and falls back to TEXT_SIZE_SMALL.
        return ArticleUtils.textSizeStream()
                           .filter(a -> a.second == fontSizeProportion)
                           .findFirst()
                           .orElseGet(() -> new Pair<>(APIConstant.TEXT_SIZE_SMALL, FONT_PROPORTION_SMALL)).first;
    }

    @NonNull
    private static Stream<Pair<Integer, Float>> textSizeStream() {
        return Stream.zip(Stream.of(APIConstant.TEXT_SIZE_SMALL,
                                    APIConstant.TEXT_SIZE_MIDDLE,
                                    APIConstant.TEXT_SIZE_LARGE),
                          Stream.of(FONT_PROPORTION_SMALL,
                                    FONT_PROPORTION_MIDDLE,
                                    FONT_PROPORTION_LARGE),
                          (a, b) -> new Pair<>(a, b));
    }

}
