package app.res;

import static org.junit.Assert.assertEquals;

import com.zenrimex.cyvabex.R;

import ninegrid.PlaceholderResources;
import org.junit.Test;

public class PinnedIdsTest {

    /** The code inflates and shows these ids as numbers; res/values/public.xml must keep them. */
    @Test
    public void numericIdsThatTheCodeReadsNameTheirResources() {
        assertEquals(R.layout.item_country, ResourceIds2.resourceIdLowerY5);
        assertEquals(R.layout.view_capture_control, ResourceIds2.resourceIdE7);
        assertEquals(R.layout.view_jt_gsy_video, ResourceIds2.resourceIdZ3);
        assertEquals(R.drawable.nine_grid_placeholder, PlaceholderResources.PLACEHOLDER_RES);
    }
}
