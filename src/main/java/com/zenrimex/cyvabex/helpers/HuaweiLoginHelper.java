/*
 * Gives one shared login helper. On first use, InstanceHolder tries to create the class named by
 * its string through JusHelper.getInstanceForName. If that fails, it uses this base class, whose
 * login calls emit an ErrorCodeException, whose isSupport returns false and whose logout does
 * nothing.
 */
package com.zenrimex.cyvabex.helpers;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.errors.ErrorCodeException;

import io.reactivex.rxjava3.core.Observable;

import account2.SocialUserInfo;

@Keep
public class HuaweiLoginHelper {

    public static HuaweiLoginHelper getInstance() {
        return InstanceHolder.get();
    }

    public Observable<SocialUserInfo> login(FragmentActivity activity) {
        return Observable.error(new ErrorCodeException("Not implement"));
    }

    public Observable<SocialUserInfo> login(Fragment fragment) {
        return Observable.error(new ErrorCodeException("Not implement"));
    }

    public boolean isSupport(Context context) {
        return false;
    }

    public void logout() {
    }


    public abstract static class InstanceHolder {
        public static final HuaweiLoginHelper instance;

        static {
            // Runs once, during class initialization on the first getInstance call; a class
            // created from that name takes the place of the base behaviour.
            HuaweiLoginHelper helper = JusHelper.getInstanceForName("com.zenrimex.cyvabex.huawei.JTHuaweiLoginHelper");
            instance = helper == null ? new HuaweiLoginHelper() : helper;
        }

        public static HuaweiLoginHelper get() {
            return instance;
        }
    }
}
