/*
 * Holds a title, subtitle and footer as plain strings, which DescriptionBuilder fills through the
 * static setters and buildText joins into one newline-separated text. The static helpers read
 * localized strings from the static JTApp.context, some formatted with the id from
 * JTProfileManager's singleton, so that context must be set before they are called.
 */
package app.config3;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.res.StringIds;

public class Description {
    public String title = "";
    public String subtitle = "";
    public String footer = "";

    public Description() {
    }

    public static class DescriptionBuilder {
        public final Description description;

        /**
         * Leaves the subtitle at its empty default, so buildText can fall back to the notice line
         * instead.
         */
        public DescriptionBuilder(String title, String footer) {
            this.description = new Description();
            setTitle(this.description, title);
            setFooter(this.description, footer);
        }

        public DescriptionBuilder(String title, String subtitle, String footer) {
            this.description = new Description();
            setTitle(this.description, title);
            setSubtitle(this.description, subtitle);
            setFooter(this.description, footer);
        }

        /**
         * Returns the instance the builder has been filling, so later calls to the static setters
         * change what callers already hold.
         */
        public Description build() {
            return description;
        }
    }

    public static void setSubtitle(Description instance, String subtitle) {
        instance.subtitle = subtitle;
    }

    public static void setTitle(Description instance, String title) {
        instance.title = title;
    }

    public static void setFooter(Description instance, String footer) {
        instance.footer = footer;
    }

    public static String selfTitle() {
        return JTApp.context.getString(StringIds.selfTitleFormat, JTProfileManager.getInstance().getCyvabexId());
    }

    public static String defaultTitle() {
        Context appContext = JTApp.context;
        // One resource string is passed as the format argument of another, so the default name
        // ends up inside the default title format.
        return appContext.getString(StringIds.defaultTitleFormat, appContext.getString(StringIds.defaultTitleName));
    }

    public static String selfSubtitle() {
        return JTApp.context.getString(StringIds.selfSubtitleFormat, JTProfileManager.getInstance().getCyvabexId());
    }

    public static String defaultDescription() {
        return JTApp.context.getString(StringIds.defaultDescription);
    }

    public static String emptyText() {
        return JTApp.context.getString(StringIds.emptyText);
    }

    public static String unknownText() {
        return JTApp.context.getString(StringIds.unknownText);
    }

    public static String formatTitle(String v) {
        return JTApp.context.getString(StringIds.titleFormat, v);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getFooter() {
        return footer;
    }

    /**
     * Starts from the title and adds each later part after a newline, with TextUtils.isEmpty
     * treating null and "" alike. The subtitle wins over the notice, so at most one of them
     * appears: title "A", subtitle "", notice "N", footer "F" gives "A\nN\nF", while subtitle "S"
     * gives "A\nS\nF" and drops the notice.
     */
    public String buildText(String notice) {
        String description = getTitle();
        if (!TextUtils.isEmpty(getSubtitle())) {
            description = description + "\n" + getSubtitle();
        } else if (!TextUtils.isEmpty(notice)) {
            description = description + "\n" + notice;
        }
        if (!TextUtils.isEmpty(getFooter())) {
            description = description + "\n" + getFooter();
        }
        return description;
    }
}
