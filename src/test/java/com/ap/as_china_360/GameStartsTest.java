/*
 * Each test starts a fresh phone with Device.start, builds the game activity and checks how the
 * SDK behaves at start and at sign-in. The checks cover the applied pay settings, the toast shown
 * without a SIM, and the alert raised by a listed package. They also cover the toast and login
 * state after an accepted or a refused sign-in.
 */
package com.ap.as_china_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginInfo;
import com.qihoo.gamecenter.sdk.pay.settings.PayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game starts, and signs the player in through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartsTest {

    @Test
    public void startsTheSdkWhichFetchesThePaySettings() throws Exception {
        Device.start("46001");
        // The settings are applied before the game starts. With only error_code 0, SMS pay still
        // reports enabled and no alert dialog appears.
        PayConfig.applyConfig("{\"error_code\":0}");
        Device.game();
        assertTrue(PayConfig.isSmsPayEnable());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutSimTellsThePlayer() throws Exception {
        Device.start("");
        Device.game();
        // An empty operator makes Device.start mark the SIM absent, which leads to this toast.
        assertEquals("请确认SIM卡已插入或者有效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCheatToolStopsTheGameAndOkEndsTheSdk() throws Exception {
        Device.start("46001");
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "cn.maocai.gamekiller";
        // Installing a package with this name in the shadow package manager is enough for sign-in
        // to raise the abnormal-data alert.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cheat);
        ActivityController<SdkUserBaseActivity> controller = Robolectric.buildActivity(SdkUserBaseActivity.class).setup();
        controller.get().doSdkLogin(false);
        // The sign-in intent carries a callback_id. The registry must keep that callback while the
        // game is only finishing and drop it once the activity is destroyed.
        long id = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("callback_id", 0);
        assertNotNull(CallbackRegistry.get(id));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Abnormal data found.", shadowOf(dialog).getMessage());
        // Pressing the negative button and then idling must leave the game activity finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertTrue(controller.get().isFinishing());
        assertNotNull(CallbackRegistry.get(id));
        controller.destroy();
        assertNull(CallbackRegistry.get(id));
    }

    @Test
    public void signsThePlayerIn() throws Exception {
        Device.start("46001");
        Device.game().doSdkLogin(true);
        // Device.next starts the sign-in activity. With doSdkLogin(true), it finishes by itself,
        // shows the success toast and leaves an access token.
        assertTrue(Device.next().isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(LoginInfo.getAccessToken());
    }

    @Test
    public void showsARefusedSignIn() throws Exception {
        Device.start("46001");
        // refuse sets the message the sign-in answers with. Device.start resets it to null, so the
        // refusal lasts only for this test.
        LoginDispatcher.refuse("账号已被冻结");
        Device.game().doSdkLogin(false);
        Device.next();
        assertEquals("账号已被冻结", ShadowToast.getTextOfLatestToast());
        // A refused sign-in stores no qid.
        assertNull(LoginInfo.getQid());
    }
}
