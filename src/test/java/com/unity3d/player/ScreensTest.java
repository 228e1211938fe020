package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ug.sdk.ui.activities.LoginActivity;
import com.ug.sdk.ui.activities.RegisterActivity;
import com.ug.sdk.ui.activities.ResetPasswordActivity;

import org.junit.Test;

/** The SDK screens' links and Back between their steps. */
public class ScreensTest extends GameTestBase {

    @Test
    public void loginScreenLinksAndBack() throws Exception {
        LoginActivity login = launchToEmailLogin();
        click(login, "ug_email_goto_social");
        click(login, "ug_tv_goto_email");
        login.onBackPressed();
        view(login, "ug_btn_visitor");
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void emailFirstWhenSocialLoginIsClosed() throws Exception {
        server.settings.setProperty("socialLoginState", "0");
        launch();
        login();
        LoginActivity login = next(game);
        view(login, "ug_email_login_username");
        assertEquals(View.GONE, login.findViewById(
                com.ug.sdk.common.utils.ResourceUtils.getResourceID(login, "R.id.ug_email_goto_social")).getVisibility());
    }

    @Test
    public void registerAndResetStepsLinkBack() throws Exception {
        account("7", "a@b.c", "pw");
        LoginActivity login = launchToEmailLogin();
        click(login, "ug_email_forget");
        ResetPasswordActivity reset = next(login);
        type(reset, "ug_find_email", "a@b.c");
        click(reset, "ug_find_btn_ok");
        click(reset, "ug_email_code_back");
        click(reset, "ug_find_goto_register");
        RegisterActivity register = next(reset);
        click(register, "ug_email_btn_signup");
        waitToast(string(register, "ug_email_not_empty"));
        click(register, "ug_email_goto_login");
        LoginActivity again = next(register);
        view(again, "ug_email_login_username");
        assertTrue(register.isFinishing() && reset.isFinishing() && login.isFinishing());
    }
}
