/*
 * Tests the real-name screens. ReregistrationWebActivity serves both the check page and the fill
 * page, and the tile that opens it decides which one. The check test reads the masked record from
 * the stub server. The registration test picks an image through the WebChromeClient's file
 * chooser, cancels a second pick, then posts the form by hand as multipart data, once without
 * photos and once with them. The bridge's showMsg is then called with each answer's code: 904
 * keeps the screen open and 200 finishes it.
 */
package com.draranex.pocketoffice.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.ui.NewMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 5: real-name check, and re-registration with ID photos picked through the page's file inputs. */
@RunWith(RobolectricTestRunner.class)
public class WebRealNameTest {
    /**
     * The base of both real-name pages.
     */
    private static final String PAGE = "http://server.example:8080/eas/security_center/";

    @Rule
    public final TestRule seeded = AppDriver.seededServer();

    @Test
    public void realNameCheckShowsTheMaskedRecord() {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "实名查询").performClick();
        ReregistrationWebActivity a = WebFlow.open(main, ReregistrationWebActivity.class);
        assertEquals(PAGE + "wap_real_check.html", WebFlow.lastUrl(a));
        assertEquals("实名查询", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        String check = WebFlow.pageData("realCheck", WebFlow.bridge(a), "");
        // The record comes back masked: only the first character of the name and the first four
        // and last four digits of the ID number are shown.
        assertTrue(check, check.contains("已登记") && check.contains("张*") && check.contains("4403**********1234"));
    }

    @Test
    public void reRegistrationWithPhotos() throws Exception {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "实名登记").performClick();
        ReregistrationWebActivity a = WebFlow.open(main, ReregistrationWebActivity.class);
        assertEquals(PAGE + "wap_real_Fill.html", WebFlow.lastUrl(a));
        String form = AppDriver.fetch(WebFlow.lastUrl(a));
        // The fill page has file inputs for the ID photos, and its script asks the bridge for the
        // token.
        assertTrue(form.contains("type=file name=front") && form.contains("A('getToken','')"));

        // a file input opens the gallery chooser; the picked image goes back to the page
        Uri[][] picked = new Uri[1][];
        Intent chooser = chooseFile(a, v -> picked[0] = v);
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Uri image = Uri.parse("content://media/external/images/1");
        // An OK result that carries data gives the callback an array holding exactly that one URI.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked[0]);
        chooser = chooseFile(a, v -> picked[0] = v); // cancelled: the page gets no file
        shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // picked[0] held the image before, so seeing null proves the cancelled chooser called back
        // with null rather than not at all.
        assertEquals(null, picked[0]);

        String token = WebFlow.bridge(a).getToken();
        // Without photos the server answers with a script that calls showMsg with 904.
        String incomplete = upload(token, "王五", "110101199003071234", false);
        assertTrue(incomplete, incomplete.contains("Android.showMsg(904,'请上传身份证正反面照片')"));
        WebFlow.bridge(a).showMsg(904, "请上传身份证正反面照片");
        WebFlow.pressOk();
        // A 904 message leaves the form open after OK, so the user can add photos.
        assertFalse(a.isFinishing());

        assertTrue(upload(token, "王五", "110101199003071234", true).contains("Android.showMsg(200,"));
        // After a complete upload the check data shows the new, masked name.
        assertTrue(WebFlow.pageData("realCheck", WebFlow.bridge(a), "").contains("王*"));
        WebFlow.bridge(a).showMsg(200, "实名资料已提交");
        assertEquals("实名资料已提交", WebFlow.dialogText());
        WebFlow.pressOk();
        assertTrue(a.isFinishing());
    }

    /**
     * The file input must be claimed (onShowFileChooser returns true) and must start an
     * ACTION_CHOOSER. Null FileChooserParams still give an image chooser, so the gallery intent
     * does not come from the params.
     */
    private static Intent chooseFile(ReregistrationWebActivity a, ValueCallback<Uri[]> callback) {
        WebView web = WebFlow.webView(a);
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** The form of wap_real_Fill.html as the WebView posts it. */
    private static String upload(String token, String name, String idNo, boolean photos) throws Exception {
        // The boundary appears bare in the Content-Type header, with "--" before it on each part
        // line, and with "--" after it on the closing line.
        String b = "----stubform";
        StringBuilder s = new StringBuilder();
        String[][] fields = {{"token", token}, {"name", name}, {"idNo", idNo}, {"address", "北京"}};
        for (String[] f : fields) {
            // The four text fields go in every upload, each with a name header, a blank line and
            // then the value.
            s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        // File parts are added only when photos is true, one each for front and back, with an
        // image/jpeg type and a short fixed body.
        for (String side : photos ? new String[]{"front", "back"} : new String[0]) {
            s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(side).append("\"; filename=\"")
                    .append(side).append(".jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n");
        }
        s.append("--").append(b).append("--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8080/eas/c/page/realname").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(s.toString().getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection throws on an error status here, so only a successful answer comes back
        // as text.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
