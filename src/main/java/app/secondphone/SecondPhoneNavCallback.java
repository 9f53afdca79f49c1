package app.secondphone;

import com.zenrimex.cyvabex.secondphone.SecondPhoneMainNavFragment;

import rm.l;

public final class SecondPhoneNavCallback implements l {
    public final SecondPhoneMainNavFragment fragment;

    public SecondPhoneNavCallback(SecondPhoneMainNavFragment secondPhoneMainNavFragment) {
        this.fragment = secondPhoneMainNavFragment;
    }

    @Override
    public final Object invoke(Object p) {
        android.support.v4.media.a_2.a(p);
        return SecondPhoneMainNavFragment.handleResult(
                this.fragment,
                null
        );
    }
}
