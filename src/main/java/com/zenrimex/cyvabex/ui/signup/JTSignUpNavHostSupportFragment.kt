package com.zenrimex.cyvabex.ui.signup

/**
 * The sign-up flow's navigation host under the name that its pages cast their host to.
 */
typealias JTSignUpNavHostSupportFragment = app.account.SignUpNavHostFragment
