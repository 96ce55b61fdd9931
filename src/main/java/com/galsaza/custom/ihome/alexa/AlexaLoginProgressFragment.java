/*
 * Runs the second half of Amazon sign-in behind a progress animation. It exchanges the
 * authorization code in token for access and refresh tokens, sends those tokens to the device,
 * then swaps in the success or failed screen. The two network steps chain through codeCallback and
 * tokenCallback, which share retryCount, and each failure retries its own step up to three
 * attempts. setSetupParams, setLoginInfo and setToken must be called before the activity is
 * created, because both request methods return without doing anything when any of these is
 * missing.
 */
package com.galsaza.custom.ihome.alexa;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.api.alexa.AlexaApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.alexa.AlexaAuthInfo;
import com.galsaza.model.alexa.AmazonToken;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.state.PageState;

public class AlexaLoginProgressFragment extends BaseFragment {

    private View rootView;

    private ImageView progressImage = null;
    private TextView progressText = null;

    /**
     * Replaced through setToken in normal use. Its authCode feeds the exchange, and codeCallback
     * copies the returned tokens back into this same object.
     */
    private AmazonToken token = new AmazonToken();

    PageState setupParams = null;
    AlexaAuthInfo loginInfo = null;

    public void setSetupParams(PageState setupParams) {
        this.setupParams = setupParams;
    }

    public void setLoginInfo(AlexaAuthInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setToken(AmazonToken token) {
        this.token = token;
    }

    /**
     * Created together with the fragment, so it posts to the looper of the thread that constructed
     * it.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_alexa_login_progress, null);
            initViews();
            releaseResources();
        }
        return rootView;
    }

    private void initViews() {
        progressImage = (ImageView) rootView.findViewById(R.id.img_connecting);
        progressText = (TextView) rootView.findViewById(R.id.tv_connecting);

        TextViewUtils.setText(progressText, getResources().getString(R.string.ihome_alexa_txt_006));

        // The image's drawable must be a frame animation, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) progressImage.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The exchange starts here because the request path calls getActivity, which needs the
        // activity to exist.
        requestAmazonToken();
    }

    private void sendAccessToken() {
        if (setupParams == null || setupParams.item == null || token == null || loginInfo == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posting through the handler queues the call, so a retry started from inside a
                // callback runs as a later message rather than nested in that callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlexaApi.setAccessToken(setupParams.item, token.accessToken, token.refreshToken, tokenCallback);
                    }
                });
            }
        });

    }

    private void requestAmazonToken() {
        if (setupParams == null || setupParams.item == null || token == null || loginInfo == null)
            return;
        if (handler == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlexaApi.getAmazonTokenByCode(loginInfo, token.authCode, codeCallback);
                    }
                });
            }
        });

    }

    private void showSuccessPage() {
        AlexaLoginSuccessFragment fragment = new AlexaLoginSuccessFragment();
        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);

    }

    private void showFailedPage() {
        AlexaLoginFailedFragment fragment = new AlexaLoginFailedFragment();
        fragment.setDevice(setupParams.item);
        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
    }


    private void releaseResources() {

    }

    NoOpCallback tokenCallback = new NoOpCallback() {
        @Override
        public void onSuccess(HttpResponse2 response) {
            Log.i("AMAZON_ALEXA", "setTokenCallback success");
            retryCount = 0;

            // Success!
            System.gc();


            // The success page is swapped in from a handler message rather than directly inside
            // the callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showSuccessPage();
                }
            });
        }

        @Override
        public void onError(Exception error) {
            super.onError(error);

            if (error != null) {
                Log.i("AMAZON_ALEXA", "setAmazonAccessToken failure " + error.getLocalizedMessage());
            }

            retryCount++;
            if (retryCount < 3) {
                sendAccessToken();
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailedPage();
                    }
                });
            }
        }
    };


    /**
     * Shared by both callbacks. Each failure adds one, and the step retries while the count is
     * below 3: the first failure makes it 1 and retries, the second makes 2 and retries, the third
     * makes 3 and shows the failed page. A success resets it to 0.
     */
    private int retryCount = 0;

    AlexaApi.AmazonTokenCallback codeCallback = new AlexaApi.AmazonTokenCallback() {
        @Override
        public void onSuccess(AmazonToken token) {
            Log.i("AMAZON_ALEXA", "getAmazonTokenByCode onSuccess");

            // Only a result whose type is access_token moves on to the device step; any other type
            // leaves the screen as it is.
            if (!token.tokenType.equals("access_token"))
                return;

            // Reset before the device step so that step's failures get their own three attempts.
            retryCount = 0;
            // Only the two tokens are copied into this fragment's own token object; its authCode
            // stays as it was.
            AlexaLoginProgressFragment.this.token.accessToken = token.accessToken;
            AlexaLoginProgressFragment.this.token.refreshToken = token.refreshToken;
            sendAccessToken();
        }

        @Override
        public void onError(int code, Exception error) {
            Log.i("AMAZON_ALEXA", "getAmazonTokenByCode onFailed");

            retryCount++;
            if (retryCount < 3) {
                requestAmazonToken();
            } else {
                Log.i("AMAZON_ALEXA", "getAmazonTokenByCode onFailed " + code);
                // The toast shows the code reported by the last failed exchange, just before the
                // failed page replaces this screen.
                WAApplication.instance.showToast(getActivity(), true, "Code = " + code);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailedPage();
                    }
                });
            }
        }
    };

    @Override
    public void goBack() {

    }
}
