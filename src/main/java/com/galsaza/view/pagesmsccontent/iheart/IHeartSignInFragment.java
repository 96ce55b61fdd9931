package com.galsaza.view.pagesmsccontent.iheart;

import com.galsaza.cavalier.R;
import com.galsaza.config.flags.IHeartRadioApi;

/**
 * Creates an iHeartRadio account (email and password) and then signs the current speaker in with
 * it, as the log-in page does.
 */
public class IHeartSignInFragment extends IHeartLogInFragment {

    @Override
    protected int getTitleRes() {
        return R.string.ihome_login_txt_021;
    }

    @Override
    protected void submit(final String email, final String password) {
        IHeartRadioApi.createUser(email, password, new IHeartRadioApi.ObjectCallback() {
            @Override
            public void onSuccess(Object result) {
                signInSpeaker(email, password);
            }

            @Override
            public void onError(Throwable t) {
                if (getActivity() == null)
                    return;
                showFailure();
            }
        });
    }
}
