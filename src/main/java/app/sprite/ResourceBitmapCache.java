/*
 * Supplies game bitmaps by name from Android resources and keeps each successfully decoded one in
 * memory. The constructor fills a fixed name-to-resource-id table; load looks the name up, returns
 * the cached Bitmap if there is one and otherwise decodes and caches it. Names outside the table
 * yield null.
 */
package app.sprite;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

import app.game2.BitmapSource;
import app.res.ResourceIds;
import app.system.BitmapDecoder;

public class ResourceBitmapCache implements BitmapSource {

    /**
     * Name to boxed resource id, filled once in the constructor; a name absent here is never
     * decoded.
     */
    public final HashMap resourceIds = new HashMap();
    /**
     * Name to decoded Bitmap; entries are added only after a successful decode and are never
     * removed.
     */
    public final HashMap bitmapCache = new HashMap();

    public final Context context;

    public ResourceBitmapCache(Context context) {
        this.context = context;
        resourceIds.put("santa_red", Integer.valueOf(ResourceIds.santa_red));
        resourceIds.put("santa_blue", Integer.valueOf(ResourceIds.santa_blue));
        resourceIds.put("column_body_red", Integer.valueOf(ResourceIds.column_body_red));
        resourceIds.put("column_body_blue", Integer.valueOf(ResourceIds.column_body_blue));
        resourceIds.put("column_cap_bottom_red", Integer.valueOf(ResourceIds.column_cap_bottom_red));
        resourceIds.put("column_cap_bottom_blue", Integer.valueOf(ResourceIds.column_cap_bottom_blue));
        resourceIds.put("column_cap_top_red", Integer.valueOf(ResourceIds.column_cap_top_red));
        resourceIds.put("column_cap_top_blue", Integer.valueOf(ResourceIds.column_cap_top_blue));
        resourceIds.put("propeller_1", Integer.valueOf(ResourceIds.propeller_1));
        resourceIds.put("propeller_2", Integer.valueOf(ResourceIds.propeller_2));
        resourceIds.put("propeller_3", Integer.valueOf(ResourceIds.propeller_3));
        resourceIds.put("propeller_4", Integer.valueOf(ResourceIds.propeller_4));
        resourceIds.put("propeller_5", Integer.valueOf(ResourceIds.propeller_5));
        resourceIds.put("propeller_6", Integer.valueOf(ResourceIds.propeller_6));
        resourceIds.put("ground_long_shot", Integer.valueOf(ResourceIds.ground_long_shot));
        resourceIds.put("ground_close_shot", Integer.valueOf(ResourceIds.ground_close_shot));
    }

    @Override
    public Bitmap load(String name) {
        int resourceId = getResourceId(name);
        Bitmap bitmap = null;
        // An unknown name maps to 0, which fails this check, so load returns null without touching
        // the cache or the resources.
        if (resourceId > 0) {
            Bitmap cachedBitmap = (Bitmap) bitmapCache.get(name);
            if (cachedBitmap == null) {
                cachedBitmap = BitmapDecoder.decodeResource(context.getResources(), resourceId);
                // A failed decode is not stored, so the next load of that name tries again.
                // Example: the first load("propeller_3") decodes and stores the bitmap, and a
                // second call returns that same Bitmap object.
                if (cachedBitmap != null) {
                    bitmapCache.put(name, cachedBitmap);
                }
            }
            bitmap = cachedBitmap;
        }
        return bitmap;
    }

    public final int getResourceId(String name) {
        Integer value = (Integer) resourceIds.get(name);
        // 0 marks a missing name for the check in load.
        return value != null ? value.intValue() : 0;
    }
}
