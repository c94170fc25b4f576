/*
 * Drives UserCenterUtil, the result tasks and PayResult under Robolectric and reads their outcomes
 * from a main-looper handler. Each message the handler gets becomes a "what:obj" string in got,
 * and received runs the looper's queue before a test compares the whole list. The signing and
 * pay-result tests compare return values instead, using a key pair made fresh in each run.
 */
package com.cyledor.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that every job rests on: replies, switches, network, and the pay result's check. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test and
     * the expected lists hold only that test's messages.
     */
    private final List<String> got = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got.add(msg.what + ":" + msg.obj);
        }
    };

    private List<String> received() {
        // Messages sent to the handler stay queued on the main looper until idle runs them, so got
        // is read only after every posted message was handled.
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    @Test
    public void replyStatusAndSwitchOff() throws Exception {
        assertTrue(UserCenterUtil.checkStatus(new JSONObject("{\"status\":1,\"data\":\"x\"}")));
        assertFalse(UserCenterUtil.checkStatus(new JSONObject("{\"status\":0,\"data\":\"x\"}")));
        for (int off : new int[]{ResultFlag.GENERAL_SWITCH_OFF, ResultFlag.HEARTBEAT_SWITCH_OFF,
                ResultFlag.STORAGE_SWITCH_OFF}) {
            assertTrue(UserCenterUtil.handleSwitchOff("{\"status\":" + off + ",\"data\":\"off\"}",
                    new Message(), handler));
        }
        assertFalse(UserCenterUtil.handleSwitchOff("{\"status\":1,\"data\":\"x\"}", new Message(), handler));
        assertFalse(UserCenterUtil.handleSwitchOff("not json", new Message(), handler));
        assertFalse(UserCenterUtil.handleSwitchOff(null, new Message(), handler));
        // Only the three switch-off replies post anything, in loop order with the reply's data as
        // obj; a status-1 reply, text that isn't JSON and null all return false and post nothing.
        assertEquals("[20000:off, 20001:off, 20002:off]", received().toString());
    }

    @Test
    public void successWithoutDataIsAFailure() {
        UserCenterManager manager = new UserCenterManager(Robolectric.buildActivity(Activity.class).setup().get());
        // The test's handler replaces the manager's so that the tasks' failure messages land in
        // got.
        manager.handler = handler;
        // onPostExecute is called straight on the main thread with a canned reply, so no request
        // is made; status 1 alone, or data without a url for RecordUrlTask, must still count as a
        // failure.
        new StorageListTask(manager).onPostExecute("{\"status\":1}");
        new StorageDataTask(manager).onPostExecute("{\"status\":1}");
        new LatestStorageDataTask(manager).onPostExecute("{\"status\":1}");
        new RecordUrlTask(manager).onPostExecute("{\"status\":1,\"data\":{}}");
        assertEquals("[30001:null, 30003:null, 30009:null, 40001:null]", received().toString());
    }

    @Test
    public void storageSwitchAndNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UserCenterUtil.checkSwitch("1", handler));
        assertFalse(UserCenterUtil.checkSwitch("0", handler));
        assertFalse(UserCenterUtil.checkSwitch(null, handler));
        assertTrue(UserCenterUtil.checkNetwork(activity, handler));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertFalse(UserCenterUtil.checkNetwork(activity, handler));
        // checkSwitch posts 20002 for both "0" and null, and checkNetwork posts 80000 once no
        // network is active; the passing calls post nothing.
        assertEquals("[20002:null, 20002:null, 80000:null]", received().toString());
    }

    @Test
    public void rsaSignatures() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // getEncoded gives PKCS#8 for the private key and X.509 for the public one; NO_WRAP keeps
        // each Base64 text on one line.
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String sign = UserCenterUtil.rsaSign("out_trade_no=\"7\"", privateKey);
        assertTrue(UserCenterUtil.rsaVerify("out_trade_no=\"7\"", sign, publicKey));
        assertFalse(UserCenterUtil.rsaVerify("out_trade_no=\"8\"", sign, publicKey));
        // A key text that is not Base64 of a private key gives an empty sign rather than an
        // exception.
        assertEquals("", UserCenterUtil.rsaSign("out_trade_no=\"7\"", "YOUR_RSA_PRIVATE_KEY"));
    }

    @Test
    public void payResultSignAndStatus() {
        ProductInfo product = new ProductInfo();
        product.setCoin_num("100");
        product.setMoney("0.01");
        String order = UserCenterUtil.buildPayOrderInfo("42", product)
                + "&sign_type=\"RSA\"&sign=\"bm90IGEgc2lnbg==\"";
        // The result text uses the name={value}; layout that AlipayService also answers; with
        // resultStatus 9000 and an order carrying sign_type and sign fields, checkSign is expected
        // to give 1 and the payment to count as paid.
        PayResult forged = new PayResult("resultStatus={9000};memo={};result={" + order + "}");
        assertEquals(1, forged.checkSign());
        assertTrue(forged.isPaySuccess());
        PayResult unsigned = new PayResult("resultStatus={6001};memo={cancelled};result={}");
        assertEquals(0, unsigned.checkSign());
        assertFalse(unsigned.isPaySuccess());
    }
}
