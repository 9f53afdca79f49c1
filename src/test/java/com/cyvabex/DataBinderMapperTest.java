package com.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs every layout that the app's mappers name through the data-binding runtime, the way the
 * screens reach it: DataBindingUtil loads the merged mapper, which asks the app's mappers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBinderMapperTest {

    private static final int MATERIAL_THEME =
            com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar;

    @Test
    public void everyMappedLayoutInflatesBindsAndSetsContentToItsBinding() throws Exception {
        // Tag to layout id, as the mappers' reverse tables hold them (the variant folders too).
        Map<String, Integer> tags = new TreeMap<>();
        tags.putAll(table("com.cyvabex.DataBinderMapperImpl$InnerLayoutIdLookup", "sKeys"));
        tags.putAll(table("com.cyvabex.jusfamily.DataBinderMapperImpl$LayoutIds", "layoutIdMap"));
        assertTrue(tags.size() > 300);

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(MATERIAL_THEME);
        List<String> failures = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : tags.entrySet()) {
            String tag = entry.getKey();
            int layoutId = entry.getValue();
            try {
                String folder = tag.substring(0, tag.indexOf('/'));
                Context context = contextFor(activity, folder);
                LayoutInflater inflater = LayoutInflater.from(context);

                ViewDataBinding inflated = DataBindingUtil.inflate(inflater, layoutId, new FrameLayout(context), false);
                assertNotNull("no binding", inflated);
                assertSame(inflated, DataBindingUtil.getBinding(inflated.getRoot()));
                inflated.invalidateAll();
                inflated.executePendingBindings();
                assertTrue(!inflated.hasPendingBindings());

                // The resource that this configuration picks carries this tag, and binding it again
                // gives the same class; the tag is spent once the binding holds the root.
                View view = inflater.inflate(layoutId, new FrameLayout(context), false);
                assertEquals(tag, view.getTag());
                ViewDataBinding bound = DataBindingUtil.bind(view);
                assertSame(inflated.getClass(), bound.getClass());
                assertNull(view.getTag());

                if (folder.equals("layout")) {
                    ViewDataBinding content = DataBindingUtil.setContentView(activity, layoutId);
                    assertSame(inflated.getClass(), content.getClass());
                    content.executePendingBindings();
                }
            } catch (Throwable t) {
                failures.add(tag + ": " + t);
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    /** A context whose configuration selects the given layout folder, with a Material theme. */
    private static Context contextFor(Activity activity, String folder) {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        if (folder.equals("layout-w600dp")) {
            config.screenWidthDp = 700;
        } else if (folder.equals("layout-w840dp")) {
            config.screenWidthDp = 900;
        } else if (folder.equals("layout-sw600dp-land")) {
            config.smallestScreenWidthDp = 700;
            config.screenWidthDp = 1000;
            config.screenHeightDp = 700;
            config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return new ContextThemeWrapper(activity.createConfigurationContext(config), MATERIAL_THEME);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> table(String holder, String field) throws Exception {
        return (Map<String, Integer>) Class.forName(holder).getField(field).get(null);
    }
}
