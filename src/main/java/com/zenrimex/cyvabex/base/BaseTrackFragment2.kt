/*
 * Base for full-screen dialog fragments that inflate a subclass-chosen layout and tag outgoing
 * activity launches with a tracking from-path. onCreate applies the no-title full-screen style and
 * reads the from-path from the arguments. getTrackFromPath exposes that value, and both launch
 * overrides attach it as arg_from_path. Lifecycle logging follows the other bases and is keyed by
 * getClassName.
 */
package com.zenrimex.cyvabex.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.analytics.events.TrackSource
import app.res.R
import app.webview.SafeDialogFragment
import app.util2.CountryCodes
import app.util2.LogUtil

abstract class BaseTrackFragment2 : SafeDialogFragment(), TrackSource {

    /* **********************************************************************************************
     * Fields
     * ********************************************************************************************* */

    private var fromPath: String? = null

    /**
     * Read from the arguments in onCreate.
     */
    override fun getTrackFromPath(): String? = fromPath

    /* **********************************************************************************************
     * View
     * ********************************************************************************************* */

    @LayoutRes
    abstract fun getLayoutId(): Int

    /* **********************************************************************************************
     * Inflate
     * ********************************************************************************************* */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    /* **********************************************************************************************
     * Implements Lifecycle
     * ********************************************************************************************* */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, hence onCreate; STYLE_NO_TITLE drops the
        // title area and R.style.fullScreen sets the theme.
        setStyle(STYLE_NO_TITLE, R.style.fullScreen)
        // fromPath stays null, not "" as in BaseToolbarFragment, until this line runs.
        fromPath = CountryCodes.readTrackFromPath(arguments, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logLifecycle("onFragmentViewCreated")
    }

    override fun onDestroyView() {
        logLifecycle("onFragmentDestroyView")
        super.onDestroyView()
    }

    /* **********************************************************************************************
     * Utils
     * ********************************************************************************************* */

    fun logLifecycle(lifeCycleName: String) {
        // Same "JTApp" tag and "name:class" message format as the other base fragments.
        LogUtil.debug("JTApp", "$lifeCycleName:${getClassName()}")
    }

    abstract fun getClassName(): String

    /* **********************************************************************************************
     * Track From Path
     * ********************************************************************************************* */

    override fun startActivity(intent: Intent) {
        // Overwrites any arg_from_path in the caller's Intent; a null fromPath is stored as a null
        // extra.
        super.startActivity(intent.putExtra("arg_from_path", fromPath))
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Same tagging as startActivity, so result-returning launches carry the from-path too.
        super.startActivityForResult(intent.putExtra("arg_from_path", fromPath), requestCode)
    }
}
