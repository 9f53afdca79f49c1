/*
 * Sends shared text, photos and videos to a Person through MessageSender, and shows a share-result
 * dialog for a CallLog according to its type. dispatchMessage picks the show method, and the
 * matched types are tracked afterwards for special system ids. Photo and movie results wait on a
 * local-file observable, showing a progress dialog only if it is slow. Link results either show
 * the link or first download the cover image. Every dialog's result stream is bound to the
 * activity's lifecycle and subscribed with no handler.
 */
package com.zenrimex.cyvabex.im;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ROFileUrl;
import com.zenrimex.cyvabex.model.Person;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

import app.analytics.events.ImTracker;
import app.config3.Action;
import app.config3.Description;
import app.config3.Icon2;
import app.config3.Notice;
import app.dialog.MessageDialogFragment;
import app.dialog2.DialogLauncher;
import app.group.MessageSender;
import app.group2.ROFileUrlUtilsKt;
import app.image.ImageLoader;
import app.oss.UrlNormalizeKt;
import app.res.StringIds;
import app.util2.FileUtils;
import app.util2.MtcUserUtils;

import json.JsonParser;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public abstract class ImShareMessageSender {

    public static void sendTextMessage(String text, Person peer) {
        // Text longer than 16384 characters is truncated
        CallLog log = CallLog.createFromPerson(peer, "Text", text.length() > 16384L ? text.substring(0, 16384) : text);

        MessageSender.sendOtherType(log);
    }

    public static void sendPhotoMessage(String path, Person peer) {
        CallLog log = CallLog.createFromPerson(peer, "Photo", "");
        ROFileUrl url = new ROFileUrl();
        String localUri = android.net.Uri.fromFile(new File(path)).toString();
        url.setLocalUriString(localUri);

        MessageSender.sendPhotoFile(log, url);
    }

    public static void sendMovieMessage(String path, Person peer) {
        CallLog log = CallLog.createFromPerson(peer, "Movie", "");
        ROFileUrl url = new ROFileUrl();
        String localUri = android.net.Uri.fromFile(new File(path)).toString();
        url.setLocalUriString(localUri);

        MessageSender.sendVideoFile(log, url);
    }

    public static void dispatchMessage(final RxAppCompatActivity activity, final CallLog log) {
        // The switch on the type string throws NullPointerException if the type is null.
        switch (log.getType()) {
            case "Text":
            case "At":
            case "AtAll":
            case "AtSelf":
                showTextMessage(activity, log);
                break;
            case "Photo":
                showPhotoMessage(activity, log);
                break;
            case "Movie":
                showMovieMessage(activity, log);
                break;
            case "Link":
                showLinkMessage(activity, log);
                break;
            default:
                // A subtype such as "Text.x" is shown as text. Any other unmatched type returns
                // before tracking.
                if (log.getType().startsWith("Text.")) {
                    showTextMessage(activity, log);
                } else {
                    return;
                }
        }

        // Tracking happens only for handled types whose uid is a special system id.
        if (MtcUserUtils.isSpecialSystemId(log.getUid())) {
            ImTracker.imShareSuccess(log);
        }
    }

    /**
     * Merges the file observable with a 1.5 s timer whose branch shows progress and then emits
     * nothing. firstElement therefore takes the first path from the file observable. Errors end
     * the stream silently, and doFinally hides the progress dialog in every case. Unlike the photo
     * path, false is passed to createLocalFileObservable.
     */
    public static void showMovieMessage(final RxAppCompatActivity activity, CallLog log) {
        // If the content does not parse to an ROFileUrl, the null check throws before any dialog
        // appears.
        ROFileUrl urlEntity = JsonParser.fromJson(log.getContent(), ROFileUrl.class);
        Objects.requireNonNull(urlEntity);
        // The progress dialog only appears if the upload is still running after 1.5 s
        Observable.merge(IMUtils.Companion.createLocalFileObservable(activity, FileUtils.resolveFilePath(urlEntity.getLocalUriString()),
                                ROFileUrlUtilsKt.pickPlayableUrl(urlEntity), false, log.getUid()),
                        Observable.just(Boolean.TRUE).delay(1500L, TimeUnit.MILLISECONDS)
                                .doOnNext(o -> showVideoUploadProgress(activity, o))
                                .flatMap(o -> emptyVideoObservable(o)))
                .firstElement()
                .toObservable()
                .doOnNext(path -> showImageShareDialog(activity, (String) path))
                .compose(activity.bindToLifecycle())
                .onErrorResumeWith(Observable.empty())
                .doFinally(() -> hideVideoUploadProgress(activity))
                .subscribe();
    }

    /**
     * Same flow as showMovieMessage, but true is passed to createLocalFileObservable, and the path
     * goes to showPhotoShareDialog.
     */
    public static void showPhotoMessage(final RxAppCompatActivity activity, CallLog log) {
        ROFileUrl urlEntity = JsonParser.fromJson(log.getContent(), ROFileUrl.class);
        Objects.requireNonNull(urlEntity);
        // The progress dialog only appears if the upload is still running after 1.5 s
        Observable.merge(IMUtils.Companion.createLocalFileObservable(activity, FileUtils.resolveFilePath(urlEntity.getLocalUriString()),
                                ROFileUrlUtilsKt.pickPlayableUrl(urlEntity), true, log.getUid()),
                        Observable.just(Boolean.TRUE).delay(1500L, TimeUnit.MILLISECONDS)
                                .doOnNext(o -> showUploadProgress(activity, o))
                                .flatMap(o -> emptyObservable(o)))
                .firstElement()
                .toObservable()
                .doOnNext(path -> showPhotoShareDialog(activity, (String) path))
                .compose(activity.bindToLifecycle())
                .onErrorResumeWith(Observable.empty())
                .doFinally(() -> hideUploadProgress(activity))
                .subscribe();
    }

    /**
     * The argument is ignored; this always returns Observable.empty().
     */
    public static ObservableSource emptyObservable(Boolean o) {
        return Observable.empty();
    }

    /**
     * Photos end in the icon-style info dialog.
     */
    public static void showPhotoShareDialog(RxAppCompatActivity activity, String path) {
        showInfoDialog(activity, path);
    }

    /**
     * Movies end in the action-style image dialog.
     */
    public static void showImageShareDialog(RxAppCompatActivity activity, String path) {
        showImageDialog(activity, path);
    }

    public static void showUploadProgress(RxAppCompatActivity activity, Boolean o) {
        // The Boolean from the timer is ignored, and the progress dialog has an empty message.
        MessageDialogFragment.Companion.showProgress(activity, "", true);
    }

    public static void hideUploadProgress(RxAppCompatActivity activity) {
        // Runs from doFinally even when the progress dialog was never shown.
        MessageDialogFragment.Companion.dismiss(activity);
    }

    /**
     * Makes the timer branch emit nothing, so it can only trigger the progress dialog and never
     * supply the path.
     */
    public static ObservableSource emptyVideoObservable(Boolean o) {
        return Observable.empty();
    }

    public static void showVideoUploadProgress(RxAppCompatActivity activity, Boolean o) {
        MessageDialogFragment.Companion.showProgress(activity, "", true);
    }

    public static void hideVideoUploadProgress(RxAppCompatActivity activity) {
        MessageDialogFragment.Companion.dismiss(activity);
    }

    /**
     * With a non-empty link, a notice with the title and link is shown right away. Otherwise the
     * cover is downloaded first and shown as an icon.
     */
    public static void showLinkMessage(final FragmentActivity activity, CallLog log) {
        // A null parse result throws on the next line.
        final ImSystemInfo.MtcImParametersKeyBean parametersKeyBean = JsonParser.fromJson(log.getContent(), ImSystemInfo.MtcImParametersKeyBean.class);
        Objects.requireNonNull(parametersKeyBean);
        if (!TextUtils.isEmpty(parametersKeyBean.getLink())) {
            DialogLauncher launcher = new DialogLauncher.Builder(activity, activity.getString(StringIds.share_title),
                    (new Notice.NoticeBuilder(5,
                            (new Description.DescriptionBuilder(parametersKeyBean.getTitle(), parametersKeyBean.getLink())).build())).build())
                    .build();
            launcher.observeResult().compose(DialogLauncher.Companion.lifecycleTransformer(activity)).subscribe();
        } else {
            ImageLoader.downloadToFile(UrlNormalizeKt.normalizeUrl(parametersKeyBean.getCover()), new ImageLoader.DownloadCallback() {
                @Override
                public void onStart() {
                    MessageDialogFragment.Companion.showLoading(activity);
                }

                @Override
                public void onComplete(String path) {
                    // The loading dialog is dismissed before the null check, so a failed download
                    // does not leave it on screen.
                    MessageDialogFragment.Companion.dismiss(activity);
                    if (path == null) {
                        return;
                    }

                    DialogLauncher launcher = new DialogLauncher.Builder(activity, activity.getString(StringIds.share_title),
                            new Notice.NoticeBuilder(3,
                                    (new Description.DescriptionBuilder(parametersKeyBean.getTitle(), Description.formatTitle("link"))).build())
                                    .withIcon(new Icon2.IconBuilder().withLabel(path).build())
                                    .build())
                            .build();

                    launcher.observeResult().compose(DialogLauncher.Companion.lifecycleTransformer(activity)).subscribe();
                }
            });
        }
    }

    /**
     * The message content itself is the description text.
     */
    public static void showTextMessage(final FragmentActivity activity, CallLog log) {
        DialogLauncher launcher = new DialogLauncher.Builder(activity, activity.getString(StringIds.share_title),
                (new Notice.NoticeBuilder(5,
                        (new Description.DescriptionBuilder(log.getContent(), Description.formatTitle("it"))).build())).build())
                .build();
        launcher.observeResult().compose(DialogLauncher.Companion.lifecycleTransformer(activity)).subscribe();
    }

    /**
     * The file path is passed as the icon's label.
     */
    public static void showInfoDialog(final FragmentActivity activity, String path) {
        DialogLauncher launcher = new DialogLauncher.Builder(activity, activity.getString(StringIds.share_title),
                (new Notice.NoticeBuilder(3,
                        (new Description.DescriptionBuilder(activity.getString(StringIds.share_media_text), Description.formatTitle("ii"))).build()))
                        .withIcon((new Icon2.IconBuilder()).withLabel(path).build())
                        .build())
                .build();
        launcher.observeResult().compose(DialogLauncher.Companion.lifecycleTransformer(activity)).subscribe();
    }

    public static void showImageDialog(final FragmentActivity activity, String path) {
        String p = Uri.parse(path).getPath();
        DialogLauncher launcher = new DialogLauncher.Builder(activity, activity.getString(StringIds.share_title),
                (new Notice.NoticeBuilder(4,
                        (new Description.DescriptionBuilder(activity.getString(StringIds.share_media_text), Description.formatTitle("iv"))).build()))
                        .withAction((new Action.ActionBuilder()).withLabel(p).build())
                        .build())
                .build();
        launcher.observeResult().compose(DialogLauncher.Companion.lifecycleTransformer(activity)).subscribe();
    }
}
