/*
 * Runs the Login with Amazon authorization step of Alexa setup inside an embedded WebView, then
 * passes the result to AlexaLoginProgressFragment. The caller supplies the setup page state and
 * the Alexa auth details through the setters before the fragment resumes. The first onResume posts
 * a message to the handler. The handler either skips straight to the progress fragment when no
 * auth details were given, or builds the authorization URL and loads it. AmazonWebViewClient
 * drives the loading overlay through the shared loadStarted and pendingHide flags. It also
 * intercepts the redirect that carries either an authorization code or an access-denied error.
 */
package com.galsaza.custom.ihome.alexa;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.alexa.AlexaAuthInfo;
import com.galsaza.model.alexa.AmazonToken;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.state.PageState;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

public class AmazonLoginFragment extends BaseFragment {
    public View rootView = null;
    public Resources resources = null;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;
    private WebView webView = null;
    WebSettings webSettings = null;
    AmazonToken device = null;
    PageState linkDevice=null;
    private boolean linkDeviceFlag=false;
    private boolean altPageFlag=false;

    /**
     * Page state of the setup flow. Its position is the container id used when this fragment is
     * replaced, and the whole object is passed on to the progress fragment. It must be set, with a
     * non-null item, before the first resume, or nothing is loaded.
     */
    public void setLinkDevice(PageState option){
        this.linkDevice = option;
    }

    /**
     * When true, navigation goes through LinkDeviceAddActivity.switchFragment instead of
     * FragmentHelper; that path casts the host activity to LinkDeviceAddActivity.
     */
    public boolean isLinkDeviceMode(){
        return linkDeviceFlag;
    }

    public boolean isAltPageMode(){
        return altPageFlag;
    }

    AlexaAuthInfo alexaAuth=null;

    /**
     * Holds the client id, product id, serial number and redirect URI for the authorization
     * request; when null, the web login is skipped entirely.
     */
    public void setAlexaAuth(AlexaAuthInfo info){
        alexaAuth=info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once, and later calls reuse the same root, so the
        // WebView keeps its page. initWebView fills the view fields that the overlay and the
        // client depend on.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_login, null);
            initWebView();
            setupHooks();
            initHeader();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // Loading starts only on the first resume, so returning to this fragment does not reload
        // the login page.
        if (firstResume) {
            triggerLoad();
            firstResume = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The named JavaScript interface is removed before destroy; the WebView must not be used
        // after destroy.
        if (webView != null) {
            webView.removeJavascriptInterface("local_obj");
            webView.destroy();
        }
    }
    public void initWebView() {
        resources = WAApplication.instance.getResources();
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);

        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        // The loading icon's background must be an AnimationDrawable in the layout, or this cast
        // throws; it is set to loop until the overlay is hidden.
        AnimationDrawable aniDraw = (AnimationDrawable) loadingIcon.getBackground();
        aniDraw.setOneShot(false);
        aniDraw.start();

        webView = (WebView) rootView.findViewById(R.id.id_webView);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new AmazonWebViewClient());

        // Both overlay flags are reset so a freshly built view starts the client's show/hide logic
        // from its initial state.
        pendingHide = false;
        loadStarted = false;

