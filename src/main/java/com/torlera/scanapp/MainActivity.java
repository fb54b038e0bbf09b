/*
 * Hosts a web view that loads one fixed page, with a navigation drawer offering a pattern lock,
 * app language, store rating and sharing. The password switch sits in the first drawer item.
 * Turning it on launches LockPatternActivity with request code 1, and only onActivityResult sets
 * the enabled flag and saves the pattern; turning it off clears just the flag. Language choices
 * are saved as codes in the default shared preferences and applied to the app resources, and the
 * drawer titles are then rewritten to match. Lifecycle calls, back presses and results for other
 * request codes are passed on to AdvancedWebView, and this activity receives its page events as
 * its listener.
 */
package com.torlera.scanapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;

import com.haibison.android.lockpattern.LockPatternActivity;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        AdvancedWebView.Listener {

    private AdvancedWebView webViewMain;
    /**
     * Default shared preferences, read and written with the keys in SharedPreferenceConstants; it
     * is set first in onCreate because the switch setup reads it.
     */
    private SharedPreferences appPrefs;
    private static final String TEST_PAGE_URL = "https://web.whatsapp.com";
    /**
     * Action view of drawer item 0; onActivityResult sets it to match what the lock screen
     * returned.
     */
    private SwitchCompat switchCompatPassword;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //drawer configuration
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer button to the drawer, and syncState sets its icon
        // to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //navigation configuration
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The switch is looked up by position, so the password entry must stay first in the drawer
        // menu; it starts from the stored flag, which is false when never set.
        switchCompatPassword = (SwitchCompat) navigationView.getMenu().getItem(0).getActionView();
        switchCompatPassword.setChecked(appPrefs.getBoolean(SharedPreferenceConstants.IS_PASSWORD_ENABLED,false));
        switchCompatPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking does not enable the lock yet: the flag becomes true only when the
                // pattern screen returns RESULT_OK in onActivityResult. Unchecking clears just the
                // flag, at once.
                if(isChecked){
                    Intent intent = new Intent(MainActivity.this, LockPatternActivity.class);
                    intent.setAction(LockPatternActivity.class.getName() + ".create_pattern");
                    startActivityForResult(intent, 1);
                } else {
                    appPrefs.edit().putBoolean(SharedPreferenceConstants.IS_PASSWORD_ENABLED,false).apply();
                }
            }
        });

        // configureWebView needs the view found first, and it starts loading the page.
        webViewMain = (AdvancedWebView) findViewById(R.id.webViewMain);
        configureWebView();
    }

    private void configureWebView() {

        // Registers this activity for the page callbacks at the end of the class, which hide the
        // view while a page loads and show it again when loading is done.
        webViewMain.setListener(this, this);
        webViewMain.setDesktopMode(true);

        //Set Property
        webViewMain.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Local file access, geolocation and mixed HTTP content on HTTPS pages are turned off,
        // while cookies, third-party ones included, stay on.
        webViewMain.getSettings().setAllowFileAccess(false);
        webViewMain.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewMain.setGeolocationEnabled(false);
        webViewMain.setMixedContentAllowed(false);
        webViewMain.setCookiesEnabled(true);
        webViewMain.setThirdPartyCookiesEnabled(true);

        webViewMain.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
            }
        });
        webViewMain.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });
        webViewMain.addHttpHeader("X-Requested-With", "");
        webViewMain.loadUrl(TEST_PAGE_URL);

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the press. Otherwise the web view is asked first, and the
        // activity's default back handling, which finishes it, runs only when that call returns
        // true.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }  else if(webViewMain.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_password) {
            // toggled through the switch in the item's action view
        } else if (id == R.id.nav_change_password) {

            // Changing the pattern reuses the create screen with request code 1, but only when a
            // lock is already on; otherwise an alert built from alert_title and alert_msg is
            // shown.
            if(appPrefs.getBoolean(SharedPreferenceConstants.IS_PASSWORD_ENABLED,false)) {
                Intent intent = new Intent(this, LockPatternActivity.class);
                intent.setAction(LockPatternActivity.class.getName() + ".create_pattern");
                startActivityForResult(intent, 1);
            } else {
                Utility.showAlertWithOKOnly(this, getString(R.string.alert_title), getString(R.string.alert_msg));
            }

        } else if (id == R.id.nav_change_language) {
            openChangeLanguageDialog();
        } else if (id == R.id.nav_rate_us) {
            openPlayStore(this);
        } else if (id == R.id.nav_share) {
            openShareAppDialog();
        }

        // The drawer closes after any item, and returning true marks the tapped item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openChangeLanguageDialog() {
        // The order of these labels must match the indices in getSelectedLangIndex, which
        // preselects the current entry; for example, a stored "hi" gives 3, which is "Hindi".
        final CharSequence[] items = {"English", "Arabic", "Chinese","Hindi","French","German","Indonesia","Italian", "Malay"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, getSelectedLangIndex(), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Each branch matches on the label text rather than on which, so the codes stay
                // correct if the array is reordered; only the preselection depends on the order. A
                // tap applies the language at once and closes the dialog.
                if(items[which].equals("English"))
                {
                  setLocale("en");
                } else if(items[which].equals("Arabic"))
                {
                    setLocale("ar");
                } else if(items[which].equals("German"))
                {
                    setLocale("de");
                } else if(items[which].equals("French"))
                {
                    setLocale("fr");
                } else if(items[which].equals("Hindi"))
                {
                    setLocale("hi");
                } else if(items[which].equals("Indonesia"))
                {
                    setLocale("in");
                } else if(items[which].equals("Italian"))
                {
                    setLocale("it");
                } else if(items[which].equals("Malay"))
                {
                    setLocale("ms");
                } else if(items[which].equals("Chinese"))
                {
                    // A plain language tag: it is stored as given and fed to new Locale, so it is
                    // also the key getSelectedLangIndex looks for.
                    setLocale("zh");
                }
                dialog.dismiss();
            }
        });
        // The positive button is labelled cancel and only closes the dialog, leaving the language
        // as it was.
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private int getSelectedLangIndex() {
        int langIndex = 0;
        // A code not in the switch, and the "en" default when nothing is stored, both give 0, the
        // English entry.
        String currentLanguage = appPrefs.getString(SharedPreferenceConstants.CURRENT_LANGUAGE, "en");
        switch (currentLanguage){
            case "en":
                langIndex = 0;
                break;
            case "ar":
                langIndex = 1;
                break;
            case "zh":
                langIndex = 2;
                break;
            case "hi":
                langIndex = 3;
                break;
            case "fr":
                langIndex = 4;
                break;
            case "de":
                langIndex = 5;
                break;
            case "in":
                langIndex = 6;
                break;
            case "it":
                langIndex = 7;
                break;
            case "ms":
                langIndex = 8;
                break;
        }
        return langIndex;
    }

    private void setLocale(String language) {
        // Saved before the resources change, so the dialog preselects this choice the next time it
        // opens.
        appPrefs.edit().putString(SharedPreferenceConstants.CURRENT_LANGUAGE, language).apply();

        Locale myLocale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Updating the shared Resources configuration makes later getString calls use the new
        // language without recreating the activity. Views that are already built keep their old
        // text, so the five drawer items are retitled by position below and must stay in this
        // order.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
        navigationView.getMenu().getItem(0).setTitle(res.getString(R.string.password));
        navigationView.getMenu().getItem(1).setTitle(res.getString(R.string.change_password));
        navigationView.getMenu().getItem(2).setTitle(res.getString(R.string.change_language));
        navigationView.getMenu().getItem(3).setTitle(res.getString(R.string.rate_us));
        navigationView.getMenu().getItem(4).setTitle(res.getString(R.string.share));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * finding the app url on play store and open it
     *
     * @param activity
     */
    private void openPlayStore(Activity activity) {
        try {
            // The market: URI opens this package's page in a store app; when no app can handle it,
            // the start throws ActivityNotFoundException and the web store page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    private void openShareAppDialog()
    {
        // The store link fills the format argument of share_message, and the chooser title comes
        // from share_via.
        final String shareMessage = getString(R.string.share_message,"https://play.google.com/store/apps/details?id=" +getPackageName());
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(sharingIntent,getString(R.string.share_via)));
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // The web view is resumed after the activity and paused before it; onDestroy likewise
        // notifies it before the activity itself is destroyed.
        webViewMain.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        webViewMain.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webViewMain.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the lock screen's request 1 changes the lock state; other requests go to the web view.
        if (requestCode != 1) {
            webViewMain.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK) {
            // setChecked fires the listener only when the state changes; the switch is already on
            // in both the enable and the change path, so the pattern screen is not launched again.
            switchCompatPassword.setChecked(true);
            appPrefs.edit().putBoolean(SharedPreferenceConstants.IS_PASSWORD_ENABLED,true).apply();

            if (requestCode == 1) {
                // The pattern arrives as a char array extra and is stored as a String under
                // PATTERN_LOCK, replacing any earlier pattern.
                appPrefs.edit().putString(SharedPreferenceConstants.PATTERN_LOCK, new String(data.getCharArrayExtra(LockPatternActivity.class.getName() + ".pattern"))).apply();
            }

        } else if (resultCode == RESULT_CANCELED && !appPrefs.getBoolean(SharedPreferenceConstants.IS_PASSWORD_ENABLED,false)) {
            // Only a cancelled first pattern turns the switch off; backing out of a change keeps the lock.
            switchCompatPassword.setChecked(false);
            // setChecked(false) above also triggers the switch listener, which writes the same
            // false flag.
            appPrefs.edit().putBoolean(SharedPreferenceConstants.IS_PASSWORD_ENABLED,false).apply();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Hidden while a page loads and shown again in onPageFinished, so a partly drawn page is
        // not displayed.
        webViewMain.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        webViewMain.setVisibility(View.VISIBLE);
    }

    /**
     * Page errors, download requests and external page requests get no handling in this activity.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

}
