/*
 * Robolectric tests for both payment paths, logged-in AliPayHelper and login-free SingleGamePay.
 * They run against the local server and an in-process AlipayService bound as the Alipay package's
 * service. By default that service leaves the order unpaid, so the expected outcome is
 * RQF_PAY_CANCLE plus a server-side status change. Further tests cover a stopped server, a missing
 * Alipay package, the mapping of order status, and a paid answer that fails signature
 * verification.
 */
package com.cyledor.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;

import com.cyledor.usercenter.stubs.AlipayService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Both pay flows, logged-in and single-game, through the server and Alipay stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameTestBase {
    /**
     * One service per test instance; it records the order strings it receives, oldest first.
     */
    private final AlipayService alipay = new AlipayService();

    /** The device's part: Alipay's package installed and its service reaching the stand-in. */
    private void installAlipay() {
        PackageInfo info = new PackageInfo();
        info.packageName = AlipayChecker.ALIPAY_PACKAGE;
        // Registering the package makes AlipayChecker's getPackageInfo lookup succeed.
        shadowOf(activity.getPackageManager()).installPackage(info);
        // Binding the IAlixPay intent for that package now connects to the in-process
        // AlipayService.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.alipay.android.app.IAlixPay").setPackage(AlipayChecker.ALIPAY_PACKAGE),
                new ComponentName(AlipayChecker.ALIPAY_PACKAGE, "AlipayService"), alipay);
    }

    private ProductInfo product() {
        ProductInfo product = new ProductInfo();
        product.setCoin_num("100");
        product.setMoney("0.01");
        return product;
    }

    /** Checks that Alipay was asked for the order and that the unpaid order was cancelled. */
    private void assertCancelled(Message msg) {
        assertEquals(ResultFlag.RQF_PAY_CANCLE, msg.what);
        // The first order string sent to Alipay must begin with this order id, as
        // buildPayOrderInfo lays it out.
        assertTrue(alipay.orders().get(0).startsWith("out_trade_no=\"" + msg.obj + "\""));
        assertEquals("2", server.orderStatus((String) msg.obj));
    }

    @Test
    public void loggedInPayUnpaid() throws Exception {
        init("1", "0", "1");
        login();
        installAlipay();
        new AliPayHelper(activity).startPay(product(), handler);
        assertCancelled(next());
    }

    @Test
    public void singleGamePayUnpaid() throws Exception {
        init("1", "0", "1");
        installAlipay();
        // No login here, because SingleGamePay requests its order from nMan directly.
        new SingleGamePay(activity).startPay(product(), handler);
        assertCancelled(next());
    }

    @Test
    public void orderFailsWithTheServerDown() throws Exception {
        init("1", "0", "1");
        login();
        installAlipay();
        // Stopping the server after login makes the order request fail for both pay paths.
        server.stop();
        new AliPayHelper(activity).startPay(product(), handler);
        assertEquals(ResultFlag.RQF_PAY_FAILED, next().what);
        new SingleGamePay(activity).startPay(product(), handler);
        assertEquals(ResultFlag.RQF_PAY_FAILED, next().what);
    }

    @Test
    public void alipayMissingAsksToInstall() throws Exception {
        init("1", "0", "1");
        // Alipay is not installed here, so the package lookup fails and the install prompt
        // appears.
        new AliPayHelper(activity).startPay(product(), handler);
        Message msg = next();
        assertEquals(ResultFlag.RQF_PAY_CANCLE, msg.what);
        assertEquals("Install Alipay Plug-in", msg.obj);
        // Pressing the prompt's positive button and then idling must start a VIEW intent carrying
        // the APK MIME type.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void checkOrderStatusMapsTheServersStatus() throws Exception {
        init("1", "0", "1");
        UserCenterManager manager = new UserCenterManager(activity);
        // A fresh order id is fetched through postRequest with a null url and general "1"; the
        // reply's data is itself a JSON string holding order_id.
        String orderId = new JSONObject(new JSONObject(UserCenterUtil.postRequest(APP_KEY, SECRET_KEY,
                "order", "getOrderId", "{}", null, 0, "1")).getString("data")).getString("order_id");
        manager.checkOrderStatus(orderId, handler);
        // A newly created order maps to RQF_PAY_KEEP before any payment.
        assertEquals(ResultFlag.RQF_PAY_KEEP, next().what);
        server.markPaid(orderId);
        manager.checkOrderStatus(orderId, handler);
        assertEquals(ResultFlag.RQF_PAY_SUCCEED, next().what);
        // cancelOrder takes no order id; the check that follows reports RQF_PAY_FAILED, so the
        // cancel reached this order.
        manager.cancelOrder(handler);
        assertEquals(ResultFlag.RQF_PAY_CANCLE, next().what);
        manager.checkOrderStatus(orderId, handler);
        assertEquals(ResultFlag.RQF_PAY_FAILED, next().what);
    }

    @Test
    public void payResultWithBadSignShowsAlert() throws Exception {
        init("1", "0", "1");
        installAlipay();
        // The service now answers paid, but with a signature the SDK does not accept.
        alipay.answerPaid();
        new SingleGamePay(activity).startPay(product(), handler);
        Message msg = next();
        assertEquals(ResultFlag.RQF_PAY_FAILED, msg.what);
        // The failure carries the order id that SingleGamePay stored in its static field.
        assertEquals(SingleGamePay.mOrder_Id, msg.obj);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The order's server status is expected to be "0" after the rejected result.
        assertEquals("0", server.orderStatus((String) msg.obj));
    }
}
