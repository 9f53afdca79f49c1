package app.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.companion.CompanionDeviceManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.polidea.rxandroidble3.RxBleConnection;
import com.polidea.rxandroidble3.exceptions.BleException;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.bt.JTBTSupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCompanionDeviceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.subjects.PublishSubject;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pairing: a product is picked and its device scanned for; with no device in reach the scan screen says so and offers a retry. A paired device's link that drops is reported as disconnected. */
@RunWith(AppTestRunner.class)
public class BtPairingTest {

    @Test
    public void scanThatFindsNothingShowsFailureAndRetry() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppDriver driver = new AppDriver();
        Activity bt = driver.start(new Intent(RuntimeEnvironment.getApplication(), JTBTSupportActivity.class));

        SelectProductFragment select = fragment(bt, SelectProductFragment.class);
        assertNotNull("the product list shows", select);
        RecyclerView list = select.requireView().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        AppDriver.idle();

        BtScanDeviceFragment scan = fragment(bt, BtScanDeviceFragment.class);
        assertNotNull("the scan screen shows", scan);
        View action = scan.requireView().findViewById(R.id.tvAction);
        action.performClick();
        AppDriver.idle();
        assertEquals(View.GONE, action.getVisibility());

        ShadowCompanionDeviceManager companion = Shadow.extract(bt.getSystemService(CompanionDeviceManager.class));
        companion.getLastAssociationCallback().onFailure("no device found");
        AppDriver.idle();
        assertEquals(bt.getString(R.string.bt_scan_failure_title),
                ((TextView) scan.requireView().findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(bt.getString(R.string.retry), ((TextView) action).getText().toString());
    }

    @Test
    public void aLinkThatDropsAfterNotificationSetupIsReportedDisconnected() {
        PublishSubject<byte[]> notifications = PublishSubject.create();
        RxBleConnection link = (RxBleConnection) Proxy.newProxyInstance(RxBleConnection.class.getClassLoader(),
                new Class<?>[]{RxBleConnection.class}, (proxy, method, args) -> Observable.just(notifications));
        List<Boolean> states = new ArrayList<>();
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        Disposable watch = BleManager.INSTANCE.observeConnectionState().subscribe(states::add);
        try {
            // The stand-in device has no radio: its failing connection is swapped for one that opens.
            RxJavaPlugins.setOnObservableAssembly(o -> o.getClass().getSimpleName().equals("ObservableError") ? Observable.just(link) : o);
            BleManager.INSTANCE.connect("00:11:22:33:44:55");
            RxJavaPlugins.setOnObservableAssembly(null);
            notifications.onError(new BleException("link lost"));
        } finally {
            RxJavaPlugins.reset();
            watch.dispose();
        }
        assertEquals(List.of(true, false), states);
        assertTrue("no error goes unhandled: " + unhandled, unhandled.isEmpty());
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
