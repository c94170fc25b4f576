/*
 * Shared Robolectric fixture for the job tests. Each test gets an Activity, a main-looper Handler
 * that records every Message it receives, and a local UserCenterServer started by init. After a
 * job is started, next() idles the looper until a recorded message arrives, so asynchronous
 * results are checked in order. @After cancels any heartbeat timer and stops the server.
 */
package com.cyledor.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyledor.usercenter.stubs.UserCenterServer;

import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

/** What a game does around each job: an Activity, a Handler, the server stand-in, the looper idled. */
public abstract class GameTestBase {
    static final String APP_KEY = "game-1";
    static final String SECRET_KEY = "secret-1";

    UserCenterServer server;
    /** The user data of the last login. */
    JSONObject login;
    /**
     * Built per test, because JUnit creates a fresh instance for each test method.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinkedList<Message> messages = new LinkedList<Message>();
    /**
     * Bound to the main looper, so messages are delivered only while a test idles it.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied with Message.obtain because the looper recycles the original after
            // handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    @After
    public void stop() {
        // The timer is static on UserCenterManager, so without this a later test would inherit
        // this test's heartbeat.
        if (UserCenterManager.heartBeatTimer != null) {
            UserCenterManager.heartBeatTimer.cancel();
            UserCenterManager.heartBeatTimer = null;
        }
        server.stop();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Checked before each sleep, so a condition that never holds fails after about ten
            // seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Each pass runs the posted main-looper work, letting background jobs deliver their
            // results to the handler.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    Message next() throws Exception {
        idleUntil(() -> !messages.isEmpty());
        // Messages are taken oldest first, in arrival order.
        return messages.poll();
    }

    /** Starts the server stand-in with these switches and initialises the SDK against it. */
    void init(String general, String heartbeat, String storage) throws Exception {
        server = new UserCenterServer(APP_KEY, SECRET_KEY, general, heartbeat, storage, 0);
        // Every request without its own url now goes to this server; the static value stays set
        // for later tests in the same JVM.
        UserCenterUtil.entryUrl = server.url();
        new InitHelper(activity).initSDK(APP_KEY, SECRET_KEY, handler);
        // Initialisation must succeed before any job in the test runs.
        assertEquals(ResultFlag.INIT_SUCCESS, next().what);
    }

    UserInfo user(String password) {
        UserInfo user = new UserInfo();
        user.setUser_name("player");
        user.setPassword(password);
        return user;
    }

    /** Registers and logs in; returns the LoginHelper. */
    LoginHelper login() throws Exception {
        new RegisterHelper(activity).register(user("pw"), handler);
        assertEquals(ResultFlag.REGISTER_SUCCESS, next().what);
        LoginHelper helper = new LoginHelper(activity);
        helper.login(user("pw"), handler);
        Message msg = next();
        assertEquals(ResultFlag.LOGIN_SUCCEED, msg.what);
        // The login message's obj is the user JSON string; tests read user_id and user_name from
        // it.
        login = new JSONObject((String) msg.obj);
        return helper;
    }
}
