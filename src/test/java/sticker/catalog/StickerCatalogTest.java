package sticker.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import doodle.glide.LruJsonCache;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The sticker panel's catalog, read from the app's own stickers resource, and the sticker JSON cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerCatalogTest {

    @Test
    public void catalogListsGroupsInDocumentOrderWithTheirFiles() {
        List groups = StickerLoader.parseStickers(RuntimeEnvironment.getApplication());

        assertNotNull(groups);
        assertFalse(groups.isEmpty());
        List first = (List) groups.get(0);
        Sticker sticker = (Sticker) first.get(0);
        // the group name is the group tag's first attribute
        assertEquals("default", sticker.getGroup());
        assertEquals("sticker_cry.png", sticker.getFileName());
        assertEquals("sticker_cry", StickerLoader.stripExtension(sticker.getFileName()));
    }

    @Test
    public void jsonTooBigForTheCacheDropsOnlyTheOlderEntryUnderItsKey() {
        LruJsonCache cache = new LruJsonCache(8);
        cache.put("a", "[1]");
        cache.put("b", "[2]");

        cache.put("a", "[1,2,3,4,5]");
        assertNull(cache.get("a"));
        // storing it anyway would have evicted everything else to make room
        assertEquals("[2]", cache.get("b"));
    }
}
