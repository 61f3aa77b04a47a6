/*
 * Process-wide singleton that loads avatar, gift and bitmap images into ImageViews through Glide
 * and writes bitmaps to external storage. initialize must run once before getInstance, which
 * throws IllegalStateException otherwise, and it stores the application context in the static
 * context field that every Glide call uses. Each public load method shows the default avatar for
 * missing input and otherwise hands off to a private request method. That method's failure
 * listener posts the same request again on mHandler after loadTimeOut, until isScreenGone reports
 * the view's activity gone. Bitmaps are first compressed to JPEG bytes on a new thread and then
 * loaded from those bytes on the handler's thread.
 */
package com.example.administrator.mylivedemo.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.ui.common.CircleTransform;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片管理者
 */

public final class DisposeImageManager extends BaseManager<Context> {

    private static final String TAG = DisposeImageManager.class.getSimpleName();
    /**
     * Holds the application context set by the constructor; Glide is given this context rather
     * than an activity, so its requests follow the application's lifecycle and not the screen's,
     * which is why retries check isScreenGone themselves.
     */
    public static Context context;

    public static String HEAD = "head";
    public static String COVER = "cover";
    public static String CARD = "card";

    private final PreferenceManager mPreferenceManager;
    private static DisposeImageManager sInstance;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the instance inside initialize. Retries and bitmap loads run on that thread, so
     * initialize has to be called on the main thread, where Glide's into() must run.
     */
    private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds between a failed load and its next attempt.
     */
    private int loadTimeOut = 5000;
    private DisposeImageManager(Context context) {
        // Keeps the application context rather than the caller's, so storing it in a static field
        // does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.mPreferenceManager = PreferenceManager.getInstance();
    }

    public static void initialize(Context context) {
        Log.d(TAG, "DisposeImageManager initializing...");
        // Checked once without the lock for the usual already-initialized case and again inside
        // it, so threads racing here create only one instance; later calls ignore their context
        // argument.
        if(sInstance == null) {
            synchronized(DisposeImageManager.class) {
                if(sInstance == null){
                    sInstance = new DisposeImageManager(context);
                }
            }
        }
        Log.d(TAG, "DisposeImageManager initialized.");
    }
    public static DisposeImageManager getInstance() {
        if(sInstance == null) {
            throw new IllegalStateException("DisposeImageManager was not initialized.");
        } else {
            return sInstance;
        }
    }



    /**
     * 加载头像url并圆形化处理
     * @param img_url
     * @param imageView
     */
    public void loadAvatarUrlCircleImage(final String img_url, ImageView imageView) {
        // A null or empty URL shows the default avatar at once and starts no request.
        if (TextUtils.isEmpty(img_url) || img_url == null) {
            imageView.setImageResource(R.mipmap.icon_avatar);
        } else {
            requestAvatarUrlCircleImg(img_url,imageView);
        }
    }

