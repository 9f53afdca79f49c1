/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions3), which the registry doesn't serve.
 * A headless fragment that asks the platform for permissions and hands each answer to the subject
 * that waits for it.
 */
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.subjects.ReplaySubject;

public class RxPermissionsFragment extends Fragment {
    private static final int PERMISSIONS_REQUEST_CODE = 42;

    private final Map<String, ReplaySubject<Permission>> subjects = new HashMap<>();

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    @SuppressWarnings("deprecation")
    void requestPermissions(String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        if (permissions.length == 0) {
            // Empty arrays are the platform's cancellation (e.g. a request while the activity's last one is open):
            // each waiting permission is answered with its state as it stands, else it would wait for good and
            // every later request for it would join the wait instead of asking.
            permissions = subjects.keySet().toArray(new String[0]);
        }
        for (int i = 0; i < permissions.length; i++) {
            ReplaySubject<Permission> subject = subjects.remove(permissions[i]);
            if (subject == null) {
                continue;
            }
            boolean granted = i < grantResults.length ? grantResults[i] == PackageManager.PERMISSION_GRANTED : isGranted(permissions[i]);
            subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])));
            subject.onComplete();
        }
    }

    boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    ReplaySubject<Permission> getSubjectByPermission(String permission) {
        return subjects.get(permission);
    }

    boolean containsByPermission(String permission) {
        return subjects.containsKey(permission);
    }

    void setSubjectForPermission(String permission, ReplaySubject<Permission> subject) {
        subjects.put(permission, subject);
    }
}
