package screencapture;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.subjects.PublishSubject;

public class PermissionRequester {
    public Provider<PermissionFragment> provider;

    public PermissionRequester(Fragment fragment) {
        // The fragment is resolved lazily on the first get and then cached.
        provider = createProvider(fragment.getChildFragmentManager());
    }

    public final PermissionFragment findFragment(FragmentManager fragmentManager) {
        return (PermissionFragment) fragmentManager.findFragmentByTag("RxScreenCapturePermissions");
    }

    public final Provider<PermissionFragment> createProvider(FragmentManager fragmentManager) {
        return new Provider<PermissionFragment>() {
            public PermissionFragment fragment;

            @Override
            public synchronized PermissionFragment get() {
                if (fragment == null) {
                    fragment = getOrCreateFragment(fragmentManager);
                }
                return fragment;
            }
        };
    }

    /**
     * Reuses the retained fragment found by tag. A new one is committed synchronously, so it is
     * attached before requestPermission calls requireContext.
     */
    public final PermissionFragment getOrCreateFragment(FragmentManager fragmentManager) {
        PermissionFragment permissionFragment = findFragment(fragmentManager);
        boolean isFragmentCreated = permissionFragment == null;
        if (isFragmentCreated) {
            permissionFragment = new PermissionFragment();
            fragmentManager.beginTransaction().add(permissionFragment, "RxScreenCapturePermissions").commitNowAllowingStateLoss();
        }
        return permissionFragment;
    }

    public Observable request() {
        // Each request installs a fresh callback, replacing any earlier one, and returns a replay
        // of that callback connected before the request starts.
        provider.get().setCallback(PublishSubject.create());
        Observable result = provider.get().getCallback().replay().autoConnect(0);
        provider.get().requestPermission();
        return result;
    }

    public interface Provider<T> {
        T get();
    }
}
