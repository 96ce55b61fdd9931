/*
 * Hosts a WebView that loads the Alexa voice-service splash page for one AlexaAuthInfo and lets
 * the page steer navigation through a JavaScript bridge. setLoginInfo must be called before the
 * view is created, because initWebView reads loginInfo once during onCreateView and loads no page
 * when it is null. The bridge's setUpAlexa call checks the same info again and, on the UI thread,
 * swaps in AmazonLoginFragment with the selected device and the auth info. Its skipAlexa call
 * invokes goBack. A looping animation and an overlay cover the page until the WebView reports full
 * progress.
 */
package com.galsaza.custom.ihome.alexa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.alexa.AlexaAuthInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.state.PageState;

public class AlexaLoginFragment extends BaseFragment {
    private View rootView;
    private RelativeLayout webContainer = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;
    private AlexaAuthInfo loginInfo;

    public void setLoginInfo(AlexaAuthInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a fragment that is shown again reuses it and the WebView
        // is neither rebuilt nor reloaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_login, null);
            initWebView();
            onRetry();
            initLayout();
        }

        return rootView;
    }

    @SuppressLint("JavascriptInterface")
    public void initWebView() {
        rootView.findViewById(R.id.easy_link_step_btm).setVisibility(View.GONE);

        webContainer = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        // The loading image's background must be an AnimationDrawable or this cast fails;
        // setOneShot(false) keeps it cycling for as long as it is visible.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        WebView wv = (WebView) rootView.findViewById(R.id.id_webView);
        WebViewClient wvc = new WebViewClient();
        wv.setWebViewClient(wvc);
        WebSettings set = wv.getSettings();
        set.setJavaScriptEnabled(true);
        // Pages loaded here can call the bridge's @JavascriptInterface methods through a global
        // object named AlexaSplashScreen.
        wv.addJavascriptInterface(new AlexaJsBridge(getActivity()), "AlexaSplashScreen");

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The overlay follows each progress report: 100 hides it and any lower value shows
                // it again, so loading a further page brings it back.
                if (progress == 100) {
                    webContainer.setVisibility(View.GONE);
                } else {
                    webContainer.setVisibility(View.VISIBLE);
                }

                super.onProgressChanged(view, progress);
            }
        });

        // Without login info the WebView stays configured but empty, with the overlay showing.
        if (loginInfo == null) return;

        String url = buildSplashUrl(loginInfo);
        wv.loadUrl(url);
    }


    private String buildSplashUrl(AlexaAuthInfo loginInfo) {
        // The base URL can be overridden with the cavalier.avs.url system property. clientId,
        // productId and serialNumber are inserted as they are between fixed, already
        // percent-encoded segments of the scope_data parameter.
        return System.getProperty("cavalier.avs.url", "https://alexa-voice-service-setup.amazon.com/") + "splash-screen?client_id=" + loginInfo.clientId + "&scope_data=%7B%22alexa:all%22:%7B%22productID%22%3A%22" + loginInfo.productId + "%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22" + loginInfo.serialNumber + "%22%7D%7D%7D";
    }


    public void initLayout() {
        setupSplash();
    }

    private void setupSplash() {

    }

    public void onRetry() {

    }

    /**
     * A non-static inner class, so its callbacks can reach the fragment's loginInfo, goBack and
     * getActivity. The url arguments the page passes are ignored.
     */
    public class AlexaJsBridge {
        Context context;

        AlexaJsBridge(Context cxt) {
            this.context = cxt;
        }

        @JavascriptInterface
        public void skipAlexa(String url) {
            skipSetup();
        }

        @JavascriptInterface
        public void setUpAlexa(String url) {
            startSetUp();
        }


        private void skipSetup() {
            goBack();
        }

        private void startSetUp() {
            // Read into a local once, so the null check, the field checks and the posted Runnable
            // all see the same object even if setLoginInfo is called in the meantime.
            final AlexaAuthInfo finalAuthInfo = loginInfo;
            if (finalAuthInfo == null) return;

            // productId, clientId, authState and authCode must all be non-empty. If any is
            // missing, the user gets a retry toast and stays on the page.
            if (TextUtils.isEmpty(finalAuthInfo.productId) || TextUtils.isEmpty(finalAuthInfo.clientId)
                    || TextUtils.isEmpty(finalAuthInfo.authState) || TextUtils.isEmpty(finalAuthInfo.authCode)) {
                // JavaScript bridge calls arrive on a background thread
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), WAApplication.instance.getString(R.string.time_out_please_retry), Toast
                            .LENGTH_SHORT).show();
                    }
                });
                return;
            }

            // The PageState carries the currently selected device and the container id R.id.vfrag
            // into AmazonLoginFragment.
            final PageState ps = new PageState();
            ps.item = WAApplication.instance.selectedDevice;
            ps.position = R.id.vfrag;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AmazonLoginFragment f = new AmazonLoginFragment();
                    f.setLinkDevice(ps);
                    f.setAlexaAuth(finalAuthInfo);

                    // The new fragment is built and swapped in on the UI thread, replacing this
                    // one in R.id.vfrag.
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, f, true);
                }
            });
        }

    }
}
