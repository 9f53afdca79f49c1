package splash;

import android.support.v4.media.a_2;

import com.zenrimex.cyvabex.ui.splash.SplashActivity;

import wk.g_2;

/**
 * The argument is used only in the a_2.a call. startNext always receives null.
 */
public final class SplashStarter implements g_2 {
    @Override
    public final Object apply(Object obj) {
        a_2.a(obj);
        return SplashActivity.startNext(null);
    }
}
