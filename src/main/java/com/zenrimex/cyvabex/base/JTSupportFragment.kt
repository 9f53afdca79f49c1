package com.zenrimex.cyvabex.base

/**
 * The app's support fragments, BaseFragment and BaseLayoutFragment2 alike, as their callers cast
 * them to start and pop fragments.
 */
typealias JTSupportFragment = FragmentNavigator
