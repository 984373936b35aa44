/*
 * Robolectric tests for the rescue screen. The first test stubs the geocoder reached through
 * private fields and feeds a simulated GPS fix. It then expects the address to fill the location
 * field, and expects the submitted form to reach a local server that prints it. The second test
 * checks the field errors, in order, when required input is missing.
 */
package com.dormeto.autoclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RescueTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void locationFillsAddressAndSosReachesServer() throws Exception {
        // The stored mobile number is expected to prefill the phone field.
        app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putBoolean("login", true).putString("mobile", "13800000000").commit();
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区长安街1号");
        RescueActivity rescue = Robolectric.buildActivity(RescueActivity.class).setup().get();
        // The geocoder sits in the private field mMKSearch, so it is reached by reflection to set
        // its results.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(rescue, "mMKSearch"), "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        assertEquals("13800000000", field(rescue, R.id.et_mobileNo).getText().toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The fix goes to the location service, whose listener reverse-geocodes it into
        // et_location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestHost.waitFor(() -> field(rescue, R.id.et_location).getText().toString().equals("北京市东城区长安街1号"));

        PrintStream out = System.out;
        // The test expects the server to print the received form to standard output, so output is
        // captured until the submit completes.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        HttpServer server = TestHost.startServer();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            ((RadioButton) rescue.findViewById(R.id.rdo_2)).setChecked(true);
            rescue.findViewById(R.id.btn_submit).performClick();
            TestHost.waitFor(rescue::isFinishing);
        } finally {
            // Output and the server are restored even if the wait fails, so later tests are not
            // affected.
            System.setOut(out);
            server.stop(0);
        }
        assertEquals("救援发送成功！", ShadowToast.getTextOfLatestToast());
        // The phone field's number is sent as both mobile and contact, and the fields print sorted
        // by name.
        assertEquals("SOS {cause=, contact=13800000000, latitude=39.9, location=北京市东城区长安街1号, "
                + "longitude=116.4, mobile=13800000000, type=2}", printed.toString("UTF-8").trim());
    }

    @Test
    public void formChecksKeepTheScreenWithTheErrorOnTheField() {
        // Preferences start empty in each test, so the phone field is blank and the first check
        // fails.
        RescueActivity rescue = Robolectric.buildActivity(RescueActivity.class).setup().get();
        rescue.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入联系电话！", field(rescue, R.id.et_mobileNo).getError().toString());

        field(rescue, R.id.et_mobileNo).setText("13800000000");
        ((RadioButton) rescue.findViewById(R.id.rdo_other)).setChecked(true);
        rescue.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入救援原因！", field(rescue, R.id.et_other).getError().toString());

        field(rescue, R.id.et_other).setText("车门打不开");
        rescue.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入当前位置！", field(rescue, R.id.et_location).getError().toString());
        assertFalse(rescue.isFinishing());
        // Focus moves to the field that failed the check.
        assertTrue(field(rescue, R.id.et_location).hasFocus());
    }

    private static EditText field(RescueActivity rescue, int id) {
        return rescue.findViewById(id);
    }
}
