package com.zenrimex.cyvabex.base

/**
 * The support fragment base that takes its layout through the constructor.
 */
typealias BaseSupportFragment = BaseLayoutFragment2

/**
 * The same base, named for the screens that have a toolbar ([BaseLayoutFragment2.getSupportToolbar]).
 */
typealias BaseToolbarSupportFragment = BaseLayoutFragment2

/**
 * The support fragment that hosts a navigation graph.
 */
typealias BaseNavHostSupportFragment = BaseNavHostFragment
