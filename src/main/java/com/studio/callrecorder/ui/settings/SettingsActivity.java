/*
 * Hosts the settings preference screen and carries out the actions it asks for: picking the
 * recording folder, opening whitelist and blacklist editors, and choosing the app language.
 * Choosing a language first works out a country code, and that country's language sets the order
 * of the choices. Picking a new language saves it, shows a blocking notice for three seconds,
 * posts LANGUAGE_CHANGED on the default EventBus and closes the activity. A chosen folder is
 * written to AppSettings, and the fragment's summary is then refreshed from there.
 */
package com.studio.callrecorder.ui.settings;

import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utils.AppLogger;
import com.utils.PreferenceUtils;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.common.FragmentTransactions;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.event.EventType;
import com.studio.callrecorder.util.HttpFetcher;
import com.studio.callrecorder.util.LocaleWrapper;
import com.studio.callrecorder.ui.base.BaseActivity;
import com.studio.callrecorder.ui.settings.recode_mode.BlackWhitelistFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements FolderCallback so the chooser opened by showFolderChooser reports back to
 * onFolderSelection.
 */
public class SettingsActivity extends BaseActivity implements com.afollestad.materialdialogs.folderselector.FolderChooserDialog.FolderCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The settings fragment is added with false here, while the list screens below pass true;
        // onBackPressed treats an empty back stack as being at this root screen.
        FragmentTransactions.addFragmentWithRetry(new SettingsFragment(), false, "Settings", getSupportFragmentManager(), R.id.fr_fragment_container);
    }

    public void showFolderChooser() {
        // Starts at the external storage root and lets the user create a folder; the chosen folder
        // arrives through onFolderSelection.
        new com.afollestad.materialdialogs.folderselector.FolderChooserDialog.Builder(this)
                .chooseButton(R.string.md_choose_label)
                .initialPath(Environment.getExternalStorageDirectory().getPath())
                .tag("optional-identifier")
                .allowNewFolder(true, R.string.new_folder)
                .goUpLabel("...")
                .show(this);

    }

    @Override
    public void onFolderChooserDismissed(com.afollestad.materialdialogs.folderselector.FolderChooserDialog dialog) {

    }

    @Override
    public void onFolderSelection(com.afollestad.materialdialogs.folderselector.FolderChooserDialog dialog, File file) {
        // The path is stored first, so the summary the fragment rereads from AppSettings already
        // shows the new folder.
        AppSettings.setCallRecordFolder(getActivityContext(), file.getPath());
        // The fragment is looked up in the container rather than kept in a field; if none is
        // there, only the setting is saved.
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fr_fragment_container);
        if (settingsFragment != null)
            settingsFragment.updateFolderSummary();
    }

    public void showWhitelist() {
        FragmentTransactions.addFragmentWithRetry(BlackWhitelistFragment.newInstance("whitelist"), true, "whitelist", getSupportFragmentManager(), R.id.fr_fragment_container);
        // This title stays until a back press returns to an empty back stack.
        getSupportActionBar().setTitle(R.string.preference_record_mode_whitelist_title);
    }

    public void showBlacklist() {
        FragmentTransactions.addFragmentWithRetry(BlackWhitelistFragment.newInstance("blacklist"), true, "blacklist", getSupportFragmentManager(), R.id.fr_fragment_container);
        getSupportActionBar().setTitle(R.string.preference_record_mode_blacklist_title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back at the settings root: restore its title
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportActionBar().setTitle(R.string.action_settings);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed so the title reset there also applies.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds the language list from key_language_support and shows it as a single-choice dialog
     * preselected at the saved language. Values are language tags, optionally followed by a dash
     * and a region, and each is shown by its Locale's name in its own language. The final order is
     * auto, English, the country's language (if listed and not English), then the rest sorted by
     * name. Example: values en, fr, vi, pt-BR with country language vi give auto, English, vi's
     * name, then fr's and pt-BR's names in sorted order.
     */
    private void showLanguageDialog(String countryCode) {
        final String[] listEntryValues = getActivityContext().getResources().getStringArray(R.array.key_language_support);

        List<String> listEntries = new ArrayList<>();
        // Defaults to the auto label, so when no value matches the saved language the auto entry
        // at index 0 is preselected.
        String savedDisplayName = getActivityContext().getString(R.string.lbl_auto);
        String language = AppUtils.findCountryLanguageCode(getActivityContext(), countryCode);

        boolean hasCountryLanguage = false;
        for (String str : listEntryValues) {
            String[] parts = str.split("-");
            Locale locale;
            if (parts.length > 1) {
                locale = new Locale(parts[0], parts[1]);
            } else {
                locale = new Locale(str);
            }

            if (str.equalsIgnoreCase(LocaleWrapper.getSavedLanguage(getActivityContext()))) {
                savedDisplayName = locale.getDisplayName(locale);
            }

            // English is skipped here and inserted at a fixed place below, so it is never listed
            // twice.
            if (!str.equalsIgnoreCase("en")) {
                // The country's language is left out here too and put at the top further down.
                if (str.equalsIgnoreCase(language)) {
                    hasCountryLanguage = true;
                } else {
                    listEntries.add(AppUtils.toTitleCase(locale.getDisplayName(locale)));
                }
            }
        }
        // Sorting happens before the fixed entries go in at index 0, so those stay above the
        // sorted ones.
        Collections.sort(listEntries);

        // The country's language goes first, then English, then "auto"
        if (!language.equalsIgnoreCase("en") && hasCountryLanguage) {
            String languageName = new Locale(language).getDisplayName(new Locale(language));
            listEntries.add(0, AppUtils.toTitleCase(languageName));
        }

        String englishName = new Locale("en").getDisplayName(new Locale("en"));
        listEntries.add(0, AppUtils.toTitleCase(englishName));

        String autoLabel = getActivityContext().getString(R.string.lbl_auto);
        listEntries.add(0, AppUtils.toTitleCase(autoLabel));


        // Matching ignores case because entries were title-cased but savedDisplayName was not; the
        // first match wins, and no match leaves 0.
        int savedIndex = 0;
        for (int i = 0; i < listEntries.size(); i++) {
            if (listEntries.get(i).equalsIgnoreCase(savedDisplayName)) {
                savedIndex = i;
                break;
            }
        }

        // Copied into a final local so the positive-button lambda can compare the chosen index
        // with the starting one.
        final int currentIndex = savedIndex;
        new MaterialDialog.Builder(getActivityContext())
                .title(R.string.lbl_select_language)
                .items(listEntries)
                .itemsCallbackSingleChoice(savedIndex, (dialog, itemView, which, text) -> true)
                .positiveText(R.string.action_ok)
                .onPositive((dialog, which) -> {
                    // Confirming the preselected entry changes nothing.
                    if (dialog.getSelectedIndex() == currentIndex) {

                    } else if (dialog.getSelectedIndex() == 0) {
                        // Index 0 is always the auto entry, so it is saved as "auto" without any
                        // locale lookup.
                        LocaleWrapper.setAndApplyLanguage(getActivityContext(), "auto");

                        restartApp();
                    } else {
                        // Other entries are mapped back to their value by comparing them, ignoring
                        // case, with each value's own display name; the first match is saved and
                        // the method returns.
                        String selectedDisplayName = listEntries.get(dialog.getSelectedIndex());

                        for (String str : listEntryValues) {
                            String[] parts = str.split("-");
                            Locale locale;
                            if (parts.length > 1) {
                                locale = new Locale(parts[0], parts[1]);
                            } else {
                                locale = new Locale(str);
                            }

                            if (selectedDisplayName.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                LocaleWrapper.setAndApplyLanguage(getActivityContext(), str);

                                // restartApp only schedules its closing work, so the summary
                                // update below still runs right away.
                                restartApp();
                                // update UI
                                SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fr_fragment_container);
                                if (settingsFragment != null)
                                    settingsFragment.updateLanguageSummary(getActivityContext());
                                return;
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Shows a notice the user cannot dismiss, then after 3000 ms on this thread's looper closes
     * it, posts LANGUAGE_CHANGED and finishes this activity.
     */
    private void restartApp() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivityContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> {
            dialog.dismiss();

            EventBus.getDefault().post(EventType.LANGUAGE_CHANGED);

            finish();
        }, 3000);
    }

    /**
     * concat subscribes to the network source only after the SIM source completes, and first stops
     * at the first non-empty code, so the network is not asked when the SIM supplies one.
     * subscribeOn runs both sources on the io scheduler, and the dialog is shown on the main
     * thread. An error also ends in the US dialog, and the returned Disposable is not kept.
     */
    @SuppressLint("CheckResult")
    void loadCountryCode() {

        // SIM country first, then the IP-based lookup; falls back to "US"
        Observable.concat(
                getSimCountryCode(),
                fetchCountryCodeFromNetwork()
        ).filter(countryCode -> {
                    AppLogger.debug("concat filter: " + countryCode);
                    // Drops the empty strings that both sources emit when they fail.
                    return !TextUtils.isEmpty(countryCode);
                }
        ).first("US")
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(this::showLanguageDialog, throwable -> showLanguageDialog("US"));
    }


    /**
     * Emits one country code and completes: a non-empty value cached in preferences, or else the
     * body of an HTTP GET, cached when non-empty and emitted in lower case. If the request throws,
     * nothing is emitted and the source just completes, leaving the choice to first("US"). It runs
     * on the subscribing thread, here the io scheduler.
     */
    public Observable<String> fetchCountryCodeFromNetwork() {
        return Observable.create(emitter -> {
            try {

                String cachedCode = PreferenceUtils.getString(getActivityContext(), "county_code_by_ip", "");
                if (!cachedCode.isEmpty()) {
                    AppLogger.debug("countryCode in Preference: " + cachedCode);
                    emitter.onNext(cachedCode);
                } else {
                    try {
                        HttpFetcher fetcher = new HttpFetcher();
                        String response = fetcher.httpGet("http://gsp1.apple.com/pep/gcc");

                        // Only non-empty responses are cached, so an empty reply is requested
                        // again next time.
                        if (response != null && !response.isEmpty())
                            PreferenceUtils.putString(getActivityContext(), "county_code_by_ip", response);

                        AppLogger.debug("response: " + response);
                        emitter.onNext(response.toLowerCase());
                    } catch (Exception ignored) {
                    }

                }
            } catch (Exception ex) {
                // An outer failure, such as reading preferences, emits an empty code that the
                // filter in loadCountryCode drops.
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    /**
     * Emits the SIM country code when it has exactly two characters; otherwise, unless the phone
     * type is CDMA, it emits the network country code under the same rule. Both are lowercased
     * with Locale.US. When neither qualifies it completes without emitting, and an exception emits
     * an empty string.
     */
    private Observable<String> getSimCountryCode() {
        return Observable.create(emitter -> {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getActivityContext().getSystemService(Context.TELEPHONY_SERVICE);
                String code = telephonyManager.getSimCountryIso();

                if (code != null && code.length() == 2) {
                    emitter.onNext(code.toLowerCase(Locale.US));
                } else
                    if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                        code = telephonyManager.getNetworkCountryIso();
                        if (code != null && code.length() == 2) {
                            emitter.onNext(code.toLowerCase(Locale.US));
                        }
                    }
            } catch (Exception ex) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }
}
