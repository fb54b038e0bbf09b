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
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.Switch;

import com.haibison.android.lockpattern.LockPatternActivity;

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
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.torlera.scanapp";
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;
    private ShadowActivity shadow;
    private AdvancedWebView webView;
    private ShadowWebView shadowWebView;
    private Menu menu;

    private void launch() {
        activity = controller.setup().get();
        shadow = shadowOf(activity);
        webView = activity.findViewById(R.id.webViewMain);
        shadowWebView = shadowOf(webView);
        menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private boolean locked() {
        return lockSwitch().isChecked() | prefs.getBoolean(IS_PASSWORD_ENABLED, false);
    }

    private Switch lockSwitch() {
        return (Switch) menu.getItem(0).getActionView();
    }

    private void tap(int position) {
        activity.findViewById(R.id.nav_view).setVisibility(View.VISIBLE);
        activity.<ViewGroup>findViewById(R.id.nav_view).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() {
        ShadowWebSettings.setDefaultUserAgent("Chrome/120 Mobile Safari");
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
        assertEquals("Chrome/120 Safari", webView.getSettings().getUserAgentString());
    }

    @Test
    public void pageLoading() {
        launch();
        shadowWebView.getWebViewClient().onPageStarted(webView, "https://a", null);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        shadowWebView.getWebViewClient().onPageFinished(webView, "https://a");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void lockOnOff() {
        launch();
        lockSwitch().setChecked(true);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(LockPatternActivity.class.getName() + ".create_pattern", intent.getAction());
        Intent pattern = new Intent().putExtra(LockPatternActivity.class.getName() + ".pattern", "1236".toCharArray());
        shadow.receiveResult(intent, Activity.RESULT_OK, pattern);
        assertTrue(lockSwitch().isChecked() && prefs.getBoolean(IS_PASSWORD_ENABLED, false));
        assertEquals("1236", prefs.getString(PATTERN_LOCK, null));

        lockSwitch().setChecked(false);
        assertFalse(locked());
        assertNull(shadow.getNextStartedActivityForResult());
        lockSwitch().setChecked(true);
        shadow.receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertFalse(locked());
    }

    @Test
    public void changePassword() {
        launch();
        tap(1);
        assertEquals(activity.getString(R.string.alert_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        prefs.edit().putBoolean(IS_PASSWORD_ENABLED, true).apply();
        tap(1);
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);
    }

    private AlertDialog languageDialog() {
        tap(2);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void changeLanguage() {
        launch();
        languageDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || prefs.contains(CURRENT_LANGUAGE));

        languageDialog().getListView().performItemClick(null, 2, 2);
        assertEquals("zh", prefs.getString(CURRENT_LANGUAGE, null));
        String[] titles = {"密码", "更改密码", "更改语言", "给我们评分", "分享"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle());
        }
        assertEquals(2, languageDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void rateUs() {
        launch();
        tap(3);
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
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE));
    }

    @Test
    public void back() {
        launch();
        ArrayList<View> buttons = new ArrayList<>();
        activity.findViewById(R.id.toolbar).findViewsWithText(buttons, "Open navigation drawer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        View drawer = activity.findViewById(R.id.nav_view);
        assertTrue(drawer.isShown());
        activity.onBackPressed();
        assertFalse(drawer.isShown());
        shadowWebView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        shadowWebView.setCanGoBack(false);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewUpkeep() {
        launch();
        Uri[][] received = {null};
        shadowWebView.getWebChromeClient().onShowFileChooser(webView, value -> received[0] = value, null);
        Uri file = Uri.parse("content://files/1");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, received[0][0]);
        assertFalse(locked());
        controller.pause().resume().pause().stop().destroy();
        assertTrue(shadowWebView.wasOnPauseCalled() && shadowWebView.wasOnResumeCalled() && shadowWebView.wasDestroyCalled());
    }
}
