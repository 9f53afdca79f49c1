/*
 * Kotlin Function1 adapter: invoke ignores its argument and returns whatever
 * SecondPhoneMainNavFragment.handleResult gives for the stored fragment and null.
 */
package app.secondphone;

import com.zenrimex.cyvabex.secondphone.SecondPhoneMainNavFragment;

import kotlin.jvm.functions.Function1;

public final class SecondPhoneNavCallback implements Function1 {
    public final SecondPhoneMainNavFragment fragment;

    public SecondPhoneNavCallback(SecondPhoneMainNavFragment secondPhoneMainNavFragment) {
        this.fragment = secondPhoneMainNavFragment;
    }

    @Override
    public final Object invoke(Object p) {
        return SecondPhoneMainNavFragment.handleResult(
                this.fragment,
                null
        );
    }
}
