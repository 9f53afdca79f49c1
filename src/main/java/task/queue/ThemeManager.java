/*
 * Keeps the app's current visual theme. A static map links each valid theme name to its style
 * resource id. Kids-mode builds add a further map and use a different default name. The single
 * instance caches a selected and a fallback ThemeStyle, built lazily from the name stored in
 * AppSettings. setTheme fills both caches and stores the name, and reset clears them so the next
 * getTheme reloads from storage. The static list methods build fresh ThemeStyle lists for the
 * plain colour and special themes.
 */
package task.queue;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.helpers.ProHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import account.store.AppSettings;
import app.res.StyleIds;
import app.context.ContextExtensionsKt;
import app.util2.LogUtil;
import app.util2.StoreChannel;

public class ThemeManager {
    /**
     * Evaluated once when the class loads, so a later change to kids mode does not change it.
     */
    public static final String DEFAULT_THEME = StoreChannel.isKidsMode() ? "Bubbles" : "Classic Red";
    /**
     * Raw map from theme name to Integer style id. setTheme and save accept a ThemeStyle only if
     * its name attribute is one of these keys.
     */
    public static final Map THEME_MAP = new HashMap();

    static {
        THEME_MAP.put("Classic Red", StyleIds.CLASSIC_RED);
        THEME_MAP.put("localDeepOrange", StyleIds.LOCAL_DEEP_ORANGE);
        THEME_MAP.put("localOrange", StyleIds.LOCAL_ORANGE);
        THEME_MAP.put("localAmber", StyleIds.LOCAL_AMBER);
        THEME_MAP.put("localGreen", StyleIds.LOCAL_GREEN);
        THEME_MAP.put("localDeepGreen", StyleIds.LOCAL_DEEP_GREEN);
        THEME_MAP.put("localLightBlue", StyleIds.LOCAL_LIGHT_BLUE);
        THEME_MAP.put("localBlue", StyleIds.LOCAL_BLUE);
        THEME_MAP.put("localIndigo", StyleIds.LOCAL_INDIGO);
        THEME_MAP.put("localPurple", StyleIds.LOCAL_PURPLE);
        THEME_MAP.put("localLightPurple", StyleIds.LOCAL_LIGHT_PURPLE);
        THEME_MAP.put("localdelicatePurple", StyleIds.LOCAL_DELICATE_PURPLE);
        THEME_MAP.put("localPink", StyleIds.LOCAL_PINK);
        THEME_MAP.put("localDeepPink", StyleIds.LOCAL_DEEP_PINK);

        THEME_MAP.put("Pure", StyleIds.PURE);
        THEME_MAP.put("Blue Whale", StyleIds.BLUE_WHALE);
        THEME_MAP.put("Chase", StyleIds.CHASE);

        THEME_MAP.put("Christmas", StyleIds.CHRISTMAS);
        THEME_MAP.put("Rats", StyleIds.RATS);
        THEME_MAP.put("Christmas Rat", StyleIds.CHRISTMAS_RAT);
        THEME_MAP.put("Christmas Special 2024", StyleIds.CHRISTMAS_SPECIAL_2024);

        if (StoreChannel.isKidsMode()) {
            // These entries are added last, so any key the helper's map shares with the ones above
            // replaces that style id.
            THEME_MAP.putAll(ProHelper.getInstance().getCuteThemeResMap());
        }
    }

    public ThemeStyle selectedTheme;
    public ThemeStyle fallbackTheme;

    /**
     * The holder's INSTANCE is created when the holder class is first initialised, which the JVM
     * does once even with concurrent callers.
     */
    public static ThemeManager getInstance() {
        return ThemeManagerHolder.get();
    }

    /**
     * Each call reads every style's attributes anew, and the list keeps the order written here.
     */
    public static List<ThemeStyle> getSpecialThemes(Context context) {
        return CollectionsKt.listOf(new ThemeStyle[]{
                new ThemeStyle(context, StyleIds.CHRISTMAS_SPECIAL_2024),
                new ThemeStyle(context, StyleIds.CHRISTMAS_RAT),

                new ThemeStyle(context, StyleIds.CHRISTMAS),

                new ThemeStyle(context, StyleIds.RATS),

                new ThemeStyle(context, StyleIds.PURE),

                new ThemeStyle(context, StyleIds.BLUE_WHALE),

                new ThemeStyle(context, StyleIds.CHASE)
        });
    }

    /**
     * Builds the 14 plain colour themes, the classic red style first.
     */
    public static List<ThemeStyle> getLocalThemes(Context context) {
        return CollectionsKt.listOf(new ThemeStyle[]{
                new ThemeStyle(context, StyleIds.CLASSIC_RED),
                new ThemeStyle(context, StyleIds.LOCAL_DEEP_ORANGE),
                new ThemeStyle(context, StyleIds.LOCAL_ORANGE),
                new ThemeStyle(context, StyleIds.LOCAL_AMBER),
                new ThemeStyle(context, StyleIds.LOCAL_GREEN),
                new ThemeStyle(context, StyleIds.LOCAL_DEEP_GREEN),
                new ThemeStyle(context, StyleIds.LOCAL_LIGHT_BLUE),
                new ThemeStyle(context, StyleIds.LOCAL_BLUE),
                new ThemeStyle(context, StyleIds.LOCAL_INDIGO),
                new ThemeStyle(context, StyleIds.LOCAL_PURPLE),
                new ThemeStyle(context, StyleIds.LOCAL_LIGHT_PURPLE),
                new ThemeStyle(context, StyleIds.LOCAL_DELICATE_PURPLE),
                new ThemeStyle(context, StyleIds.LOCAL_PINK),
                new ThemeStyle(context, StyleIds.LOCAL_DEEP_PINK)
        });
    }

