/*
 * Checks that AppSettings stores the whitelist and blacklist as ordered lists without duplicates,
 * that a corrupt stored list reads back as empty, and that the preference keys written by the
 * settings screen are the ones AppSettings reads. Each test works on the default shared
 * preferences of the Robolectric application.
 */
package com.studio.callrecorder.data.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.TwoStatePreference;

import com.storevn.callrecorderx.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void whitelistAndBlacklistAddWithoutDuplicatesRemoveAndRead() {
        // "4123" contains "123" as a substring, so the duplicate check and the later removal must
        // compare whole numbers: adding "123" a second time leaves ["123", "4123"], with insertion
        // order kept.
        AppSettings.addWhitelistPhoneNumber(context, "123");
        AppSettings.addWhitelistPhoneNumber(context, "4123");
        AppSettings.addWhitelistPhoneNumber(context, "123");
        AppSettings.addBlacklistPhoneNumber(context, "999");
        assertEquals(Arrays.asList("123", "4123"), AppSettings.getWhitelistPhoneNumbers(context));
        assertEquals(Collections.singletonList("999"), AppSettings.getBlacklistPhoneNumbers(context));

        // Removing "123" must leave "4123" in place, and removing the only blacklist entry leaves
        // an empty list rather than null.
        AppSettings.removeWhitelistPhoneNumber(context, "123");
        AppSettings.removeBlacklistPhoneNumber(context, "999");
        assertEquals(Collections.singletonList("4123"), AppSettings.getWhitelistPhoneNumbers(context));
        assertTrue(AppSettings.getBlacklistPhoneNumbers(context).isEmpty());
    }

    @Test
    public void badStoredListReadsAsEmpty() {
        // Writes an unterminated list straight under the key AppSettings uses for the whitelist,
        // so a parse failure has to come back as an empty list instead of an exception.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("whitelist_phone_numbers", "[\"123\"").commit();
        assertTrue(AppSettings.getWhitelistPhoneNumbers(context).isEmpty());
    }

    @Test
    public void valuesSetOnTheSettingsScreenAreWhatAppSettingsReads() {
        // Inflates the real settings XML and changes three preferences, which persist their
        // values; if a key or list value in the XML drifts from the one AppSettings reads, these
        // assertions fail.
        PreferenceScreen screen = new PreferenceManager(context)
                .inflateFromResource(context, R.xml.preference_settings, null);
        ((TwoStatePreference) screen.findPreference("record_call_enable")).setChecked(false);
        ((ListPreference) screen.findPreference("record_mode")).setValue("only_black_list");
        ((ListPreference) screen.findPreference("output_format")).setValue(".3gp");

        assertFalse(AppSettings.isRecordCallEnabled(context));
        assertEquals("only_black_list", AppSettings.getRecordMode(context));
        assertEquals(".3gp", AppSettings.getOutputFormat(context));
    }
}
