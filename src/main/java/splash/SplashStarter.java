/*
 * RxJava Function that passes its input to a_2.a, then returns SplashActivity.startNext called
 * with null.
 */
package splash;

import android.support.v4.media.a_2;

import com.zenrimex.cyvabex.ui.splash.SplashActivity;

import io.reactivex.rxjava3.functions.Function;

public final class SplashStarter implements Function {
    @Override
    public final Object apply(Object obj) {
        a_2.a(obj);
        return SplashActivity.startNext(null);
    }
}