    /*
        加载图片出错时延时重新加载
    */
    private void requestAvatarUrlCircleImg(final String img_url, final ImageView imageView) {
        // Each failure schedules the same request again after loadTimeOut (5000 ms), until the
        // screen that shows the view is gone. Returning false lets Glide show the error drawable
        // while waiting.
        Glide.with(context)
                .load(img_url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The screen is checked when the delayed retry fires, not when the
                                // failure happened, so a screen closed during the wait stops the
                                // loop.
                                if (!isScreenGone(imageView)) {
                                    requestAvatarUrlCircleImg(img_url,imageView);
                                }
                            }
                        },loadTimeOut);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the view itself.
                        return false;
                    }
                })
                .transform(new CircleTransform(context))
                .dontAnimate()
                .placeholder(R.mipmap.icon_avatar)
                .error(R.mipmap.icon_avatar)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /** 加载礼物图片 **/
    public void loadGiftUrlImage(final String img_url, ImageView imageView) {
        // An empty URL falls back to the same avatar drawable used for missing gift images.
        if (TextUtils.isEmpty(img_url) || img_url == null) {
            imageView.setImageResource(R.mipmap.icon_avatar);
        } else {
            requestGiftUrlImage(img_url,imageView);
        }
    }

    /*
        加载图片出错时延时重新加载
    */
    private void requestGiftUrlImage(final String img_url, final ImageView imageView) {
        // This uses the same 5000 ms retry as the avatar request, but without the circle transform.
        Glide.with(context)
                .load(img_url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isScreenGone(imageView)) {
                                    requestGiftUrlImage(img_url,imageView);
                                }
                            }
                        },loadTimeOut);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .dontAnimate()
                .placeholder(R.mipmap.icon_avatar)
                .error(R.mipmap.icon_avatar)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * 加载位图圆形处理
     */
    public void loadBmpCircleImage(final Bitmap bmp, final ImageView imageView) {
        // A null bitmap shows the default avatar synchronously and starts no thread.
        if (bmp == null) {
            imageView.setImageResource(R.mipmap.icon_avatar);
        } else {
            // Each call starts its own thread for compression; the bytes are then posted to
            // mHandler so the Glide request starts on the handler's looper thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Quality 100 JPEG keeps the most detail, but the JPEG format drops any
                        // transparency the bitmap had.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        final byte[] bytes = baos.toByteArray();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestBmpCircleImg(imageView,bytes);
                            }
                        });
                    } catch (Exception e) {
                        // If compression throws, the failure is only logged, no request is made,
                        // and the view keeps whatever it showed before.
                        Log.i(TAG, "loadBmpCircleImage : e " + e.toString());
                    }
                }
            }).start();
        }
    }

    /*
        加载图片出错时延时重新加载
    */
    private void requestBmpCircleImg(final ImageView imageView, final byte[] bytes) {
        Log.i(TAG, "requestBmpCircleImg");
        // There is no placeholder or error drawable here, so the view keeps its previous content
        // during the 5000 ms retries, which end with the view's screen like the others.
        Glide.with(context)
                .load(bytes)
                .listener(new RequestListener<byte[], GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, byte[] model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isScreenGone(imageView)) {
                                    // The retry reuses the same byte array, so the bitmap is not
                                    // compressed again.
                                    requestBmpCircleImg(imageView,bytes);
                                }
                            }
                        },loadTimeOut);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, byte[] model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .transform(new CircleTransform(context))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * True once the activity that shows the view is finishing or destroyed; its image is then
     * no longer asked for again.
     */
    private static boolean isScreenGone(ImageView imageView) {
        // A view whose context is not an Activity, such as a wrapped context, makes this return
        // false, so retries for that view keep being scheduled.
        Context viewContext = imageView.getContext();
        return viewContext instanceof Activity
                && (((Activity) viewContext).isFinishing() || ((Activity) viewContext).isDestroyed());
    }

    /**
     * 保存图片到本地
     * @param bmp
     * @param fileName
     */
    @NonNull
    public File saveBmpToFile(Bitmap bmp, String fileName) {
        // The folder sits directly under the external storage root; mkdir creates only that last
        // level and its result is not checked.
        String path = Environment.getExternalStorageDirectory().getPath() + "//shangyanImg";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File file = new File(dirFile, fileName);
        BufferedOutputStream bos;
        try {
            // FileOutputStream without append replaces any existing file of the same name with the
            // new quality-100 JPEG.
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            // On either exception the stack trace is printed and the same File is still returned,
            // so getting a File back does not prove the image was written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Upload result callbacks: postSuccess carries the result text and a type key, and postError
     * carries only the result text.
     */
    public interface OnUploadImageStatusListener{
        void postSuccess(String result,String TypeKey);
        void postError(String result);
    }
    /**
     * Holds one listener at a time; setting a new one replaces the previous one.
     */
    private OnUploadImageStatusListener listener;
    public void setOnUploadImageStatusListener(OnUploadImageStatusListener listener){
        this.listener = listener;
    }
}
