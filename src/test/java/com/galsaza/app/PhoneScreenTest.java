package com.galsaza.app;

import static org.junit.Assert.assertNotNull;

import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ways in from the start on a phone of 360 by 740 dp, each step a touch at the control's place
 * on the screen: it fails on a control that is 0 px, off the screen or under another view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-port-mdpi")
public class PhoneScreenTest {
    private AppDriver driver;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void eachWayInFromTheStartIsReachedByTouch() {
        IHOMEMainActivity.running = false;
        driver = new AppDriver().launch();
        // sign-in, then a new account, the speaker search and the player
        touchThenSee("tv_create_account", "btn_register");
        driver.type("et_username", "walker");
        driver.type("et_first_name", "Ann");
        driver.type("et_last_name", "Lee");
        driver.type("et_email", "walker@example.com");
        driver.type("et_pwd", "secret1");
        driver.type("et_re_pwd", "secret1");
        touchThenSee("btn_register", "tv_searching");
        see("vsong_play");
        touchThenSee("vsong_play", "vsong_next");
        touchThenSee("vsong_next", "vsong_prev");
        touchThenSee("vsong_prev", "vsong_mode");
        // the phone's music: its four lists and the search
        touchThenSee("img_source_local", "rl_songs");
        touchThenSee("rl_songs", "list_view");
        touchThenSee("btn_ezlink_pre", "rl_artists");
        touchThenSee("rl_artists", "list_view");
        touchThenSee("btn_ezlink_pre", "rl_albums");
        touchThenSee("rl_albums", "btn_ezlink_pre");
        touchThenSee("btn_ezlink_pre", "rl_folders");
        touchThenSee("rl_folders", "btn_ezlink_pre");
        touchThenSee("btn_ezlink_pre", "ib_search");
        touchThenSee("ib_search", "btn_ezlink_pre");
        driver.back();
        driver.back();
        // the speakers, a speaker's settings and the account page
        touchThenSee("img_manage", "btn_add_speaker");
        touchThenSee("img_settings", "btn_add_speaker");
        driver.back();
        driver.back();
        touchThenSee("img_settings", "RENAME");
        touchThenSee("RENAME", "et_name");
        driver.back();
        driver.back();
        touchThenSee("img_logo", "btn_sign_out");
        touchThenSee("tv_ezlink_pre", "img_source_iheart");
        touchThenSee("img_source_iheart", "btn_log_in");
    }

    private void touchThenSee(String control, String next) {
        see(control);
        driver.touch(control);
        see(next);
    }

    private void see(String idOrText) {
        driver.waitUntil(() -> driver.find(idOrText) != null, 20);
        assertNotNull("no " + idOrText + " on\n" + driver.screen(), driver.find(idOrText));
    }
}
