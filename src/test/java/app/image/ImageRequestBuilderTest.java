package app.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The named entry points of the app's image requests. */
@RunWith(RobolectricTestRunner.class)
public class ImageRequestBuilderTest {

    @Test
    public void aCacheOnlyRequestStaysOffTheNetworkAndKeepsItsScaling() {
        ImageRequestBuilder request = GlideHelper.with(RuntimeEnvironment.getApplication())
                .loadUrl("https://vendor.example/a.png").fromCacheOnly();
        assertTrue(request.getOnlyRetrieveFromCache());
        assertFalse(request.isTransformationSet());
    }
}
