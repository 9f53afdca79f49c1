/*
 * Shows a QR code as the whole content view: the user's own text by default, or a group's join
 * link when a group id is passed. onCreate builds the text as an Observable, turns it into a
 * bitmap on an io thread and sets it on the main thread. Any error closes the activity. The
 * subscription is kept so that onDestroy can cancel it.
 */
package com.zenrimex.cyvabex.ui.qrcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.config3.Description
import app.res.ResourceIds
import app.util2.GroupCallLogFactory
import com.zenrimex.cyvabex.http.ApiClientHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import qrcode.QrCodeGenerator

/**
 * The user's own QR code (the text that the add-friend page shows as a code too), or, for a
 * group, the join link that the back end issues for it.
 */
class MyQRActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyQRActivity::class.java))
        }

        @JvmStatic
        fun launch(activity: Activity, groupId: String?) {
            // A null group id opens the same page as start.
            activity.startActivity(Intent(activity, MyQRActivity::class.java).putExtra("extra_group_id", groupId))
        }
    }

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(this)
        setContentView(image)
        val groupId = intent.getStringExtra("extra_group_id")
        // An empty id is treated like a missing one and shows the user's own code.
        val content: Observable<String> = if (groupId.isNullOrEmpty()) {
            Observable.fromCallable { Description.selfSubtitle() }
        } else {
            // fromCallable delays building the body until subscription, so both it and the link
            // request run on the io scheduler.
            Observable.fromCallable { GroupCallLogFactory.getGroupQrCodeBody(groupId) }
                .flatMap { ApiClientHelper.getInstance().getQRCodeLink(it) }
        }
        // Three quarters of the screen width, multiplied before dividing; for example, 1080 px
        // gives 810 px.
        val size = resources.displayMetrics.widthPixels * 3 / 4
        disposable = content
            .map { QrCodeGenerator.createQrCode(it, size, Color.parseColor("#FF444444"), BitmapFactory.decodeResource(resources, ResourceIds.qr_code_logo)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ image.setImageBitmap(it) }, { finish() })
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
