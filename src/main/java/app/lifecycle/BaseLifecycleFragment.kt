package app.lifecycle

/** The lifecycle-reporting fragment base, under the name the toolbar fragments extend. */
typealias BaseLifecycleFragment = LifecycleFragment
