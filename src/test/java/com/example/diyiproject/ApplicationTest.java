/*
 * Checks under Robolectric that starting the application fills the company and icon tables, that a
 * second onCreate adds nothing, and that a login posted through VolleyRequestManager gets the
 * right reply for a right and for a wrong password. Replies come back on callbacks, so the login
 * test keeps them in an array and polls with TestSupport.waitFor before parsing them with
 * ResponseParser.
 */
package com.example.diyiproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.volley.VolleyError;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.service.CompanyInfoService;
import com.example.diyiproject.service.IconService;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The application's start and a login through the app's request path. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * Encodes the UTF-8 bytes of s. Base64.DEFAULT wraps the output with a trailing line break.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    @Test
    public void applicationStartSeedsCompanyAndIconTablesOnce() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The first counts come from the seeding that ran when Robolectric created the
        // application. The same counts after the explicit onCreate show that a second start adds
        // no duplicate rows.
        assertEquals(32, CompanyInfoService.getAllCompanyInfos(app).size());
        assertEquals(39, IconService.getAllIcons(app).size());
        app.onCreate();
        assertEquals(32, CompanyInfoService.getAllCompanyInfos(app).size());
        assertEquals(39, IconService.getAllIcons(app).size());
        assertEquals("yunda", CompanyInfoService.getCompanyInfo(app, "韵达快递").getIron_name());
    }

    @Test
    public void loginThroughTheRequestPathWithRightAndWrongPassword() {
        // There is one slot per attempt: index 0 is the right password and 1 the wrong one. Each
        // callback writes only its own slot through the captured n. A null slot means that reply
        // has not arrived yet.
        final String[] replies = new String[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            Map<String, String> params = new HashMap<String, String>();
            params.put("UserName", b64("wangwei"));
            params.put("Password", b64(i == 0 ? "123456" : "654321"));
            params.put("VersionNumber", b64("1.0"));
            VolleyRequestManager.postString(ApiUrls.loginUrl, "StartTest", true, params, new StringRequestListener() {
                @Override
                public void requestSuccess(String response) {
                    replies[n] = response;
                }

                @Override
                public void requestError(VolleyError error) {
                    // Errors are stored as text so the wait still ends and the parse assertions
                    // report the failure.
                    replies[n] = "error " + error;
                }
            });
        }
        TestSupport.waitFor(() -> replies[0] != null && replies[1] != null);
        ParsedResponse ok = ResponseParser.parseMessage(replies[0]);
        assertEquals("OK", ok.getCode());
        assertTrue(ok.getData().contains("\"OpenId\":\"581b5e8285263c282126c51499b5c730\""));
        // A wrong password must come back with code A00001 rather than OK.
        assertEquals("A00001", ResponseParser.parseMessage(replies[1]).getCode());
    }
}
