/*
 * Runs the app's main screen: a splash cover while a full-screen ad loads, then the permission
 * prompt and changelog, then call-record lists picked from the navigation drawer, with
 * multi-select and delete in the options menu, and rate and exit dialogs on back. onCreate locks
 * the drawer and starts the splash countdown, which either shows the interstitial or opens the
 * startup dialogs directly; both paths unlock the drawer. One interstitial and its single listener
 * serve the splash, resume and exit paths, and the volatile flags tell the listener which path
 * showed it. The ALL list is the base fragment, kept off the back stack; other filters are pushed
 * above it, so a back stack count of zero means the ALL list is on top.
 */
package com.studio.callrecorder.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdView;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.BuildFlags;
import com.studio.callrecorder.common.FragmentTransactions;
import com.studio.callrecorder.ads.AdHolder;
import com.studio.callrecorder.ads.AdUtils;
import com.studio.callrecorder.ads.AppLinks;
import com.studio.callrecorder.ads.RecordFilter;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.event.EventType;
import com.studio.callrecorder.util.HttpFetcher;
import com.studio.callrecorder.ui.about_us.AboutUsActivity;
import com.studio.callrecorder.ui.about_us.ChangeLogDialog;
import com.studio.callrecorder.ui.base.BaseActivity;
import com.studio.callrecorder.ui.cloud.CloudSettingsActivity;
import com.studio.callrecorder.ui.record_list.BaseRecordListFragment;
import com.studio.callrecorder.ui.record_list.RecordListFragment;
import com.studio.callrecorder.ui.search.SearchActivity;
import com.studio.callrecorder.ui.settings.SettingsActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.utils.PermissionChecker;
import com.utils.PreferenceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Base list showing every record. It is added once, without a back stack entry, and stays null
     * until all permissions are held; getTopRecordListFragment returns it when the back stack is
     * empty.
     */
    private RecordListFragment recordListFragment;

    @BindView(R.id.fr_banner_bottom)
    FrameLayout frBannerBottom;
    @BindView(R.id.fr_splash)
    FrameLayout frSplash;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.progress_loading)
    FrameLayout progressLoading;

    /**
     * Set to this activity in onCreate before any helper that reads it runs.
     */
    private Context context;
    /**
     * Null until onCreateOptionsMenu runs, so the selection-mode methods change nothing before the
     * menu exists.
     */
    private Menu optionsMenu;

    /**
     * Banner built by loadExitAd and placed into the exit dialog's ad container by showExitDialog.
     */
    private AdView exitAdView;
    /**
     * Shared by the splash, resume and exit paths. It is set to null when loading fails, and every
     * caller treats null as "no ad available" and falls back to its non-ad path.
     */
    private InterstitialAd interstitialAd;
    /**
     * Chooses in onOptionsItemSelected whether the select-all item selects or deselects; it
     * follows the title the enter and exit methods give that item.
     */
    private boolean selectionMode = false;
    /**
     * True from onStop until onResume and after the user confirms exit; while it is true the
     * splash countdown keeps waiting and showSplashAd skips the ad.
     */
    private boolean stopped = false;

    /**
     * Kept in a field so onTick can cancel it early and onDestroy can cancel it.
     */
    private CountDownTimer splashTimer;
    /**
     * Minimum splash time in milliseconds before the splash artwork may be hidden.
     */
    private static int splashDelayMs = 3000;

    /**
     * Set when the ad was shown on resume; tryShowExitAd then skips the ad and opens the exit
     * dialog. Nothing in this class clears it.
     */
    private volatile boolean adShownOnResume = false;
    /**
     * Marks that the splash path showed the interstitial, so onAdOpened hides the loader and opens
     * the startup dialogs.
     */
    private volatile boolean pendingSplashAd = false;
    /**
     * Marks that the exit path showed the interstitial, so onAdClosed opens the exit dialog
     * afterwards.
     */
    private volatile boolean pendingExitAd = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        ButterKnife.bind(this);
        // Registered so onMessageEvent receives language changes; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        setupDrawer();

        detectCountryCode();
        // The drawer stays shut during the splash; showSplashAd unlocks it.
        setDrawerLocked(true);
        // Only adds the list when all four permissions are already held. Otherwise the prompt
        // waits until the splash ends and showStartupDialogs runs.
        loadListIfPermitted();

        /*init admob*/
        initAds();

        //set full screen Ads
        // run() executes on the calling thread, not on a new one
        new Thread(() -> loadInterstitial()).run();
        // Starts after loadInterstitial has run, so the first tick already sees whether an
        // interstitial was created.
        startSplashTimer();
        // The banner, empty-page and exit ads are set up 2 s after start, separately from the
        // interstitial.
        new Handler().postDelayed(() -> loadBannerAndExitAds(), 2000);
    }

    /**
     * Runs the same four permission checks as checkPermissionsOrPrompt but never prompts, so a
     * user who already granted everything sees the list behind the splash.
     */
    private void loadListIfPermitted() {
        if (PermissionChecker.hasStoragePermission(context) && PermissionChecker.hasPhoneStatePermission(context)
                && PermissionChecker.hasRecordAudioPermission(context)
                && PermissionChecker.hasContactsPermission(context)) {
            addRecordListFragment();
        }
    }


    /**
     * Initializes the ads SDK only when premiumEnabled is set, with betaEnabled choosing the
     * branch.
     */
    private void initAds() {
        if (BuildFlags.premiumEnabled) {
            if (BuildFlags.betaEnabled) {
                MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            } else {
                MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            }
        }
    }

    /**
     * Called from showSplashAd when no ad is shown, or from onAdOpened 250 ms after the splash ad
     * appears. The permission prompt and the changelog dialog can both open in one call.
     */
    public void showStartupDialogs() {
        checkPermissionsOrPrompt();
        showChangeLogIfUpdated();
    }

    /**
     * Reached from the countdown's onTick or onFinish. Whether or not the ad is shown, the drawer
     * is unlocked and the splash artwork hidden; when the ad is shown, the loading cover stays
     * until onAdOpened removes it.
     */
    private void showSplashAd() {
        if (!stopped && interstitialAd != null && interstitialAd.isLoaded()) {
            // Set before show() so the listener's onAdOpened() branch knows this show came from the splash.
            // That branch then hides the loading cover and opens the message dialogs.
            pendingSplashAd = true;
            interstitialAd.show();
        } else {
            showStartupDialogs();
            progressLoading.setVisibility(View.GONE);
        }
        setDrawerLocked(false);
        frSplash.setVisibility(View.GONE);
    }

    /**
     * With splashDelayMs 3000 the countdown lasts 6000 ms, or 3000 ms when debugLogging is on, and
     * ticks every 100 ms. If no interstitial was created, the first tick ends the splash at once;
     * if one exists, ticks keep waiting until it loads while the activity is not stopped, and
     * onFinish forces showSplashAd when the time runs out.
     */
    private void startSplashTimer() {
        frSplash.setVisibility(View.VISIBLE);
        progressLoading.setVisibility(View.VISIBLE);
        final long delay = splashDelayMs;
        final long startMs = delay + (BuildFlags.debugLogging ? 0 : 3 * 1000);
        splashTimer = new CountDownTimer(startMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // keep waiting while the interstitial exists but cannot be shown yet
                if (interstitialAd != null && (!interstitialAd.isLoaded() || stopped)) {
                    // Elapsed time is startMs minus the time left; at 3000 ms or more the splash
                    // artwork is hidden while the loading cover stays until the splash ends.
                    if (startMs - millisUntilFinished >= delay) frSplash.setVisibility(View.GONE);
                    return;
                }
                splashTimer.cancel();
                showSplashAd();
            }

            @Override
            public void onFinish() {
                showSplashAd();
            }
        };
        splashTimer.start();
    }

    /**
     * Offline or non-premium runs leave interstitialAd null, so the splash ends on its first tick
     * and the exit path goes straight to the dialog.
     */
    private void loadInterstitial() {
        if (BuildFlags.premiumEnabled && NetworkUtils2.isNetworkConnected(getActivityContext())) {
            interstitialAd = AdUtils.createInterstitial(getActivityContext(),
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Clearing the field makes the splash, resume and exit checks fall
                            // back to their non-ad paths.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Only tryShowExitAd sets this flag, so closing a splash or resume ad
                            // does not open the exit dialog.
                            if (pendingExitAd) {
                                pendingExitAd = false;
                                showExitDialog();
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            // Only showSplashAd sets this flag; an ad shown on resume opens with
                            // no startup dialogs.
                            if (pendingSplashAd) {
                                pendingSplashAd = false;
                                progressLoading.setVisibility(View.GONE);
                                // The startup dialogs open 250 ms after the ad window appears.
                                new Handler().postDelayed(() -> MainActivity.this.showStartupDialogs(), 250);
                            }
                        }
                    });
        }
    }

    /**
     * Run 2 s after onCreate. It initializes the SDK with the application context, then the three
     * loaders below run one after another.
     */
    public void loadBannerAndExitAds() {
        if (BuildFlags.premiumEnabled && NetworkUtils2.isNetworkConnected(context)) {
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
            new Thread(() -> loadBannerAd()).run();
            new Thread(() -> loadEmptyPageAd()).run();
            new Thread(() -> loadExitAd()).run();
        }
    }

    /**
     * The banner is kept in the static AdHolder.firstBanner so onResume can attach the same view
     * to the bottom frame again; its visibility follows the load result.
     */
    private void loadBannerAd() {
        if (BuildFlags.premiumEnabled && NetworkUtils2.isNetworkConnected(getActivityContext())) {
            AdHolder.firstBanner = AdUtils.createHomeBanner(getApplicationContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AppLogger.log(AdHolder.firstBanner.getAdUnitId());
                    if (AdHolder.firstBanner != null) AdHolder.firstBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AdHolder.firstBanner != null) AdHolder.firstBanner.setVisibility(View.VISIBLE);
                }
            });
            AdUtils.attachBanner(frBannerBottom, AdHolder.firstBanner);
        }
    }

    /**
     * Kept in AdHolder.secondBanner; once it is created, the list on top is asked to show its
     * empty-state ads.
     */
    private void loadEmptyPageAd() {
        if (BuildFlags.premiumEnabled && NetworkUtils2.isNetworkConnected(getActivityContext())) {
            AdHolder.secondBanner = AdUtils.createEmptyPageBanner(getActivityContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (AdHolder.secondBanner != null) AdHolder.secondBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AdHolder.secondBanner != null) AdHolder.secondBanner.setVisibility(View.VISIBLE);
                }
            });
            showAdIfTopListEmpty();
        }
    }

    /**
     * Has no premium or network check of its own and relies on loadBannerAndExitAds to check
     * first. The view is shown only after a successful load, and showExitDialog places it in the
     * dialog.
     */
    private void loadExitAd() {
        exitAdView = AdUtils.createExitBanner(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                exitAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                exitAdView.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * The toggle links the toolbar's menu button to the drawer. The screen starts with the All
     * calls item checked and titled, matching the base list.
     */
    private void setupDrawer() {
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_all_calls);
        setToolbarTitle(getString(R.string.lbl_all_calls));
    }

    /**
     * Does nothing offline. The fetch runs on the io scheduler and stores a non-empty result in
     * preferences under "county_code_by_ip"; any exception emits an empty string instead, and the
     * subscriber ignores every emitted value.
     */
    @SuppressLint("CheckResult")
    public void detectCountryCode() {
        if (!NetworkUtils2.isNetworkConnected(context)) return;
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                String countryCode = new HttpFetcher().httpGet("http://gsp1.apple.com/pep/gcc");
                if (countryCode != null && !countryCode.isEmpty()) {
                    PreferenceUtils.setValue(getActivityContext(), "county_code_by_ip", countryCode);
                    AppLogger.log("CountryCodeByIP: " + countryCode);
                }
                emitter.onNext(countryCode.toLowerCase());
            } catch (Exception ignored) {
                emitter.onNext("");
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
        });
    }

    /**
     * Does nothing outside premium builds or when no list is on top.
     */
    private void showAdIfTopListEmpty() {
        if (BuildFlags.premiumEnabled) {
            BaseRecordListFragment topFragment = getTopRecordListFragment();
            if (topFragment != null) topFragment.showAdsIfEmpty();
        }
    }

    /**
     * The null guard lets loadListIfPermitted, checkPermissionsOrPrompt and the grant callback all
     * call it while adding the base list at most once. Passing false keeps it off the back stack,
     * so later filter fragments sit on top of it.
     */
    private void addRecordListFragment() {
        if (recordListFragment == null) {
            recordListFragment = RecordListFragment.newInstance(RecordFilter.ALL);
            FragmentTransactions.addFragmentWithRetry(
                    recordListFragment,
                    false,
                    "ALL_RECORD_LIST_FRAGMENT",
                    getSupportFragmentManager(),
                    R.id.fr_main_container);
        }
    }

    /**
     * Shows the changelog and returns true only when a version was stored before and differs from
     * the installed versionCode; for example, stored 12 and installed 13 opens the dialog. In
     * every other successful case the current version is saved without a dialog.
     */
    private boolean showChangeLogIfUpdated() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (AppSettings.getLastChangelogVersion(context) > 0
                    && versionCode != AppSettings.getLastChangelogVersion(context)) {
                ChangeLogDialog.newInstance().show(getSupportFragmentManager(), "CHANGE_LOG_DIALOG");
                return true;
            }
            ChangeLogDialog.saveCurrentVersion(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds the list when all four permissions are held; otherwise opens the rationale dialog,
     * whose Grant button starts the actual request.
     */
    public void checkPermissionsOrPrompt() {
        if (PermissionChecker.hasStoragePermission(context) && PermissionChecker.hasPhoneStatePermission(context)
                && PermissionChecker.hasRecordAudioPermission(context)
                && PermissionChecker.hasContactsPermission(context)) {
            addRecordListFragment();
        } else {
            showPermissionRationale();
        }
    }

    /**
     * RxPermissions emits one result, true only when all five permissions are granted. The add is
     * posted to the handler so it runs after the current callback; a denial shows the persistent
     * snackbar.
     */
    @SuppressLint("CheckResult")
    private void requestPermissions() {
        new RxPermissions(this)
                .request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.READ_CONTACTS)
                .subscribe(granted -> {
                    if (granted) {
                        new Handler().post(() -> MainActivity.this.addRecordListFragment());

                    } else {
                        showPermissionDeniedSnackbar();
                    }
                }, throwable -> AppLogger.log(throwable.getMessage()));
    }

    /**
     * The dialog cannot be cancelled, so its only button, Grant, is the way out and always starts
     * the request.
     */
    private void showPermissionRationale() {
        String requirementTitle = getString(R.string.permission_title);
        String requirementStorage = getString(R.string.permission_storage);
        String requirementPhoneState = getString(R.string.permission_phone_state);
        String requirementRecordAudio = getString(R.string.permission_record_audio);
        String requirementReadContacts = getString(R.string.permission_read_contacts);

        new MaterialDialog.Builder(context).title(R.string.lbl_app_permissions).cancelable(false)
                .content(
                        requirementTitle + "\n\n" +
                                requirementStorage + "\n" +
                                requirementPhoneState + "\n" +
                                requirementRecordAudio + "\n" +
                                requirementReadContacts + "\n")
                .positiveText(R.string.action_grant)
                .onPositive((dialog, which) -> requestPermissions())
                .build()
                .show();
    }

    /**
     * LENGTH_INDEFINITE keeps the bar visible until its Grant action reopens the rationale, which
     * loops back into the request.
     */
    private void showPermissionDeniedSnackbar() {
        Snackbar snackbar = Snackbar.make(drawerLayout, getString(R.string.lbl_permissions_denied), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.action_grant), view -> showPermissionRationale());

        ((TextView) snackbar.getView().findViewById(R.id.snackbar_action)).setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * getSupportActionBar is only non-null after setSupportActionBar in setupDrawer.
     */
    private void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    /**
     * Selection mode is left first, since the list on top changes. ALL clears the back stack to
     * reveal the base list and restores selection mode from its state. The other filters push a
     * new tagged fragment onto the back stack; the caller has already cleared it, so at most one
     * filter sits above ALL.
     */
    private void showCallType(RecordFilter callType) {
        exitSelectionMode();
        if (callType == RecordFilter.ALL) {
            FragmentTransactions.clearBackStack(getSupportFragmentManager());
            setToolbarTitle(getString(R.string.lbl_all_calls));
            syncSelectionMode();
        } else if (callType == RecordFilter.INCOMING) {
            FragmentTransactions.addFragmentWithRetry(
                    RecordListFragment.newInstance(RecordFilter.INCOMING),
                    true,
                    "INCOMING_RECORD_LIST_FRAGMENT",
                    getSupportFragmentManager(),
                    R.id.fr_main_container);
            setToolbarTitle(getString(R.string.lbl_incoming_calls));
        } else if (callType == RecordFilter.OUTGOING) {
            FragmentTransactions.addFragmentWithRetry(
                    RecordListFragment.newInstance(RecordFilter.OUTGOING),
                    true,
                    "OUTGOING_RECORD_LIST_FRAGMENT",
                    getSupportFragmentManager(),
                    R.id.fr_main_container);
            setToolbarTitle(getString(R.string.lbl_outgoing_calls));
        } else if (callType == RecordFilter.IMPORTANT) {
            FragmentTransactions.addFragmentWithRetry(
                    RecordListFragment.newInstance(RecordFilter.IMPORTANT),
                    true,
                    "IMPORTANT_RECORD_LIST_FRAGMENT",
                    getSupportFragmentManager(),
                    R.id.fr_main_container);
            setToolbarTitle(getString(R.string.lbl_important_calls));
        } else if (callType == RecordFilter.EXCLUDE) {
            FragmentTransactions.addFragmentWithRetry(
                    RecordListFragment.newInstance(RecordFilter.EXCLUDE),
                    true,
                    "EXCLUDE_RECORD_LIST_FRAGMENT",
                    getSupportFragmentManager(),
                    R.id.fr_main_container);
            setToolbarTitle(getString(R.string.lbl_excluded_calls));
        } else if (callType == RecordFilter.EDITOR) {
            FragmentTransactions.addFragmentWithRetry(
                    RecordListFragment.newInstance(RecordFilter.EDITOR),
                    true,
                    "EDITOR_LIST_FRAGMENT",
                    getSupportFragmentManager(),
                    R.id.fr_main_container);
            setToolbarTitle(getString(R.string.lbl_editor));
        }
    }

    /**
     * The drawer is closed before the settings screen starts.
     */
    private void openSettings() {
        drawerLayout.closeDrawer(GravityCompat.START);
        startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * Same pattern as openSettings, opening the cloud settings screen.
     */
    private void openCloudSettings() {
        drawerLayout.closeDrawer(GravityCompat.START);
        startActivity(new Intent(context, CloudSettingsActivity.class));
    }

    /**
     * Hides the delete item and sets the toggle item's title back to select all.
     */
    public void exitSelectionMode() {
        if (optionsMenu != null) {
            selectionMode = false;
            optionsMenu.findItem(R.id.action_delete_selected).setVisible(false);
            optionsMenu.findItem(R.id.action_select_all).setTitle(R.string.action_select_all);
        }
    }

    /**
     * Shows the delete item and sets the toggle item's title to deselect all, so the next tap on
     * it runs deselectAll.
     */
    public void enterSelectionMode() {
        if (optionsMenu != null) {
            selectionMode = true;
            optionsMenu.findItem(R.id.action_delete_selected).setVisible(true);
            optionsMenu.findItem(R.id.action_select_all).setTitle(R.string.action_deselect_all);
        }
    }

    /**
     * Updates the menu as enterSelectionMode does, then asks the list on top to select every row.
     * With no menu yet, nothing happens at all.
     */
    private void selectAll() {
        if (optionsMenu != null) {
            selectionMode = true;
            optionsMenu.findItem(R.id.action_delete_selected).setVisible(true);
            optionsMenu.findItem(R.id.action_select_all).setTitle(R.string.action_deselect_all);
            BaseRecordListFragment baseRecordListFragment = getTopRecordListFragment();
            if (baseRecordListFragment != null) {
                baseRecordListFragment.selectAll();
            }
        }
    }

    /**
     * The menu is reset before the selection is cleared; the fragment's selection is still cleared
     * when the menu is null.
     */
    private void deselectAll() {
        exitSelectionMode();
        BaseRecordListFragment baseRecordListFragment = getTopRecordListFragment();
        if (baseRecordListFragment != null) baseRecordListFragment.clearSelection();
    }

    /**
     * Deletion is delegated to the list on top; nothing happens when there is none.
     */
    private void deleteSelected() {
        BaseRecordListFragment baseRecordListFragment = getTopRecordListFragment();
        if (baseRecordListFragment != null) baseRecordListFragment.deleteSelected();
    }

    /**
     * With back stack entries, takes the last fragment the manager lists and returns it only if it
     * is a record list; with none, returns the base list, which is null before permissions.
     * Example: after picking Incoming, the count is 1 and the incoming list is returned.
     */
    private BaseRecordListFragment getTopRecordListFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                Fragment fragment = fragments.get(fragments.size() - 1);
                if (fragment instanceof BaseRecordListFragment) {
                    return (BaseRecordListFragment) fragment;
                }
            }
        } else if (recordListFragment != null) {
            return recordListFragment;
        }
        return null;
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED blocks both swipe and toggle opening during the splash.
     */
    public void setDrawerLocked(boolean locked) {
        if (locked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Only turns selection mode on, and only from the base list's selection; it never turns it
     * off.
     */
    public void syncSelectionMode() {
        if (recordListFragment != null && recordListFragment.hasSelection()) {
            enterSelectionMode();
        }
    }

    /**
     * Each back press that reaches this point raises the stored count by one, and the dialog opens
     * on multiples of five: a stored 4 becomes 5 and shows it, 6 to 9 do not, and 10 shows it
     * again. Returning true makes onBackPressed stop there.
     */
    private boolean maybeShowRateDialog() {
        if (AppSettings.isShowDialogRateApp(getActivityContext())) {
            //count++
            int count = AppSettings.getCountShowDialogRateApp(getActivityContext()) + 1;
            AppSettings.setCountShowDialogRateApp(getActivityContext(), count);
            // show on every fifth count
            if (count > 0 && (count % 5 == 0)) {
                showRateDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * Later leaves the flag on so counting goes on; No thanks turns it off, and Rate turns it off
     * and opens the store page.
     */
    private void showRateDialog() {
        new MaterialDialog.Builder(getActivityContext())
                .content(R.string.lbl_rate_dialog_title)
                .negativeText(R.string.action_later)
                .neutralText(R.string.action_no_thanks)
                .onNeutral((dialog, which) -> AppSettings.setShowDialogRateApp(getActivityContext(), false))
                .positiveText(R.string.action_rate_five_stars)
                .onPositive((dialog, which) -> {
                    AppSettings.setShowDialogRateApp(getActivityContext(), false);
                    AppLinks.rateApp(getActivityContext());
                }).build().show();
    }

    /**
     * The "never show again" box is stored inverted as show_exit_dialog by both buttons; checking
     * it makes later back presses at the base list skip this dialog. Yes sets stopped and finishes
     * after 150 ms. A failure while building or showing is logged and not thrown.
     */
    private void showExitDialog() {
        View v = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        AdUtils.attachBanner((ViewGroup) v.findViewById(R.id.rl_container_ads_exit), exitAdView);
        CheckBox cb = v.findViewById(R.id.cb_never_show_again);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.msg_exit_app)
                .customView(v, false)
                .negativeText(R.string.action_no)
                .onNegative((dialog, which) -> PreferenceUtils.setValue(getActivityContext(), "show_exit_dialog", !cb.isChecked()))
                .positiveText(R.string.action_yes)
                .onPositive((dialog, which) -> {
                    stopped = true;
                    PreferenceUtils.setValue(getActivityContext(), "show_exit_dialog", !cb.isChecked());
                    new Handler().postDelayed(MainActivity.this::finish, 150);
                });
        try {
            builder.build().show();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Skips the ad once one was shown on resume. When the ad is shown, pendingExitAd makes
     * onAdClosed open the exit dialog afterwards.
     */
    private void tryShowExitAd() {
        if (BuildFlags.premiumEnabled && !adShownOnResume && interstitialAd != null && interstitialAd.isLoaded()) {
            pendingExitAd = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Skipped while the loading cover is up, since the splash path controls the ad then.
     */
    private void tryShowResumeAd() {
        if (BuildFlags.premiumEnabled && interstitialAd != null && interstitialAd.isLoaded() && progressLoading.getVisibility() != View.VISIBLE) {
            adShownOnResume = true;
            interstitialAd.show();
        }
    }

    // swallows clicks so they don't reach the views underneath
    @OnClick({R.id.progress_loading, R.id.fr_splash})
    void swallowClick() {
    }

    /**
     * recreate rebuilds the activity so its views load the new language's resources.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventType event) {
        if (event == EventType.LANGUAGE_CHANGED) {
            recreate();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the splash countdown from showing the ad while the activity is in the background.
        stopped = true;
    }

    /**
     * stopped is cleared before the ad calls. The banner is attached to the bottom frame on every
     * resume because the static view outlives this activity instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        showAdIfTopListEmpty();
        tryShowResumeAd();
        if (BuildFlags.premiumEnabled) AdUtils.attachBanner(frBannerBottom, AdHolder.firstBanner);
    }

    /**
     * Ignored while the loading cover is up. Order: close an open drawer; else maybe show the rate
     * dialog; else pop a filter list; else, at the base list, show the exit ad or dialog, or leave
     * directly when the preference is off.
     */
    @Override
    public void onBackPressed() {
        if (progressLoading.getVisibility() != View.VISIBLE) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (maybeShowRateDialog()) return;
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    super.onBackPressed();
                } else {
                    boolean showExitDialog = PreferenceUtils.getBoolean(getActivityContext(),
                            "show_exit_dialog", true);
                    if (showExitDialog) {
                        tryShowExitAd();
                    } else {
                        super.onBackPressed();
                    }
                }
            }
            selectionMode = false;
            // Back at the base list, the title, the checked drawer item and the selection menu are
            // restored to match it.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setToolbarTitle(getString(R.string.lbl_all_calls));
                navigationView.setCheckedItem(R.id.nav_all_calls);
                syncSelectionMode();
            }
            // Runs after every handled press so the list now on top can show its empty-state ads.
            showAdIfTopListEmpty();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A splash countdown still running would open the prompt on this destroyed activity.
        splashTimer.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so the selection-mode methods can change the delete and select-all items later.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            openSettings();
            return true;
        } else if (id == R.id.action_select_all) {
            // The same menu item selects or deselects, chosen by selectionMode.
            if (selectionMode) {
                deselectAll();
            } else {
                selectAll();
            }
            return true;
        } else if (id == R.id.action_delete_selected) {
            deleteSelected();
            return true;
        } else if (id == R.id.action_search) {
            Intent intent = new Intent(context, SearchActivity.class);
            // FLAG_ACTIVITY_SINGLE_TOP reuses the search screen when it is already on top instead
            // of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filter items first clear the back stack so showCallType pushes onto the base list. Settings
     * and cloud open after 350 ms and return false, so those items are not marked checked;
     * openSettings and openCloudSettings close the drawer themselves. Every other item ends by
     * closing the drawer and returning true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_all_calls) {
            showCallType(RecordFilter.ALL);
        } else if (id == R.id.nav_incoming_calls) {
            FragmentTransactions.clearBackStack(getSupportFragmentManager());
            showCallType(RecordFilter.INCOMING);
        } else if (id == R.id.nav_outgoing_calls) {
            FragmentTransactions.clearBackStack(getSupportFragmentManager());
            showCallType(RecordFilter.OUTGOING);
        } else if (id == R.id.nav_important_calls) {
            FragmentTransactions.clearBackStack(getSupportFragmentManager());
            showCallType(RecordFilter.IMPORTANT);
        } else if (id == R.id.nav_exclude_calls) {
            FragmentTransactions.clearBackStack(getSupportFragmentManager());
            showCallType(RecordFilter.EXCLUDE);
        } else if (id == R.id.nav_editor) {
            FragmentTransactions.clearBackStack(getSupportFragmentManager());
            showCallType(RecordFilter.EDITOR);
        } else if (id == R.id.nav_settings) {
            new Handler().postDelayed(MainActivity.this::openSettings, 350);
            return false;
        } else if (id == R.id.nav_cloud) {
            new Handler().postDelayed(MainActivity.this::openCloudSettings, 350);
            return false;
        } else if (id == R.id.nav_feedback) {
            AppLinks.sendFeedback(context);
        } else if (id == R.id.nav_share) {
            AppLinks.shareApp(context);
        } else if (id == R.id.nav_rate_us) {
            AppLinks.rateApp(context);
        } else if (id == R.id.nav_info) {
            startActivity(new Intent(context, AboutUsActivity.class));
        } else if (id == R.id.nav_more_apps) {
            AppLinks.showMoreApps(context);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}
