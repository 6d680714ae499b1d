/*
 * Exercises SettingsActivity, opened each time from a MoreActivity prepared before every test.
 * Each setting is changed through its dialog or checkbox and read back from the screen, from a
 * newly opened settings screen, and from the stored value in shared preferences or
 * CallBackHelper.CallSettings. The ringtone test also drops ContactCallLogManager and builds it
 * again, to show that a restarting app loads the chosen values into AppSettings.Defaults.
 */
package com.draranex.pocketoffice.account;

import static com.draranex.pocketoffice.AppDriver.*;
import static com.draranex.pocketoffice.account.Account.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.config.AppSettings;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.contacts.CallBackHelper;
import com.draranex.pocketoffice.ui.*;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 13: the settings screen (sound, vibration, ringtone, default area code, call-back mode, own number, first screen). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set before each test; open starts a new SettingsActivity from it.
     */
    private MoreActivity more;

    @Rule public final TestRule server = seededServer();

    @Before
    public void openMore() {
        more = PasswordChangeTest.openMore(launchMain().get());
    }

    /**
     * Looks up the call settings on each use, so assertions see what the last change stored.
     */
    private static CallBackHelper.CallSettings dial() {
        return CallBackHelper.CallSettings.getInstance(app());
    }

    @Test
    public void soundAndVibrationStayOffAndTheRingtoneOutlivesARestart() throws Exception {
        SettingsActivity settings = open();
        click(settings, R.id.cb_msg_sound);
        click(settings, R.id.cb_msg_vibrate);
        // Finishing and reopening proves that the unchecked boxes come from stored state, not from
        // the old screen.
        settings.finish();
        settings = open();
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_msg_sound)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_msg_vibrate)).isChecked());
        // The default of 1 means that a 0 can only come from a written value.
        assertEquals(0, app().getSharedPreferences("data", 0).getInt("sys_msg_sound", 1));

        click(settings, R.id.rl_msg_ringtone);
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // the phone's notification sound the user picks
        Uri tone = Uri.parse("file:///system/media/audio/notifications/Tethys.ogg");
        // Gives the picked URI known media info (1000 ms long, no preparation delay) in the media
        // player shadow, so playing it needs no real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The shown name is the last path segment of the picked URI.
        assertEquals("Tethys.ogg", text(settings, R.id.tv_msg_ringtone_name));
        assertEquals("Tethys.ogg", text(open(), R.id.tv_msg_ringtone_name));

        // the app starts again: the settings it loads at start are the chosen ones
        forgetSingletons(ContactCallLogManager.class);
        // Seeding sortMode with 1 and lastUserId with null means the assertions below pass only if
        // the fresh instance loads stored values over them.
        AppSettings.Defaults.sortMode = 1;
        AppSettings.Defaults.lastUserId = null;
        // Building the instance again starts the load; the test idles until lastUserId holds the
        // ringtone URI.
        ContactCallLogManager.getInstance(app());
        idleUntil("the settings", () -> tone.toString().equals(AppSettings.Defaults.lastUserId));
        assertEquals("Tethys.ogg", AppSettings.Defaults.lastCityCode);
        assertEquals(0, AppSettings.Defaults.sortMode);
        assertEquals(0, AppSettings.Defaults.pageSize);
    }

    @Test
    public void areaCodeCallBackOwnNumberAndFirstScreen() {
        SettingsActivity settings = open();
        click(settings, R.id.rl_default_area_code);
        Dialog dialog = shownDialog();
        ((TextView) dialog.findViewById(R.id.et_default_code)).setText("0755");
        // Typing 0755 fills in the city name at once, before the dialog is confirmed.
        assertEquals("深圳", ((TextView) dialog.findViewById(R.id.tv_city_name)).getText().toString());
        dialogClick(R.id.btn_done);
        assertEquals("0755", text(settings, R.id.tv_default_area_code_name));
        // The confirmed code reaches both the screen and the call settings.
        assertEquals("0755", dial().getDefaultCode());

        click(settings, R.id.rl_call_back_mode);
        dialog = shownDialog();
        // Choosing the other-number option lets the typed number become the call-back value.
        dialog.findViewById(R.id.rb_call_back_other).performClick();
        ((TextView) dialog.findViewById(R.id.et_call_back_other)).setText("13900000009");
        dialogClick(R.id.btn_ok);
        assertEquals("13900000009", text(settings, R.id.tv_call_back_mode_name));
        assertEquals("13900000009", dial().getCallBack());

        // Reads the current flag first, so the test holds whatever the starting value is; one tap
        // must flip it.
        boolean shown = dial().isOutShow();
        click(settings, R.id.cg_show_outgoing_call);
        assertEquals(!shown, dial().isOutShow());
        assertEquals(!shown, ((CheckBox) open().findViewById(R.id.cg_show_outgoing_call)).isChecked());

        click(settings, R.id.rl_settings_launche);
        ListView options = shownDialog().findViewById(R.id.lv_content);
        // Picks the second item of the first-screen list.
        shadowOf(options).performItemClick(1);
        assertEquals("通讯录", text(settings, R.id.tv_launche_default_name));
        assertEquals("通讯录", text(open(), R.id.tv_launche_default_name));
    }

    /**
     * Each call taps the entry again, so the returned screen is new and loads from storage.
     */
    private SettingsActivity open() {
        click(more, R.id.rl_shezhi);
        return startedActivity(more, SettingsActivity.class).get();
    }
}
