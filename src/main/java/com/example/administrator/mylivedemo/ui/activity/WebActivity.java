/*
 * Shows the app's HTML interface from bundled assets in a `WebView`. It opens the news list when
 * `Utils.isLogin()` is true and the login page otherwise, and exposes a `JsSupport` object to page
 * scripts under the name "android". While the static `Temp.IS_LOGO_SHOW` is false, the `tv_bg`
 * view is shown until the first page finishes, after which the flag is set so later launches skip
 * it. `MyWebChromeClient` swaps the `WebView` out for the page's fullscreen video view and back
 * again, toggling window fullscreen flags. Back steps through web history before leaving the
 * activity.
 */
package com.example.administrator.mylivedemo.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.Temp;
import com.example.administrator.mylivedemo.common.jssport.JsSupport;
import com.example.administrator.mylivedemo.helper.PreferenceManager;
import com.example.administrator.mylivedemo.utils.Utils;

public class WebActivity extends Activity {
    private WebView mWebView;
    private View tvBg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_web);
        // Preferences are initialized before `initView`, so they are ready before the login check
        // and the page load.
        PreferenceManager.initialize(this);
        initView();

    }
    private void initView(){
        tvBg = findViewById(R.id.tv_bg);
        // `IS_LOGO_SHOW` is static and shared, so the background view appears only until some page
        // has finished loading once in the process.
        if (!Temp.IS_LOGO_SHOW) {
            tvBg.setVisibility(View.VISIBLE);
        }
        mWebView = (WebView) findViewById(R.id.web);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (!Temp.IS_LOGO_SHOW) {
                    tvBg.setVisibility(View.GONE);
                    // Setting the flag here means later instances of this activity leave `tv_bg`
                    // in its layout state.
                    Temp.IS_LOGO_SHOW = true;
                }
            }
        });
        // Rendering the `WebView` with a software layer instead of hardware acceleration.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //设置webview的各种属性
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(false);//设置是否有缩放机制
        settings.setBlockNetworkLoads(false);
        settings.setBlockNetworkImage(false);//设置网络资源不阻塞
        settings.setDomStorageEnabled(true);//允许webview对象使用localStorage保存数据
        // 1024 * 1024 * 8 = 8,388,608 bytes, that is an 8 MB app-cache limit.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小
        String path = getApplicationContext().getCacheDir().getAbsolutePath();//设置缓存
        settings.setAppCachePath(path);
        settings.setAllowFileAccess(true);//设置可以访问文件
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadWithOverviewMode(true);
        String url;
        // The choice between the two asset pages is made once, in `onCreate`; logging in or out
        // later does not reload this activity.
        if (Utils.isLogin())
            url = "file:///android_asset/html/News/lists.html";
        else
            url = "file:///android_asset/html/User/login.html";
        mWebView.loadUrl(url);
        // Page scripts reach the `JsSupport` methods through the global object named "android".
        mWebView.addJavascriptInterface(new JsSupport(WebActivity.this), "android");
    }
    /**
     * 设置全屏显示
     */
    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 退出全屏显示
     */
    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // ANDing with the complement clears only the fullscreen bit and leaves the other window
        // flags as they were.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onBackPressed() {
        // Back walks the `WebView` history first; the activity closes only when there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            // Clearing the reference after `destroy` makes the null check skip a second `destroy`.
            mWebView = null;
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        /**
         * Holds the fullscreen video view while it is shown; it is null otherwise, which is what
         * `onHideCustomView` checks.
         */
        private View myView = null;

        //播放网络视频时全屏会被调用的方法,隐藏标题和导航栏
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // The video view takes the `WebView`'s place in the same parent, so the `WebView` is
            // removed first and re-added on exit.
            ViewGroup viewGroup = (ViewGroup) mWebView.getParent();
            viewGroup.removeView(mWebView);

            view.setBackgroundColor(getResources().getColor(R.color.black));
            viewGroup.addView(view);
            myView = view;
            setFullScreen();
        }

        //视频播放退出全屏会被调用的
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // Does nothing unless `onShowCustomView` has stored a view; the `WebView` goes back
            // into the video view's parent.
            if (myView != null) {
                ViewGroup parent = (ViewGroup) myView.getParent();

                parent.removeView(myView);
                parent.addView(mWebView);
                myView = null;

                quitFullScreen();
            }
        }
    }
}
