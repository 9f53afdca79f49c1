/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions3), which the registry doesn't serve.
 * Written from the app's callers: asks for runtime permissions through the platform's own calls (a
 * headless RxPermissionsFragment) and emits the answers as RxJava 3 streams. A permission that is
 * held already is answered at once, without asking.
 */
package com.tbruyelle.rxpermissions3;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.ReplaySubject;

public class RxPermissions {
    static final String TAG = RxPermissions.class.getSimpleName();

    private final FragmentManager fragmentManager;
    private RxPermissionsFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    private RxPermissionsFragment getFragment() {
        if (fragment == null) {
            Fragment found = fragmentManager.findFragmentByTag(TAG);
            if (found instanceof RxPermissionsFragment) {
                fragment = (RxPermissionsFragment) found;
            } else {
                fragment = new RxPermissionsFragment();
                fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
            }
        }
        return fragment;
    }

    /** One answer: true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).buffer(permissions.length).map(list -> {
            for (Permission p : list) {
                if (!p.granted) {
                    return false;
                }
            }
            return !list.isEmpty();
        });
    }

    /** One answer for all: granted when all are, with a rationale to show when any has one. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).buffer(permissions.length).map(list -> {
            StringBuilder names = new StringBuilder();
            boolean granted = !list.isEmpty();
            boolean rationale = false;
            for (Permission p : list) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(p.name);
                granted &= p.granted;
                rationale |= !p.granted && p.shouldShowRequestPermissionRationale;
            }
            return new Permission(names.toString(), granted, rationale);
        });
    }

    public boolean isGranted(String permission) {
        return getFragment().isGranted(permission);
    }

    public boolean isRevoked(String permission) {
        return !isGranted(permission);
    }

    /** One answer per permission. */
    public Observable<Permission> requestEach(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return Observable.error(new IllegalArgumentException("RxPermissions.request requires at least one permission"));
        }
        return Observable.defer(() -> {
            RxPermissionsFragment f = getFragment();
            List<Observable<Permission>> answers = new ArrayList<>(permissions.length);
            List<String> unrequested = new ArrayList<>();
            for (String permission : permissions) {
                if (f.isGranted(permission)) {
                    answers.add(Observable.just(new Permission(permission, true, false)));
                    continue;
                }
                ReplaySubject<Permission> subject = f.getSubjectByPermission(permission);
                if (subject == null) {
                    unrequested.add(permission);
                    subject = ReplaySubject.create();
                    f.setSubjectForPermission(permission, subject);
                }
                answers.add(subject);
            }
            if (!unrequested.isEmpty()) {
                f.requestPermissions(unrequested.toArray(new String[0]));
            }
            return Observable.concat(answers);
        });
    }
}
