/*
 * Launches other apps' activities: the camera, social profiles, the app store, maps and SMS. Every
 * launch goes through wrappers that catch the failure instead of letting it propagate. startIntent
 * is the core: it can add NEW_TASK|CLEAR_TOP, calls startActivity, and returns false on any
 * exception, optionally with a toast. Profile launches pass no toast; when the native app cannot
 * be started, they open the web page in WebViewActivity instead. openWeiboLink turns the path of a
 * web link into a native-app URI and reports whether it launched.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.webview.WebViewActivity;

import app.res.StringIds;

/**
 * 主要用于启动第三方的intent
 */
public abstract class IntentUtils2 {

    //启动Camera
    public static void openCamera(Activity context, int requestCode) {
        // The result reaches the activity's onActivityResult with requestCode; a launch failure
        // shows a toast.
        Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
        startActivityForResultSafely(context, intent, requestCode);
    }

    //启动instagram主页
    public static void openInstagram(Context context) {
        Intent instagram = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/example_app"));
        // setPackage restricts the intent to that one app, so when the app is absent startActivity
        // throws, startIntent returns false and the web page opens instead.
        instagram.setPackage("com.instagram.android");
        if (!startIntent(context, instagram, false, true)) {
            WebViewActivity.start(context, "https://instagram.com/example_app");
        }
    }

    /**
     * 启动应用市场
     */
    public static void openAppStore(Context context) {
        // StoreChannel picks the store URI scheme; both schemes carry this app's own package name.
        Uri uri = StoreChannel.isAmazon() ? Uri.parse("amzn://apps/android?p=" + context.getPackageName())
                : Uri.parse("market://details?id=" + context.getPackageName());
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, uri));
    }


    /**
     * 启动地图
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public static void openMap(Context context, double latitude, double longitude) {
        // The coordinates are concatenated as text, so 31.2 and 121.5 give "geo:31.2,121.5".
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude);
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * 启动短信，并且填充短信预留输入内容
     *
     * @param cellphone 联系人手机号
     */
    public static void sendSms(Context context, String cellphone) {
        // Opens a compose screen addressed to the number; no message body is put into the intent.
        Uri uri = Uri.parse("smsto:" + cellphone);
        startActivitySafely(context, new Intent(Intent.ACTION_SENDTO, uri));
    }

    /**
     * 打开微博
     */
    public static void openWeibo(Context context) {
        Intent weiboIntent = new Intent(Intent.ACTION_VIEW);
        weiboIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // userId为您要关注的微博用户的ID
        String userId = "1000000001";
        Uri uri = Uri.parse("sinaweibo://userinfo?uid=" + userId);
        weiboIntent.setData(uri);

        // No toast is shown here, because failure is handled by the web fallback.
        if (!startIntent(context, weiboIntent, false, true)) {
            final String url = "https://weibo.com/ExampleApp";
            WebViewActivity.start(context, url);
        }
    }

    /**
     * 打开微博相应的链接
     */
    public static boolean openWeiboLink(Context context, String url) {
        // Returns false without launching when the URL has no path, or when the path matches
        // neither case below.
        String path = Uri.parse(url).getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if ("/ExampleApp".equals(path)) {
            String userId = "1000000001";
            Intent weiboIntent = new Intent(Intent.ACTION_VIEW);
            weiboIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri weiUri = Uri.parse("sinaweibo://userinfo?uid=" + userId);
            weiboIntent.setData(weiUri);
            return startIntent(context, weiboIntent, false, true);
        } else if (path.startsWith("/1000000001")) {
            // The last path segment is taken as the post id: "/1000000001/AbCd" gives mblogid
            // "AbCd".
            int pathIndex = path.lastIndexOf("/");
            String mblogId = path.substring(pathIndex + 1);
            Intent weiboIntent = new Intent(Intent.ACTION_VIEW);
            weiboIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri weiUri = Uri.parse("sinaweibo://detail?mblogid=" + mblogId);
            weiboIntent.setData(weiUri);
            return startIntent(context, weiboIntent, false, true);
        }
        return false;
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        return startIntent(context, intent, true, true);
    }

    /**
     * The flags are added to the caller's own intent object. NEW_TASK lets a non-activity context
     * start activities. The catch covers any Exception, not only a missing activity.
     */
    public static boolean startIntent(Context context, Intent intent, boolean showToast, boolean addFlag) {
        try {
            if (addFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            if (showToast) {
                MessageUtils.showToast(StringIds.activity_not_found);
            }
            return false;
        }
    }

    /**
     * No flags are added here, since a NEW_TASK launch would return its result as canceled at
     * once. A failure always shows a toast.
     */
    public static boolean startActivityForResultSafely(Activity context, Intent intent, int requestCode) {
        try {
            context.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            MessageUtils.showToast(StringIds.activity_not_found);
            return false;
        }
    }

}
