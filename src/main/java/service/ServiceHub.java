/*
 * One shared instance holds the observers and a single connectivity receiver. The first observe
 * call creates and registers that receiver with the application context, under the lock, so
 * concurrent calls make only one; each broadcast computes netType once and hands it to every
 * listed observer, and each new observer is also called at once with the current type.
 */
package service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.JTApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util2.SystemServices;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Watches the device's connectivity and tells its observers the network type in MtcDelegate's
 * terms: -2 unavailable, 0 mobile (1 to 255 a mobile subtype), 256 wifi or ethernet. An observer
 * hears the current type at once and then every change.
 */
public final class ServiceHub {
    private static final ServiceHub INSTANCE = new ServiceHub();

    /**
     * Copy-on-write lets broadcasts iterate while observe adds.
     */
    private final List<Function1<? super Integer, Unit>> observers = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;

    private ServiceHub() {
    }

    public static ServiceHub getInstance() {
        return INSTANCE;
    }

    public synchronized void observe(Function1<? super Integer, Unit> observer) {
        observers.add(observer);
        Context context = JTApp.context;
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    int type = netType(ctx);
                    for (Function1<? super Integer, Unit> o : observers) {
                        o.invoke(type);
                    }
                }
            };
            ContextCompat.registerReceiver(context, receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        observer.invoke(netType(context));
    }

    public static int netType(Context context) {
        NetworkInfo info = SystemServices.getConnectivityManager(context).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -2;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes are clamped to 0..255 so they never reach 256, the wifi value; e.g.
            // a subtype of 13 passes as 13.
            return Math.max(0, Math.min(255, info.getSubtype()));
        }
        // Every connected type other than TYPE_MOBILE reaches this line and gets 256.
        return 256;
    }
}
