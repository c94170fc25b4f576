/*
 * Robolectric tests that run each user-center job as a game would and check the ResultFlag code,
 * payload and server effect. Most tests call init to set the three switches on the local server,
 * often log in, start a helper with the shared Handler and wait for its reply with next().
 * Coverage includes storage round trips, heartbeat start and stop, recording upload and download,
 * each switch-off path, no network, a stopped server, and proxy handling on mobile versus Wi-Fi.
 */
package com.cyledor.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.cyledor.usercenter.stubs.UserCenterServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Each job as a game runs it: an Activity, a helper called with a Handler, the looper idled. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends GameTestBase {
    @Test
    public void initSavesTheSwitches() throws Exception {
        // Switch arguments are general, heartbeat and storage; distinct values show each one is
        // saved under its own key.
        init("1", "5", "0");
        SharedPreferences preferences = activity.getSharedPreferences("CYLEDOR_SDK", Context.MODE_PRIVATE);
        assertEquals("1", preferences.getString("general", null));
        assertEquals("5", preferences.getString("heartbeat", null));
        assertEquals("0", preferences.getString("storage", null));
        assertEquals(APP_KEY, preferences.getString("app_key", null));
    }

    @Test
    public void loginStartsTheHeartbeat() throws Exception {
        init("1", "1", "1");
        login();
        assertEquals("player", login.getString("user_name"));
        // With heartbeat "1", the timer must fire in time for the server to record a beat for this
        // user within the ten-second wait.
        idleUntil(() -> server.lastBeat(login.getString("user_id")) != null);
    }

    @Test
    public void heartbeatSwitchZeroStartsNoTimer() throws Exception {
        // A heartbeat switch of "0" means login schedules no timer at all.
        init("1", "0", "1");
        login();
        assertNull(UserCenterManager.heartBeatTimer);
    }

    @Test
    public void logoutStopsTheHeartbeat() throws Exception {
        init("1", "1", "1");
        LoginHelper helper = login();
        assertNotNull(UserCenterManager.heartBeatTimer);
        // The first logout must succeed and also clear the static timer.
        helper.logout(handler);
        assertEquals(ResultFlag.LOGOUT_SUCCESS, next().what);
        assertNull(UserCenterManager.heartBeatTimer);
        // Logging out again after a successful logout is reported as LOGOUT_FAILED.
        helper.logout(handler);
        assertEquals(ResultFlag.LOGOUT_FAILED, next().what);
    }

    @Test
    public void wrongPassword() throws Exception {
        init("1", "0", "1");
        new RegisterHelper(activity).register(user("pw"), handler);
        assertEquals(ResultFlag.REGISTER_SUCCESS, next().what);
        // Same user name with a different password must be refused.
        new LoginHelper(activity).login(user("other"), handler);
        assertEquals(ResultFlag.LOGIN_FAILED, next().what);
    }

    /** Logs in and saves version "1" of "slot" as "level=3". */
    DataHelper saved() throws Exception {
        // Heartbeat "0" keeps any timer out of the storage tests.
        init("1", "0", "1");
        login();
        DataHelper data = new DataHelper(activity);
        data.saveData("slot", "1", "level=3", handler);
        assertEquals(ResultFlag.SAVE_DATA_SUCESS, next().what);
        return data;
    }

    @Test
    public void saveThenRead() throws Exception {
        saved().getData("slot", "1", handler);
        Message msg = next();
        assertEquals(ResultFlag.GET_DATA_SUCESS, msg.what);
        // The saved text comes back unchanged as obj.
        assertEquals("level=3", msg.obj);
    }

    @Test
    public void listVersions() throws Exception {
        saved().getDataList("slot", handler);
        Message msg = next();
        assertEquals(ResultFlag.GET_DATALIST_SUCCESS, msg.what);
        // The version list arrives as a JSON array string of version names.
        assertEquals("[\"1\"]", msg.obj);
    }

    @Test
    public void deleteThenReadIsMissing() throws Exception {
        DataHelper data = saved();
        data.deleteData("slot", "1", handler);
        assertEquals(ResultFlag.DELETE_DATA_SUCESS, next().what);
        data.getData("slot", "1", handler);
        // A deleted version reads back as GET_DATA_FAILED, not as empty data.
        assertEquals(ResultFlag.GET_DATA_FAILED, next().what);
    }

    @Test
    public void latestData() throws Exception {
        DataHelper data = saved();
        // Saving version "2" after "1" lets getLatestData be checked against the newer value.
        data.saveData("slot", "2", "level=4", handler);
        assertEquals(ResultFlag.SAVE_DATA_SUCESS, next().what);
        data.getLatestData("slot", handler);
        Message msg = next();
        assertEquals(ResultFlag.GET_LASTESTDATA_SUCESS, msg.what);
        assertEquals("level=4", msg.obj);
    }

    @Test
    public void archive() throws Exception {
        // Only the result code is checked for this call.
        saved().achriveData("slot", "1", "level=3", handler);
        assertEquals(ResultFlag.ARCHIVE_SUCESS, next().what);
    }

    @Test
    public void recordUrlThenDownload() throws Exception {
        init("1", "0", "1");
        login();
        new RecordHelper(activity).getRecordUrl(handler);
        Message msg = next();
        assertEquals(ResultFlag.GET_RECORDURL_SUCCESS, msg.what);
        String url = (String) msg.obj;
        // The returned url must point under the record path of the same server.
        assertTrue(url.startsWith(server.url() + "record/"));

        byte[] recording = {1, 2, 3, 4};
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // The upload is sent directly to that url with PUT, outside the SDK.
        try (OutputStream os = put.getOutputStream()) {
            os.write(recording);
        }
        assertEquals(200, put.getResponseCode());
        File file = new File(activity.getCacheDir(), "record.bin");
        UserCenterManager manager = new UserCenterManager(activity);
        // downloadFile writes the bytes to the given path and returns true, and returns false
        // rather than throwing for a url it cannot parse.
        assertTrue(manager.downloadFile(url, file.getPath()));
        assertArrayEquals(recording, Files.readAllBytes(file.toPath()));
        assertFalse(manager.downloadFile("not a url", file.getPath()));
    }

    @Test
    public void storageSwitchOff() throws Exception {
        // With storage "0", a storage job is answered with STORAGE_SWITCH_OFF instead of data.
        init("1", "0", "0");
        new DataHelper(activity).getDataList("slot", handler);
        assertEquals(ResultFlag.STORAGE_SWITCH_OFF, next().what);
    }

    @Test
    public void generalSwitchOffSendsNothing() throws Exception {
        init("0", "0", "1");
        // Comparing the request count before and after shows the general switch stops the send
        // itself, not just the reply.
        int sent = server.requests();
        new LoginHelper(activity).login(user("pw"), handler);
        assertEquals(ResultFlag.GENERAL_SWITCH_OFF, next().what);
        assertEquals(sent, server.requests());
    }

    @Test
    public void noNetwork() throws Exception {
        server = new UserCenterServer(APP_KEY, SECRET_KEY, "1", "0", "1", 0);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        new InitHelper(activity).initSDK(APP_KEY, SECRET_KEY, handler);
        assertEquals(ResultFlag.NO_NET, next().what);
        assertEquals(0, server.requests());
    }

    @Test
    public void serverDownIsAFailure() throws Exception {
        init("1", "0", "1");
        // With the server stopped, each job reports its own failure code rather than throwing.
        server.stop();
        new RegisterHelper(activity).register(user("pw"), handler);
        assertEquals(ResultFlag.REGISTER_FAILED, next().what);
        new InitHelper(activity).initSDK(APP_KEY, SECRET_KEY, handler);
        assertEquals(ResultFlag.INIT_FAILED, next().what);
    }

    @Test
    public void registerFromTheApplicationContext() throws Exception {
        init("1", "0", "1");
        // The application context, not only an Activity, must work for registering.
        new RegisterHelper(activity.getApplicationContext()).register(user("pw"), handler);
        assertEquals(ResultFlag.REGISTER_SUCCESS, next().what);
    }

    /**
     * Sets a connected active network of the given ConnectivityManager type.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void carrierProxyIsLeftOnWifi() throws Exception {
        init("1", "0", "1");
        network(ConnectivityManager.TYPE_MOBILE);
        int unreachable;
        // Binding port 0 and then closing the socket leaves a free port with nothing listening,
        // used as a proxy that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachable = socket.getLocalPort();
        }
        // While on a mobile network with this system proxy set, init is expected to fail.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(unreachable));
        try {
            new InitHelper(activity).initSDK(APP_KEY, SECRET_KEY, handler);
            assertEquals(ResultFlag.INIT_FAILED, next().what);
        } finally {
            // Cleared in finally so the proxy settings never leak into other tests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        network(ConnectivityManager.TYPE_WIFI);
        // After the proxy is cleared and the network switched to Wi-Fi, init must succeed again.
        new InitHelper(activity).initSDK(APP_KEY, SECRET_KEY, handler);
        assertEquals(ResultFlag.INIT_SUCCESS, next().what);
    }
}
