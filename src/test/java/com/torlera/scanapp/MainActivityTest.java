/*
 * Robolectric tests drive MainActivity through its menu, lock switch, dialogs, back key and web
 * view, and check started intents, stored preferences and the calls that shadows record. Each test
 * calls launch() first, which brings the controller to the resumed state and caches the activity,
 * its web view, their shadows and the drawer menu for the helpers. Preferences are the default
 * shared ones, so values written before launch() set the starting state. Idling the main looper
 * after a tap runs the posted work before any assertion.
 */
package com.torlera.scanapp;

import static com.torlera.scanapp.SharedPreferenceConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.haibison.android.lockpattern.LockPatternActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Web store page expected in the share text and as the second rate-us target.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.torlera.scanapp";
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * JUnit creates a new instance for each test, so each test gets its own controller and
     * activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;
    private ShadowActivity shadow;
    private AdvancedWebView webView;
    private ShadowWebView shadowWebView;
    private Menu menu;

    /**
     * Must run before any helper; setup() takes the activity through create, start, resume and
     * visible.
     */
    private void launch() {
        activity = controller.setup().get();
        shadow = shadowOf(activity);
        webView = (AdvancedWebView) activity.findViewById(R.id.webViewMain);
        shadowWebView = shadowOf(webView);
        menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private CompoundButton lockSwitch() {
        // The lock switch is the action view of the first menu item, the password entry.
        return (CompoundButton) menu.getItem(0).getActionView();
    }

    private boolean locked() {
        return prefs.getBoolean(IS_PASSWORD_ENABLED, false);
    }

    /**
     * Positions follow the ids checked in start(): 1 is change password, 2 change language, 3 rate
     * us and 4 share.
     */
    private void tap(int position) {
        menu.performIdentifierAction(menu.getItem(position).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() {
        // Set before launch, because the last assertion expects this agent with " Mobile" removed,
        // as desktop mode does.
        ShadowWebSettings.setDefaultUserAgent("Chrome Mobile Safari");
        // With the lock flag already on, launch is expected to check the switch yet start no
        // activity.
        prefs.edit().putBoolean(IS_PASSWORD_ENABLED, true).apply();
        launch();
        int[] ids = {R.id.nav_password, R.id.nav_change_password, R.id.nav_change_language, R.id.nav_rate_us, R.id.nav_share};
        assertEquals(5, menu.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(ids[i], menu.getItem(i).getItemId());
        }
        assertTrue(lockSwitch().isChecked());
        assertNull(shadow.getNextStartedActivity());
        assertEquals("https://web.whatsapp.com", shadowWebView.getLastLoadedUrl());
        assertEquals(Collections.singletonMap("X-Requested-With", ""), shadowWebView.getLastAdditionalHttpHeaders());
        assertEquals("Chrome Safari", webView.getSettings().getUserAgentString());
    }

    @Test
    public void pageLoading() {
        launch();
        // The shadow returns the installed wrapper, so the listener runs; the view is expected to
        // be hidden while the page loads and shown when it finishes.
        shadowWebView.getWebViewClient().onPageStarted(webView, null, null);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        boolean[] finished = {false};
        // A newly set client must still get onPageFinished through the wrapper, after the
        // listener.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                finished[0] = true;
            }
        });
        shadowWebView.getWebViewClient().onPageFinished(webView, null);
        assertTrue(finished[0] && webView.getVisibility() == View.VISIBLE);
        // mailto is not a network URL, so the wrapper returns true; for https the test client
        // decides, and WebViewClient's default returns false.
        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:a@b.c"));
        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://a"));
    }

    @Test
    public void lockOnOff() {
        launch();
        // Turning the switch on is expected to start the pattern screen for a result with request
        // code 1.
        lockSwitch().setChecked(true);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, started.intent).setup().get();
        View grid = ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        for (int round = 0; round < 2; round++) {
            // Dots 0, 1, 2 and 5 in row-major order are the top row and then the right middle
            // cell, and each move lands in a cell centre: dot 5 is column 2, row 1, so x = 2.5/3
            // of the width and y = 1.5/3 of the height. The pattern screen numbers dots from 1,
            // which gives "1236", and the second round confirms the first.
            for (int dot : new int[]{0, 1, 2, 5}) {
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, (dot % 3 + 0.5f) * grid.getWidth() / 3, (dot / 3 + 0.5f) * grid.getHeight() / 3, 0));
            }
            // The up event ends a round; its position is not used.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // The pattern screen's result is fed back to the activity by hand.
        shadow.receiveResult(started.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertTrue(lockSwitch().isChecked() && locked());
        assertEquals("1236", prefs.getString(PATTERN_LOCK, null));
        // Switching off is expected to clear the flag without starting anything.
        lockSwitch().setChecked(false);
        assertFalse(locked());
        assertNull(shadow.getNextStartedActivityForResult());
        lockSwitch().setChecked(true);
        // A cancelled result after switching on is expected to uncheck the switch and leave the
        // flag off.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(lockSwitch().isChecked() || locked());
    }

    @Test
    public void changePassword() {
        launch();
        // With the lock off, change password only shows the alert; once the flag is set, it starts
        // the pattern screen, and cancelling there keeps the lock on.
        tap(1);
        assertEquals(activity.getString(R.string.alert_msg), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        prefs.edit().putBoolean(IS_PASSWORD_ENABLED, true).apply();
        tap(1);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(locked());
    }

    @Test
    public void changeLanguage() {
        launch();
        tap(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("zh", prefs.getString(CURRENT_LANGUAGE, null));
        String[] titles = {"密码", "更改密码", "更改语言", "给我们评分", "分享"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle());
        }
        tap(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reopening the dialog preselects the stored language, and OK with no change closes it and
        // keeps "zh".
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("zh", prefs.getString(CURRENT_LANGUAGE, null));
        assertEquals(titles[4], menu.getItem(4).getTitle());
    }

    @Test
    public void rateUs() {
        launch();
        tap(3);
        // The first tap targets the market URI. With checkActivities on, the second tap is
        // expected to fall back to the web page, once a handler is registered for it.
        assertEquals("market://details?id=com.torlera.scanapp", shadow.getNextStartedActivity().getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), new ResolveInfo());
        tap(3);
        assertEquals(STORE_PAGE, shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void share() {
        launch();
        tap(4);
        Intent chooser = shadow.getNextStartedActivity();
        // The share goes through a chooser, and the send intent itself sits in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE));
    }

    private boolean settledOpen() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The clock advances so the drawer animation can finish, computeScroll applies the final
        // position, and idling runs what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void back() {
        launch();
        ArrayList<View> buttons = new ArrayList<>();
        // The toolbar's drawer button is found by its content description.
        activity.findViewById(R.id.toolbar).findViewsWithText(buttons, "Open navigation drawer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        assertTrue(settledOpen());
        // Back is expected to close the open drawer first, then step back once while there is
        // history, and only finish when there is none.
        activity.onBackPressed();
        assertFalse(settledOpen());
        shadowWebView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowWebView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewUpkeep() {
        launch();
        Uri[][] received = {null};
        // The shadow returns the chrome wrapper, which ignores the null params and starts the
        // picker.
        shadowWebView.getWebChromeClient().onShowFileChooser(webView, value -> received[0] = value, null);
        Uri file = Uri.parse("content://file");
        // The picker result reaches the callback as a one-element array, and it must not change
        // the lock.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, received[0][0]);
        assertFalse(lockSwitch().isChecked() || locked());
        // Each lifecycle step is expected to reach the web view's onPause, onResume and destroy.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(shadowWebView.wasOnPauseCalled() && shadowWebView.wasOnResumeCalled() && shadowWebView.wasDestroyCalled());
    }
}
