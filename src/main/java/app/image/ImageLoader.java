/*
 * Builds Glide requests for views and targets, downloads images to files and computes display
 * sizes for thumbnails and GIFs. A lazily created singleton owns a bitmap pool sized by Glide's
 * memory calculator and an OkHttp client whose calls all pass through authInterceptor. That
 * interceptor adds an API key and common headers for the selected API host, then retries once
 * after a token refresh on 401 or 403. The static request helpers take ImageRequestBuilder chains
 * and add transformations, sizes or priority. They then bind the chain to a view or target, or
 * block on its future.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

import app.webview.SafeBitmapPoolAdapter;
import app.webview.SafeLruBitmapPool;

import app.res.DimenRes;

import app.system.BitmapUtil;
import app.system.AppUtils;

import app.util2.DensityUtils;
import app.util2.LogUtil;
import app.util2.MediaUtils;

import com.bumptech.glide.Priority;
import com.zenrimex.cyvabex.CredentialHolder;
import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.http.ApiClientHelper;
import com.zenrimex.cyvabex.http.AuthRetryHelper;

import account.store.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import jd.AwsApiManager;
import jd.HttpClientFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

import com.bumptech.glide.request.target.Target;

/**
 * 图片加载工具：Glide 请求、带鉴权的图片网络客户端以及图片显示尺寸计算
 */
public class ImageLoader {

    /**
     * Callback for downloadToFile. onStart runs from onPreExecute before any loading begins.
     * onComplete receives the saved file's absolute path, or null when loading or saving threw.
     */
    public interface DownloadCallback {

        void onStart();
        void onComplete(String saveFile);

    }

    /**
     * Assigned only inside the synchronized getInstance; volatile, so a thread reading the public
     * field directly sees the finished object.
     */
    public static volatile ImageLoader instance;

    /**
     * Registered with addInterceptor, so authInterceptor wraps each call as a whole and may call
     * chain.proceed a second time for its retry.
     */
    public final OkHttpClient httpClient = HttpClientFactory.createClientBuilder()
            .addInterceptor(ImageLoader::authInterceptor)
            .build();
    public final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapCache;