    /** The plain colour themes, under the names the guides and the older preview use. */
    public static List<ThemeStyle> getThemes(Context context) {
        return getLocalThemes(context);
    }

    /**
     * Same list as getThemes, under another name.
     */
    public static List<ThemeStyle> getPureThemeBeans(Context context) {
        return getLocalThemes(context);
    }

    /** The special (picture) themes, under the names the guides and the older preview use. */
    public static List<ThemeStyle> getExtraThemes(Context context) {
        return getSpecialThemes(context);
    }

    /**
     * Same list as getExtraThemes, under another name.
     */
    public static List<ThemeStyle> getPersonalityThemeBeans(Context context) {
        return getSpecialThemes(context);
    }

    /**
     * A null name gives false, since the entries put above have no null key.
     */
    public static boolean isValidTheme(String theme) {
        return THEME_MAP.containsKey(theme);
    }

    public void setTheme(ThemeStyle theme) {
        final String name = theme.getName();

        // A name missing from the map leaves both caches and the stored key unchanged, with no log
        // or error.
        if (isValidTheme(name)) {

            // Nothing to do when both cached themes already use this name
            if (selectedTheme != null && TextUtils.equals(selectedTheme.getName(), name)
                    && fallbackTheme != null && TextUtils.equals(fallbackTheme.getName(), name)) {
                return;
            }

            // Both caches take the new theme so getTheme and getFallbackTheme return the same
            // object.
            selectedTheme = theme;
            fallbackTheme = theme;

            // Stored so that loadTheme picks the same theme after a reset or a restart.
            AppSettings.setThemeKey(theme.getName());
        }
    }

    public ThemeStyle getTheme(Context context) {
        if (selectedTheme == null) {
            // With a context that is not inside an activity, the fallback is returned and
            // selectedTheme stays empty. A later call with an activity context then loads and
            // caches it.
            if (ContextExtensionsKt.findActivity(context) == null) {
                return getFallbackTheme(context);
            }
            selectedTheme = loadTheme(context);
        }

        return selectedTheme;
    }

    /**
     * Loads the same stored theme as getTheme, but caches it for callers without an activity.
     */
    public ThemeStyle getFallbackTheme(Context context) {
        if (fallbackTheme == null) {
            fallbackTheme = loadTheme(context);
        }

        return fallbackTheme;
    }

    public ThemeStyle loadTheme(Context context) {
        String themeName = AppSettings.getThemeKey(DEFAULT_THEME);

        // Example: a stored name that is not in the map is logged, the stored key is overwritten
        // with an empty string, and the default's style is built instead.
        if (!isValidTheme(themeName)) {
            LogUtil.error("JTTheme", "not valid theme " + themeName);
            AppSettings.setThemeKey("");
            themeName = DEFAULT_THEME;
        }

        // Throws NullPointerException if DEFAULT_THEME itself is not a key in the map; otherwise
        // the Integer is unboxed to the style id.
        final int resId = (int) Objects.requireNonNull(THEME_MAP.get(themeName));
        final ThemeStyle theme = new ThemeStyle(context, resId);
        LogUtil.debug("JTTheme", "theme is " + themeName);
        return theme;
    }

    public ThemeStyle getCurrentTheme(Context context) {
        return getTheme(context);
    }

    /** Selects and stores the theme, as setTheme does. */
    public void setCurrentTheme(ThemeStyle theme) {
        setTheme(theme);
    }

    /** Stores the selected theme's name again; nothing happens before a theme is selected. */
    public void save() {
        if (selectedTheme != null && isValidTheme(selectedTheme.getName())) {
            AppSettings.setThemeKey(selectedTheme.getName());
        }
    }

    /** Makes the screens opened from now on load the stored theme. */
    public void apply() {
        // Only clears the caches; the next getTheme call reloads from the stored key.
        reset();
    }

    public boolean isClassicRed(Context context) {
        // Compares the current theme's type attribute with a fixed value, and loads the theme
        // first if nothing is cached.
        return getTheme(context).getType() == 1012;
    }

    public void reset() {
        // After this, getTheme and getFallbackTheme each build a new ThemeStyle from the stored
        // name on their next call.
        selectedTheme = null;
        fallbackTheme = null;
    }

    /**
     * Holder that delays creating the single ThemeManager until getInstance is first called.
     */
    public abstract static class ThemeManagerHolder {
        public static final ThemeManager INSTANCE = new ThemeManager();

        public static ThemeManager get() {
            return INSTANCE;
        }
    }
}