        TextView main_title = (TextView) rootView.findViewById(R.id.vtxt_title);
        if (main_title != null) {
            main_title.setText(resources.getString(R.string.Amazon_Login).toUpperCase());
        }
    }

    public void initHeader(){
        TextView tv = (TextView)rootView.findViewById(R.id.tv_ezlink_pre);
        if(tv != null){
            tv.setTextColor(WAApplication.instance.getResources().getColor(R.color.ihome_text_blue));
            tv.setText(WAApplication.resources.getString(R.string.ihome_login_txt_015));
            tv.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        TextView tvTitle = (TextView)rootView.findViewById(R.id.tv_ezlink_title);
        if(tvTitle != null){
            TextViewUtils.setText(tvTitle, "Amazon.com Sign In");
            tvTitle.setLetterSpacing(0);
        }
    }

    /**
     * Does nothing without a page state and item. It sets loadStarted before any page starts, so
     * the client's first onPageStarted arms pendingHide instead of showing the overlay again. The
     * actual load runs later on the handler, after this call returns.
     */
    private synchronized void triggerLoad() {
        if (linkDevice == null || linkDevice.item == null)
            return;
        loadStarted = true;
        setLoadingVisible(true);
        Message msg=new Message();
        msg.what=1;
        handler.sendMessage(msg);
    }

    /**
     * Handles message 1 from triggerLoad on the thread that created the fragment; other message
     * codes do nothing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1) {
                // Without login info, go straight on to the next step
                if(alexaAuth==null){
                    // The app-wide loading indicator is turned off. The progress fragment receives
                    // a null token and null login info, so it runs without an Amazon
                    // authorization.
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    AlexaLoginProgressFragment alexaFrag=new AlexaLoginProgressFragment();
                    alexaFrag.setSetupParams(linkDevice);
                    alexaFrag.setToken(null);
                    alexaFrag.setLoginInfo(null);
                    if(isLinkDeviceMode()){
                        ((LinkDeviceAddActivity)getActivity()).switchFragment(alexaFrag, true);
                    }else if(isAltPageMode()){
                        FragmentHelper.replaceFragment(getActivity(), linkDevice.position, alexaFrag, true);
                    }else{
                        FragmentHelper.replaceFragment(getActivity(), linkDevice.position, alexaFrag, true);
                    }
                    return;
                }

                // Authorization request for the device's Alexa product and serial number
                String url = String.format(System.getProperty("cavalier.amazon.url", "https://www.amazon.com/") + "ap/oa?client_id=%s", alexaAuth.clientId);
                // scope_data is URL-encoded JSON that places the product id under alexa:all
                // together with a deviceSerialNumber instance attribute. productId and
                // serialNumber are inserted as they are, with no further encoding.
                url=url+"&scope=alexa%3Aall&scope_data=%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22";
                url=url+alexaAuth.productId;
                url=url+"%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22";
                url=url+alexaAuth.serialNumber;
                url=url+"%22%7D%7D%7D";
                url=url+"&response_type=code&redirect_uri=";
                // The stored redirect URI is URL-decoded before it is appended. UTF-8 is a
                // required Java charset, so the catch only logs.
                try {
                    url=url+ URLDecoder.decode(alexaAuth.redirectUri,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("AMAZON_Alexa", "url:  "+url);
                webView.loadUrl(url);
            }else if(msg.what==0){
            }
        }
    };

    /**
     * Wraps the code from the redirect in a new AmazonToken. It passes the token, the same auth
     * details and the page state to the progress fragment, using the same navigation choice as the
     * no-auth path.
     */
    private void onAuthCodeReceived(String code){
        device = new AmazonToken();
        device.authCode = code;

        AlexaLoginProgressFragment alexaFrag=new AlexaLoginProgressFragment();
        alexaFrag.setSetupParams(linkDevice);
        alexaFrag.setToken(device);
        alexaFrag.setLoginInfo(alexaAuth);
        if(isLinkDeviceMode()){
            ((LinkDeviceAddActivity)getActivity()).switchFragment(alexaFrag, true);
        }else if(isAltPageMode()){
            FragmentHelper.replaceFragment(getActivity(), linkDevice.position, alexaFrag, true);
        }else{
            FragmentHelper.replaceFragment(getActivity(), linkDevice.position, alexaFrag, true);
        }
    }


    /**
     * Access denied pops the back stack, which leaves the login page without continuing setup.
     */
    private void onAccessDenied(){
        FragmentHelper.popBackStack2(getActivity());
    }

    /**
     * loadStarted marks that the overlay was already shown for this load. pendingHide becomes true
     * once a page starts after that, and only then does onPageFinished hide the overlay.
     */
    public boolean pendingHide = false;
    public boolean loadStarted = false;

    private void setLoadingVisible(boolean visiable) {
        loadingLayout.setVisibility(visiable ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
    }

    /**
     * Example: after triggerLoad, loadStarted is true and the overlay is visible, so the first
     * onPageStarted sets pendingHide and the next onPageFinished hides the overlay. If triggerLoad
     * never ran, the first start shows the overlay, and only a second start arms the hide.
     */
    final class AmazonWebViewClient extends WebViewClient {
        String accessDeniedQuery="&error=access_denied";
        String codeKey="code";
        String scopeKey="scope";
        boolean pageLoaded=false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("rookie", "onPageStarted");
            if (!loadStarted) {
                loadStarted = true;
                setLoadingVisible(true);
            } else {
                pendingHide = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (pendingHide)
                setLoadingVisible(false);
        }

        /**
         * Any load error hides the overlay regardless of the two flags.
         */
        @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i("AMAZON_Alexa","777777:");
                setLoadingVisible(false);

            }
        // Catches the redirect carrying the authorization code or the denial
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("rookie", "shouldOverrideUrlLoading");

            // Both "code=" and "&scope=" must appear in the URL. The query is then parsed, and the
            // code is used only if a parameter named exactly "code" exists; otherwise the URL
            // falls through to default handling. Returning true keeps the WebView from loading the
            // redirect target.
            if (url.contains(codeKey+"=")& url.contains("&"+scopeKey+"=")) {
                Uri u = Uri.parse(url);
                Set<String> params = u.getQueryParameterNames();
                for (String s : params) {
                    if (s.equals(codeKey)) {
                        String code = u.getQueryParameter(codeKey);
                        AmazonLoginFragment.this.onAuthCodeReceived(code);
                        return true;
                    }
                }
            } else if (url.contains(accessDeniedQuery)) {
                AmazonLoginFragment.this.onAccessDenied();
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Empty here; it is called once, after initWebView, while the root view is first built.
     */
    public void setupHooks() {
    }

}