    public com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool getDiskCache() {
        return bitmapCache;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Pool size comes from Glide's MemorySizeCalculator; a result of 0 or less selects
     * SafeBitmapPoolAdapter, which takes no size.
     */
    public ImageLoader(Context context) {
        int calculatedMaxSize = new MemorySizeCalculator.Builder(context).build().getBitmapPoolSize();
        if (calculatedMaxSize > 0) {
            bitmapCache = new SafeLruBitmapPool(calculatedMaxSize);
        } else {
            bitmapCache = new SafeBitmapPoolAdapter();
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls return it
     * whatever context they pass.
     */
    public synchronized static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * The preview request is cache-only. It can show a copy already in the memory or disk cache,
     * but it never fetches from the source, so with nothing cached the view waits for the outer
     * request.
     */
    public static void loadThumbnail(Uri contentUri, int contentWidth, int contentHeight, ImageView imageView) {
        // Both requests load the same URI. The one given to thumbnail uses the content's own size and no
        // transition; the outer one uses the display's primary and secondary size.
        GlideHelper.withView(imageView)
                .loadUri(contentUri)
                .thumbnail(GlideHelper.withView(imageView).loadUri(contentUri)
                        .override(contentWidth, contentHeight)
                        .withoutTransition()
                        .onlyRetrieveFromCache(true))
                .override(AppUtils.getPrimarySize(imageView.getContext()),
                        AppUtils.getSecondarySize(imageView.getContext()))
                .into(imageView);
    }

    /**
     * useHwBitmap picks the transformation: true applies CircleCrop then CenterInside, false
     * applies only CenterInside. The result goes to the given target at IMMEDIATE priority rather
     * than into a view.
     */
    public static void loadWithCallback(ImageRequestBuilder builder, boolean useHwBitmap, Target callback) {
        builder.transform(useHwBitmap ? new com.bumptech.glide.load.MultiTransformation(new com.bumptech.glide.load.resource.bitmap.CircleCrop(), new com.bumptech.glide.load.resource.bitmap.CenterInside()) : new com.bumptech.glide.load.MultiTransformation(new com.bumptech.glide.load.resource.bitmap.CenterInside()))
                .priority(Priority.IMMEDIATE)
                .into(callback);
    }

    /**
     * Same transformation choice as loadWithCallback, plus a square override of
     * JTApp.defaultImageSize per side; the builder is returned so callers can keep chaining.
     */
    public static ImageRequestBuilder applyDefaultOptions(ImageRequestBuilder builder, boolean useHwBitmap) {
        return builder
                .transform(useHwBitmap ? new com.bumptech.glide.load.MultiTransformation(new com.bumptech.glide.load.resource.bitmap.CircleCrop(), new com.bumptech.glide.load.resource.bitmap.CenterInside()) : new com.bumptech.glide.load.MultiTransformation(new com.bumptech.glide.load.resource.bitmap.CenterInside()))
                .override(JTApp.defaultImageSize, JTApp.defaultImageSize);
    }

    /**
     * Always passes true, so the result is circle-cropped and fitted into the default square. It
     * blocks the calling thread on the future, and any failure, including interruption, returns
     * null.
     */
    public static Bitmap getBitmapSync(ImageRequestBuilder builder) {
        builder = applyDefaultOptions(builder, true);
        Future<Bitmap> future = builder.submit();
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    // 在后台下载图片并保存为文件，通过回调通知开始与结果
    public static void downloadToFile(String url, DownloadCallback callback) {
        // Each call creates a new cached thread pool to run this task. The String[] is passed as
        // the varargs array itself, so doInBackground's params really is a String[] and its cast
        // holds.
        new AsyncTask() {

            /**
             * 阻塞加载图片并保存为文件，失败时返回 null
             */
            public String downloadFile(String... urls) {
                // Created outside the try, so a failure here escapes doInBackground instead of
                // becoming a null result.
                File saveFile = MediaUtils.createTempImageFile();
                try {
                    // No options are added here, unlike getBitmapSync, so Glide's submit loads at
                    // the image's original size.
                    Bitmap bitmap = getBitmapBlocking(GlideHelper.withContext(JTApp.context)
                            .asBitmap()
                            .load(urls[0]));
                    BitmapUtil.saveBitmapAsJpeg(bitmap, saveFile.getAbsolutePath(), 100);
                } catch (Exception e) {
                    // Deletes the partly written temp file so a failed download leaves nothing
                    // behind, and the callback receives null.
                    saveFile.delete();
                    return null;
                }
                return saveFile.getAbsolutePath();
            }

            public void deliverResult(String saveFile) {
                super.onPostExecute(saveFile);
                callback.onComplete(saveFile);
            }

            @Override
            public Object doInBackground(Object[] params) {
                return downloadFile((String[]) params);
            }

            @Override
            public void onPostExecute(Object result) {
                deliverResult((String) result);
            }

            @Override
            public void onPreExecute() {
                // AsyncTask calls onPreExecute on the thread that calls executeOnExecutor, so
                // onStart fires before the background work starts.
                super.onPreExecute();
                callback.onStart();
            }

        }.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{url});
    }

    /**
     * Unlike getBitmapSync, it applies no options, so the builder's own settings decide size and
     * transforms; failures come back as null.
     */
    public static Bitmap getBitmapBlocking(ImageRequestBuilder builder) {
        Future<Bitmap> future = builder.submit();
        try {
            return future.get();
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Credentials and the retry apply only when the request host matches the selected API URL's
     * host, compared case-insensitively, and the auto-login value is non-empty. All other requests
     * pass through unchanged.
     */
    public static Response authInterceptor(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        boolean requestByApi = request.url().host()
                .equalsIgnoreCase(Uri.parse(AwsApiManager.INSTANCE.getSelectedUrl()).getHost());
        boolean awsRequest = requestByApi && !AppSettings.getAutoLogin().isEmpty();

        // 1. 添加appKey 和 公共头参数
        if (awsRequest) {
            String appKey = CredentialHolder.getCredential().optString("aws_api_key");
            Request.Builder builder = request.newBuilder()
                    .addHeader("x-api-key", appKey);
            String[] headers = ApiClientHelper.Companion.getCommonHeaders();
            // getCommonHeaders is read as flat name, value pairs, so its length must be even. For
            // example, {"A","1","B","2"} adds A: 1 and B: 2.
            for (int i = 0; i < headers.length; i += 2) {
                builder.addHeader(headers[i], headers[i + 1]);
            }
            request = builder.build();
        }

        Response response = chain.proceed(request);
        int code = response.code();
        if (awsRequest && (code == 401 || code == 403)) {
            // 2. 鉴权失败 重新登录刷新token
            boolean success = true;
            try {
                // Any Throwable from the refresh counts as failure, and the original 401 or 403
                // response is then returned.
                AuthRetryHelper.INSTANCE.refreshLoginToken(code);
            } catch (Throwable e) {
                success = false;
            }

            // 3. 刷新成功 重新发起请求
            if (success) {
                // Closing the first response releases its body and connection before the request
                // is sent again.
                Util.closeQuietly(response);
                Request.Builder builder = request.newBuilder();
                // The common headers are read again after the refresh. removeHeader before
                // addHeader replaces the values added in step 1 instead of sending both. x-api-key
                // is not re-read and keeps its first value.
                String[] headers = ApiClientHelper.Companion.getCommonHeaders();
                for (int i = 0; i < headers.length; i += 2) {
                    builder.removeHeader(headers[i]);
                    builder.addHeader(headers[i], headers[i + 1]);
                }

                // There is only one retry: this second response is returned whatever its code.
                response = chain.proceed(builder.build());
            }
        }

        return response;
    }

    public static int getMaxTextureSize() {
        return queryMaxTextureSize();
    }

    /**
     * glGetIntegerv needs a current GL context. So this sets up an EGL display, a 64 by 64 pbuffer
     * surface and an OpenGL ES 1 context, and makes them current on the calling thread. It reads
     * GL_MAX_TEXTURE_SIZE, then unbinds and destroys them.
     */
    public static int queryMaxTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);

        int[] configAttrs = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, configAttrs, configs, configs.length, numConfig);
        EGLConfig config = configs[0];

        int[] contextAttrs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL14.EGL_NONE
        };
        EGLSurface surface = egl.eglCreatePbufferSurface(display, config, new int[]{
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        });
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttrs);

        egl.eglMakeCurrent(display, surface, surface, context);
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);

