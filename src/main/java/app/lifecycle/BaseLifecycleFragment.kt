package app.lifecycle

/**
 * The lifecycle-reporting base of the toolbar fragments. Every one of them is a preference screen
 * (onCreatePreferences, findPreference, a LinearLayout root that gets the toolbar), so it is
 * RxLifecycle's preference fragment.
 */
typealias BaseLifecycleFragment = com.trello.rxlifecycle4.components.preference.RxPreferenceFragmentCompat
