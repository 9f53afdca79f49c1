package com.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.databinding.ProfileListBinding2;
import app.res.ViewIds;
import com.zenrimex.cyvabex.view.AvatarView;
import start.AppTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs every layout that the app's mappers name through the data-binding runtime, the way the
 * screens reach it: DataBindingUtil loads the merged mapper, which asks the app's mappers.
 */
@RunWith(AppTestRunner.class)
public class DataBinderMapperTest {

    private static final int APP_THEME = com.zenrimex.cyvabex.R.style.AppTheme;

    @Test
    public void everyMappedLayoutBindsToItsClassAndEveryVariableIdHasItsName() throws Exception {
        // Tag to layout id, as the mappers' reverse tables hold them (the variant folders too).
        Map<String, Integer> tags = new TreeMap<>();
        tags.putAll(com.cyvabex.DataBinderMapperImpl.InnerLayoutIdLookup.sKeys);
        tags.putAll(com.cyvabex.jusfamily.DataBinderMapperImpl.LayoutIds.layoutIdMap);
        tags.putAll(com.cyvabex.family.android.DataBinderMapperImpl.LayoutIds.layoutIdMap);
        // Every layout that a mapper binds has its tag in the reverse tables, so none escapes the loop.
        assertAllTagged(com.cyvabex.DataBinderMapperImpl.layoutCodes, tags);
        assertAllTagged(com.cyvabex.jusfamily.DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP, tags);
        assertAllTagged(com.cyvabex.family.android.DataBinderMapperImpl.layoutKeys, tags);
        assertTrue(tags.size() > 300);

        // The screens inflate through an AppCompat activity's inflater, in the app's theme.
        AppCompatActivity activity = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        List<String> failures = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : tags.entrySet()) {
            String tag = entry.getKey();
            int layoutId = entry.getValue();
            try {
                String folder = tag.substring(0, tag.indexOf('/'));
                Context context = contextFor(activity, folder);
                LayoutInflater inflater = activity.getLayoutInflater().cloneInContext(context);

                ViewDataBinding inflated = DataBindingUtil.inflate(inflater, layoutId, new FrameLayout(context), false);
                assertNotNull("no binding", inflated);
                assertSame(inflated, DataBindingUtil.getBinding(inflated.getRoot()));
                assertViewsFound(inflated);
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
                Throwable cause = t;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(tag + ": " + t + (cause == t ? "" : " <- " + cause));
            }
        }
        // The bindings name their variables by BR id; the app's mapper, and the merged one, give
        // each id back its name.
        DataBinderMapper appMapper = new com.cyvabex.DataBinderMapperImpl();
        for (Field field : BR.class.getFields()) {
            int id = field.getInt(null);
            String name = appMapper.convertBrIdToString(id);
            String merged = DataBindingUtil.convertBrIdToString(id);
            if (!field.getName().equals(name) || !field.getName().equals(merged)) {
                failures.add("BR." + field.getName() + ": " + name + ", " + merged);
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    @Test
    public void profileListHoldsTheListTitleAsNameAndTheSubtitleAsStatus() {
        AppCompatActivity activity = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        ConstraintLayout root = new ConstraintLayout(activity);
        root.setTag("layout/profile_list_0");
        RecyclerView list = new RecyclerView(activity);
        list.setTag("binding_1");
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setId(ViewIds.toolbar);
        AvatarView avatar = new AvatarView(activity, null);
        avatar.setId(ViewIds.avatar);
        AppCompatTextView title = new AppCompatTextView(activity);
        title.setId(ViewIds.listTitle);
        AppCompatTextView subtitle = new AppCompatTextView(activity);
        subtitle.setId(ViewIds.listSubtitle);
        for (View child : new View[] {list, toolbar, avatar, title, subtitle}) {
            root.addView(child);
        }

        ProfileListBinding2 binding = new ProfileListBinding2(null, root);
        assertSame(title, binding.nameText);
        assertSame(subtitle, binding.statusText);
    }

    /** The binding found every view it holds: by id, by binding_N tag, or as an included layout's binding. */
    private static void assertViewsFound(ViewDataBinding binding) throws IllegalAccessException {
        for (Class<?> c = binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                boolean held = View.class.isAssignableFrom(type) || ViewBinding.class.isAssignableFrom(type);
                if (held && Modifier.isFinal(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    assertNotNull(c.getSimpleName() + "." + field.getName(), field.get(binding));
                }
            }
        }
    }

    /** A context whose configuration selects the given layout folder, in the app's theme. */
    private static Context contextFor(AppCompatActivity activity, String folder) {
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
        return new ContextThemeWrapper(activity.createConfigurationContext(config), APP_THEME);
    }

    public static class ThemedActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(APP_THEME);
            super.onCreate(savedInstanceState);
        }
    }

    private static void assertAllTagged(SparseIntArray forward, Map<String, Integer> tags) {
        for (int i = 0; i < forward.size(); i++) {
            assertTrue("layout " + Integer.toHexString(forward.keyAt(i)) + " has no tag",
                    tags.containsValue(forward.keyAt(i)));
        }
    }
}
