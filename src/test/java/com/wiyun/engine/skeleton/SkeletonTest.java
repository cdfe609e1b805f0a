/*
 * Robolectric tests that drive the Skeleton activity in landscape, with ShadowSkeleton
 * implementing its native methods and recording game starts and results handed back. Each test
 * sets up a fresh activity, with System.out redirected into a buffer so printed purchase results
 * can be checked. Billing answers and the activity's own posts arrive on the main looper, so tests
 * idle it before asserting. Teardown destroys the activity if it is still alive, clears the static
 * paid flag and restores the console.
 */
package com.wiyun.engine.skeleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Director.IDirectorLifecycleListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SkeletonTest {

    private ActivityController<Skeleton> controller;
    private Skeleton activity;
    private ShadowSkeleton game;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    @Before
    public void start() {
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // The assertions in launch expect the posted init answer to have been delivered by the end
        // of setup().
        controller = Robolectric.buildActivity(Skeleton.class).setup();
        activity = controller.get();
        game = Shadow.extract(activity);
    }

    @After
    public void destroy() {
        // pauseResumeAndDestroy has already destroyed its activity, so destroy runs here only when
        // the activity is still alive.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
        // The paid flag is static in Purchase and would otherwise carry into the next test.
        Purchase.setPaid(false);
        System.setOut(console);
        console.print(printed.toString(StandardCharsets.UTF_8));
    }

    private boolean dialogShowing() {
        return ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * mListener is private in Skeleton, so it is read by reflection to call its billing callbacks
     * directly.
     */
    private IAPListener listener() {
        return ReflectionHelpers.getField(activity, "mListener");
    }

    /**
     * Runs every task posted so far to the main looper, including answers posted by Purchase.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launch() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                flags & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertNotNull(activity.getGlView().getParent());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Expected text is the init prefix followed by Purchase.getReason(INIT_OK).
        assertEquals("初始化结果：初始化成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());
    }

    @Test
    public void landscapeSurfaceStartsTheGameOnce() {
        assertEquals(1, game.starts);
        // An 800x480 layout changes the view's size, which reaches listeners as onSurfaceChanged;
        // starts staying at 1 shows that a second surface change does not start the game again.
        activity.getGlView().layout(0, 0, 800, 480);
        assertEquals(1, game.starts);
    }

    @Test
    @Config(qualifiers = "port")
    public void portraitSurfaceDoesNotStartTheGame() {
        assertEquals(0, game.starts);
    }

    @Test
    public void pauseResumeAndDestroyReachTheDirector() {
        List<String> heard = new ArrayList<>();
        // The proxy records the name of each lifecycle callback it gets; the Director singleton
        // keeps it until end clears its listeners.
        Director.getInstance().addLifecycleListener((IDirectorLifecycleListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IDirectorLifecycleListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        controller.pause().resume().destroy();
        assertEquals(List.of("onDirectorPaused", "onDirectorResumed", "onDirectorEnded"), heard);
    }

    @Test
    public void unpaidPurchaseIsPrintedAndHandsNothingBack() {
        Skeleton.sendSms("3");
        // Running a single task is expected to show the progress dialog while the unpaid answer is
        // still queued.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(dialogShowing());
        idle();
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("订购结果：未付费"));
        assertFalse(dialogShowing());
        // An unpaid answer closes the dialog but never calls sendSmsCallBack.
        assertTrue(game.told.isEmpty());
    }

    @Test
    public void paidPurchaseHandsTheFeeTypeBackToTheGame() {
        Purchase.setPaid(true);
        Skeleton.sendSms("3");
        idle();
        // The assertions expect fee type "3" to map to BUY_COIN_8000 and to order payCode_2.
        assertEquals(List.of(Skeleton.BUY_COIN_8000 + ":true"), game.told);
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("Paycode:" + Skeleton.payCode_2));

        HashMap<String, String> info = new HashMap<>();
        info.put("OrderId", "1");
        // A result without a Paycode, then one with an unmatched Paycode, must both be ignored, so
        // told keeps its single entry.
        listener().onBillingFinish(Purchase.ORDER_OK, info);
        info.put("Paycode", "UNKNOWN");
        listener().onBillingFinish(Purchase.ORDER_OK, info);
        idle();
        assertEquals(1, game.told.size());
    }

    @Test
    public void queryAndUnsubscribeResultsArePrintedAndCancelHandsBack() {
        // showProgressDialog is private; it is opened by reflection so that each callback below
        // has a dialog to close.
        ReflectionHelpers.callInstanceMethod(activity, "showProgressDialog");
        HashMap<String, String> info = new HashMap<>();
        info.put("Paycode", Skeleton.payCode_SLB);
        listener().onQueryFinish(101, info);
        assertFalse(dialogShowing());
        ReflectionHelpers.callInstanceMethod(activity, "showProgressDialog");
        listener().onUnsubscribeFinish(Purchase.NOT_PAID);
        assertFalse(dialogShowing());
        String out = printed.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("查询成功,该商品已购买,Paycode:" + Skeleton.payCode_SLB));
        assertTrue(out.contains("退订结果：未付费"));

        // A cancel reaches told only after the looper idles; payCode_SLB maps to BUY_ITEM_SUIT_3.
        listener().smsCancel(Skeleton.payCode_SLB, 0);
        idle();
        assertEquals(List.of(Skeleton.BUY_ITEM_SUIT_3 + ":false"), game.told);
    }

    @Test
    public void egameMessageMapsFeeNamesToFeeTypes() {
        SendEgameMessage message = new SendEgameMessage(activity);
        // With feetime 20261216, buy_coin_20000 followed by that number still maps to
        // BUY_COIN_20000.
        message.feetime = 20261216;
        message.smsOK(message.buy_coin_20000 + message.feetime);
        message.smsFail(message.activate_game, 1);
        message.smsCancel(message.buy_item_suit_8 + message.feetime, 2);
        // buy_coin_2000 without the feetime suffix is absent from the expected list, while
        // activate_game maps even without it.
        message.smsOK(message.buy_coin_2000);
        idle();
        assertEquals(List.of(Skeleton.BUY_COIN_20000 + ":true", Skeleton.ACTIVE_GAME + ":false",
                Skeleton.BUY_ITEM_SUIT_8 + ":false"), game.told);
    }

    @Test
    public void showWebUrlOpensThePage() {
        Skeleton.showWebUrl("http://localhost/kongfucat");
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/kongfucat", intent.getDataString());
    }

    @Test
    public void userIdIsTheDeviceId() {
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860123456789012");
        // The user id is the device id followed by a semicolon.
        assertEquals("860123456789012;", activity.getUserId_2());
    }
}
