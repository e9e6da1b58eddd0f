/*
 * Robolectric tests of sign-in through LoginActivity and OTPActivity. submit fills name and phone,
 * taps verify and grants the SMS permissions requested with code 103; loginAs then waits for the
 * OTP screen to be started for a result. The tests read the created user and its OTP from
 * LoginEndpoints, enter the OTP by an SMS broadcast or by typing, and check the stored
 * preferences, the verified identity, the address synced to BuyEndpoints and the result that
 * login_type leads to. deliverPdu builds the SMS body that the receiver decodes.
 */
package com.TelraLin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Telephony;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.common.address.AddressManager;
import com.TelraLin.model.AddressData;
import com.TelraLin.model.AddressType;

import askme.server.ApiServer;
import askme.server.BuyEndpoints;
import askme.server.LoginEndpoints;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static com.TelraLin.ui.activity.LoginTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginOtpTest {

    /**
     * Application context, set in setUp.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Called before any screen is built in these tests.
        ApiServer.get();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * login_type decides what happens after verification: 102 leads to the review list, 105 to
     * result 209.
     */
    private LoginActivity openLogin(int loginType) {
        Intent intent = new Intent(context, LoginActivity.class).putExtra("login_type", loginType);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Fills the form and taps verify; the system then answers the SMS permission request. */
    private static void submit(LoginActivity login, String name, String phone) {
        ((EditText) login.findViewById(R.id.etName)).setText(name);
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        // Robolectric records the permission request as an activity started for a result, here
        // with request code 103.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(103, shadowOf(login).getNextStartedActivityForResult().requestCode);
        // 0 is PERMISSION_GRANTED, so both SMS permissions are granted.
        login.onRequestPermissionsResult(103, new String[]{"android.permission.RECEIVE_SMS", "android.permission.READ_SMS"},
                new int[]{0, 0});
    }

    /** Signs in through the login screen and returns the OTP screen it opened. */
    private static ShadowActivity.IntentForResult loginAs(LoginActivity login, String name, String phone) {
        submit(login, name, phone);
        ShadowActivity shadow = shadowOf(login);
        // The login request is asynchronous, so the test waits for the OTP screen to be started.
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult();
    }

    /**
     * Builds the OTP screen from the very intent that login started, extras included.
     */
    private static OTPActivity openOtp(ShadowActivity.IntentForResult opened) {
        return Robolectric.buildActivity(OTPActivity.class, opened.intent).setup().get();
    }

    @Test
    public void loginRecordsTheUserAndOpensTheOtpScreen() throws Exception {
        LoginActivity login = openLogin(101);
        ShadowActivity.IntentForResult otp = loginAs(login, "Asha Rao", "9876500001");

        assertEquals(OTPActivity.class.getName(), otp.intent.getComponent().getClassName());
        // The OTP screen uses request code 123 and receives login_type unchanged.
        assertEquals(123, otp.requestCode);
        assertEquals(101, otp.intent.getIntExtra("login_type", 0));
        JSONObject user = LoginEndpoints.user("9876500001");
        assertEquals("Asha Rao", user.getString("name"));
        // The OTP is four digits.
        assertTrue(LoginEndpoints.otp("9876500001").matches("\\d{4}"));
        SharedPreferences prefs = context.getSharedPreferences("user_login_pref", Context.MODE_PRIVATE);
        assertEquals(user.getString("userid"), prefs.getString("user_id", null));
        // ua_id is "ua-" followed by the server's userid.
        assertEquals("ua-" + user.getString("userid"), prefs.getString("ua_id", null));
        assertEquals("Asha Rao", prefs.getString("user_name", null));
    }

    /** The OTP arrives as an SMS, which fills and verifies it; the address kept on the device syncs. */
    @Test
    public void smsOtpVerifiesTheUserSyncsTheAddressAndOpensTheReviewList() throws Exception {
        // An address kept on the device before sign-in must reach BuyEndpoints under the new
        // userid once the user is verified.
        AddressManager.getInstance(context).storeAddress(new AddressData("110017", "Delhi", "Delhi", "Ravi Kumar",
                "A-4 Press Enclave", "9876500002", AddressType.BOTH, "", "Near Saket"));
        LoginActivity login = openLogin(102);
        ShadowActivity.IntentForResult opened = loginAs(login, "Ravi Kumar", "9876500002");
        OTPActivity otp = openOtp(opened);
        String code = LoginEndpoints.otp("9876500002");

        // A standard SMS_RECEIVED broadcast with one PDU in 3gpp format whose text contains the
        // code.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu("Your AskMe OTP is " + code)}).putExtra("format", "3gpp");
        context.sendBroadcast(sms);
        waitUntil(otp::isFinishing);

        // The SMS fills the OTP field, which then verifies without any further tap.
        assertEquals(code, ((EditText) otp.findViewById(R.id.et_otp_entry_field)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        assertTrue(AskMe.userIdentity.isVerified());
        assertEquals("9876500002", AskMe.userIdentity.getMobileNumber());
        String userId = LoginEndpoints.user("9876500002").getString("userid");
        assertEquals(userId, AskMe.userIdentity.getUserId());
        assertTrue(LoginEndpoints.user("9876500002").getBoolean("verified"));
        assertTrue(context.getSharedPreferences("user_login_pref", 0).getBoolean("verified", false));
        // The address sync runs after verification and asynchronously, so the test waits for it.
        waitUntil(() -> BuyEndpoints.addresses.containsKey(userId));
        JSONObject address = BuyEndpoints.addresses.get(userId).get(0);
        assertEquals("Ravi Kumar", address.getString("name"));
        assertEquals("110017", address.getString("pincode"));
        assertEquals("Delhi", address.getString("city"));

        // The OTP screen's result is fed back to login, which then opens the review list and
        // finishes.
        shadowOf(login).receiveResult(opened.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        assertEquals(PostReviewListActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** An order verification (105) ends the login screen with result 209 once the OTP is right. */
    @Test
    public void orderVerificationReturns209() throws Exception {
        LoginActivity login = openLogin(105);
        ShadowActivity.IntentForResult opened = loginAs(login, "Meena Iyer", "9876500003");
        OTPActivity otp = openOtp(opened);
        ((EditText) otp.findViewById(R.id.et_otp_entry_field)).setText(LoginEndpoints.otp("9876500003"));
        waitUntil(otp::isFinishing);

        // For login_type 105 the OTP screen's result code is 105, and login turns it into 209.
        assertEquals(105, shadowOf(otp).getResultCode());
        String token = context.getSharedPreferences("user_login_pref", 0).getString("token", null);
        // The stored token must not appear in any logged message.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(token)));
        shadowOf(login).receiveResult(opened.intent, 105, shadowOf(otp).getResultIntent());
        assertEquals(209, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void mistakesAreShownAndNothingIsVerified() throws Exception {
        LoginActivity login = openLogin(100);
        EditText name = login.findViewById(R.id.etName);
        EditText phone = login.findViewById(R.id.etPhone);
        name.setText("  ");
        phone.setText("9876500004");
        // IME_ACTION_DONE on the phone field runs the same checks as the button; a name of blanks
        // only is rejected.
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(context.getString(R.string.error_enter_your_name), ShadowToast.getTextOfLatestToast());
        name.setText("Kiran");
        // A nine-digit number is rejected as invalid.
        phone.setText("987650000");
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(context.getString(R.string.error_enter_valid_phone), ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt may create the user on the server.
        assertNull(LoginEndpoints.user("9876500004"));

        ShadowActivity.IntentForResult opened = loginAs(openLogin(100), "Kiran", "9876500004");
        OTPActivity otp = openOtp(opened);
        String code = LoginEndpoints.otp("9876500004");
        // Picks a four-digit code guaranteed to differ from the real one.
        String wrong = code.equals("0000") ? "1111" : "0000";
        EditText field = otp.findViewById(R.id.et_otp_entry_field);
        field.setText(wrong);
        waitUntil(() -> "Enter Correct OTP".equals(ShadowToast.getTextOfLatestToast()));

        // A wrong code clears the field, keeps the screen open and leaves the user unverified.
        assertEquals("", field.getText().toString());
        assertFalse(otp.isFinishing());
        assertFalse(LoginEndpoints.user("9876500004").getBoolean("verified"));
    }

    /** A GSM SMS-DELIVER PDU from "12345" with the text in the 7-bit alphabet. */
    private static byte[] deliverPdu(String text) {
        // Writes the fixed header bytes, then the text packed seven bits per character.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The last header byte is text.length(), the count of characters packed below.
        int[] head = {0x00, 0x04, 0x05, 0x81, 0x21, 0x43, 0xF5, 0x00, 0x00, 0x52, 0x10, 0x61, 0x21, 0x43, 0x00, 0x00, text.length()};
        for (int b : head) {
            pdu.write(b);
        }
        // acc holds bits not yet written; bits counts them.
        int acc = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            // Only the low seven bits of each char are kept, placed just above the bits already
            // pending.
            acc |= (c & 0x7F) << bits;
            bits += 7;
            // Writes whole bytes low end first: for "ab", 0x61 goes in, then 0x62 << 7 gives acc
            // 0x3161, 0x61 is written and 0x31 stays with 6 bits pending.
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Pending bits make a final byte whose upper bits are zero, such as 0x31 in the "ab" case.
        if (bits > 0) {
            pdu.write(acc & 0xFF);
        }
        return pdu.toByteArray();
    }
}
