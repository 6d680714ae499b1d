package com.draranex.pocketoffice.account;

import static com.draranex.pocketoffice.AppDriver.*;
import static com.draranex.pocketoffice.account.Account.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.ui.*;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 7: the server asks for the identity profile (905); the user uploads it, the ID number is checked, then login works. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule public final TestRule server = seededServer();

    @Test
    public void profileIsAskedForAtLoginCheckedAndUploaded() {
        ActivityController<NewMainActivity> main = launchMain();
        LoginActivity login = openLogin(main.get()).get();
        passwordLogin(login, NO_PROFILE, PASSWORD);
        assertTrue(toast().startsWith("您的用户资料未上传"));
        userProfileActivity stale = startedActivity(login, userProfileActivity.class).get();
        // asked again, the server hands out a new key: the first screen's key is no longer good
        passwordLogin(login, NO_PROFILE, PASSWORD);
        userProfileActivity profile = startedActivity(login, userProfileActivity.class).get();
        assertEquals(NO_PROFILE, text(profile, R.id.et_usernumber));

        fill(profile, "440301199001011235");
        submit(profile);
        assertEquals("您填写的身份证号码不可用，请重新填写！", toast());
        assertFalse(profile.isFinishing());

        fill(stale, "440301199001011234");
        submit(stale);
        idleUntil("the refusal", () -> dialogText().contains("用户资料上传失败，请重新登录"));
        dialogClick(R.id.btn_ok);
        startedActivity(stale, LoginActivity.class);

        fill(profile, "440301199001011234");
        submit(profile);
        idleUntil("the upload", profile::isFinishing);
        assertEquals("用户资料上传成功，请耐心等待短信通知！", toast());

        passwordLogin(login, NO_PROFILE, PASSWORD);
        assertTrue(toast(), login.isFinishing());
    }

    /** Types name, ID number and address, and picks the front and back pictures from the gallery. */
    private static void fill(userProfileActivity profile, String idNumber) {
        type(profile, R.id.et_username, "王五");
        type(profile, R.id.et_idnumber, idNumber);
        type(profile, R.id.et_address, "深圳市南山区");
        pick(profile, R.id.im_pt1, Color.BLUE);
        pick(profile, R.id.im_pt2, Color.GREEN);
    }

    /** Taps the picture, chooses the gallery, and hands back the cropped picture the gallery returns. */
    private static void pick(Activity profile, int imageId, int color) {
        click(profile, imageId);
        dialogClick(R.id.tv_info_image);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    private static void submit(userProfileActivity profile) {
        click(profile, R.id.btn_title_info);
        AppDriver.settle(300);
    }
}