        int maxTextureSize = maxSize[0];
        // 查询不到时使用默认值 4096
        return maxTextureSize != 0 ? maxTextureSize : 4096;
    }

    /**
     * A zero side falls back to 104 by 140 scaled for the screen. Shape is judged by
     * cross-multiplying with a 1.33 margin. For example, with primary 1080, secondary 1920 and
     * maxSide 640, a 100x400 image counts as tall, since 100*1920*1.33 = 255360 < 400*1080 =
     * 432000. It becomes 360x640.
     */
    public static int[] computeThumbnailSize(Context context, int outWidth, int outHeight) {
        if (outWidth == 0 || outHeight == 0) {
            outWidth = DensityUtils.scaleForScreen(context, 104);
            outHeight = DensityUtils.scaleForScreen(context, 140);
        }

        int maxSide = context.getResources().getDimensionPixelSize(DimenRes.thumbnail_max_size);
        int secondarySize = AppUtils.getSecondarySize(context);
        int primarySize = AppUtils.getPrimarySize(context);

        int targetWidth = outWidth;
        int targetHeight = outHeight;
        if (outWidth * secondarySize * 1.33 < outHeight * primarySize) {
            // 过于瘦长的图片，使主要side缩放到适宜显示的最大范围
            targetHeight = maxSide;
            targetWidth = maxSide * primarySize / secondarySize;
        } else if (outHeight * secondarySize * 1.33 < outWidth * primarySize) {
            // 过于宽扁的图片
            targetWidth = maxSide;
            // The tall result with its sides swapped: maxSide wide and
            // primarySize*maxSide/secondarySize high.
            targetHeight = primarySize * maxSide / secondarySize;
        } else {
            // 一般情况使主要side正常缩放
            int minSide = maxSide * primarySize / secondarySize;
            // minSide equals the short side of the tall and wide cases, 360 in the example above.
            // For example, 180x240 is upscaled by max(360/180, 360/240) = 2 to 360x480.
            if (outWidth < minSide || outHeight < minSide) {
                // 小图片等比放大到minSide
                float scale = Math.max(1.f * minSide / outWidth, 1.f * minSide / outHeight);
                targetWidth = (int) (outWidth * scale);
                targetHeight = (int) (outHeight * scale);
            }
            // This check also sees the upscaled size, so an upscaled image longer than maxSide is
            // brought back down. For example, 1280x960 scales by min(640/1280, 640/960) = 0.5 to
            // 640x480.
            if (targetWidth > maxSide || targetHeight > maxSide) {
                // 大图片等比缩小到maxSide
                float scale = Math.min(1.f * maxSide / targetWidth, 1.f * maxSide / targetHeight);
                targetWidth = (int) (targetWidth * scale);
                targetHeight = (int) (targetHeight * scale);
            }
        }

        return new int[] { targetWidth, targetHeight };
    }

    /**
     * Shrinks a GIF so neither side exceeds 180dp, keeping its ratio, and never enlarges it. For
     * example, at 3 pixels per dp the cap is 540 and 1080x720 becomes 540x360. A zero side is
     * logged and replaced by the same 104 by 140 fallback as computeThumbnailSize.
     */
    public static int[] scaleGifSize(Context context, int wxh, int whh) {
        if (wxh != 0 && whh != 0) {
            int maxWidth = DensityUtils.dpToPx(context, 180.0F);
            if (wxh > maxWidth || whh > maxWidth) {
                final float scale = Math.min(1.f * maxWidth / wxh, 1.f * maxWidth / whh);
                wxh = (int) (wxh * scale);
                whh = (int) (whh * scale);
            }
        } else {
            LogUtil.error("JTGlide", "invalid gif size, width:" + wxh + ", height:" + whh);
            wxh = DensityUtils.scaleForScreen(context, 104);
            whh = DensityUtils.scaleForScreen(context, 140);
        }

        return new int[] { wxh, whh };
    }

}
