package start;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.annotation.Config;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.DefaultManifestFactory;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Robolectric's runner, with two changes. The start is as on a device: the manifest's content
 * providers are installed before the Application's onCreate (androidx.startup's initializers run
 * there), where Robolectric would otherwise create them only when first asked for; and the clock
 * shows the present (the machine's time, which the stand-ins stamp with), where Robolectric's starts near 1970.
 * <p>
 * It also runs the family or the kids app, which the code tells apart by the package name: a test that names
 * one ({@code @Config(manifest = FAMILY)}), or the start.app setting (family or kids), gets that
 * app's manifest and resources, which the build makes in target/family and target/kids.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The other apps, as a test names one: {@code @Config(manifest = AppTestRunner.FAMILY)}. */
    public static final String FAMILY = "family";
    public static final String KIDS = "kids";

    @Override
    protected ManifestFactory getManifestFactory(Config config) {
        String app = config.manifest().equals(FAMILY) || config.manifest().equals(KIDS) ? config.manifest()
                : System.getProperty("start.app", "");
        if (app.isEmpty()) {
            return super.getManifestFactory(config);
        }
        Properties properties = new Properties();
        properties.putAll(getBuildSystemApiProperties());
        File dir = new File(new File(properties.getProperty("android_resource_apk")).getParentFile(), app);
        properties.setProperty("android_merged_manifest", new File(dir, "AndroidManifest.xml").getPath());
        properties.setProperty("android_resource_apk", new File(dir, "resources.ap_").getPath());
        properties.setProperty("android_custom_package", app.equals(FAMILY) ? "com.cyvabex.family.android" : "com.cyvabex.kids.android");
        return c -> new DefaultManifestFactory(properties).identify(
                new Config.Builder(c).setManifest(Config.DEFAULT_MANIFEST_NAME).build());
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        sandbox.getRobolectricClassLoader().loadClass("android.os.SystemClock").getMethod("setCurrentTimeMillis", long.class)
                .invoke(null, System.currentTimeMillis());
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
