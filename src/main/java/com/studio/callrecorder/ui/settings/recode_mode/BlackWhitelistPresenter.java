/*
 * Builds the rows for one list type from stored phone numbers, sends them to the attached view,
 * and writes additions and removals through AppSettings. loadContacts reads storage and contact
 * lookups on the io scheduler and delivers the result on the main thread. addNumber and
 * removeNumber each call it again, so the screen refreshes after every change. Results are dropped
 * when no view is attached.
 */
package com.studio.callrecorder.ui.settings.recode_mode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import android.content.Context;

import com.utils.AppLogger;
import com.studio.callrecorder.data.models.ContactInfo;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.helper.ContactLookup;
import com.studio.callrecorder.ui.base.Presenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlackWhitelistPresenter extends Presenter<BlackWhitelistView> {
    private final Context context;
    private final String listType;

    public BlackWhitelistPresenter(Context context, String listType) {
        this.context = context;
        this.listType = listType;
    }

    public void loadContacts() {
        // An exception from queryContacts is logged and passed on as onError, and the subscriber
        // answers it with an empty list.
        Observable.create(emitter -> {
            try {
                List<ContactInfo> items = queryContacts();
                emitter.onNext(items);
            } catch (Exception e) {
                AppLogger.logException(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The null check covers a view detached in onDestroy while the query was still
                    // running.
                    if (getView() != null) {
                        // The cast is needed because this Observable is created without an item
                        // type.
                        getView().showContacts((List<ContactInfo>) result);
                    }
                }, throwable -> {
                    AppLogger.logError(throwable.getMessage());
                    if (getView() != null) {
                        getView().showContacts(new ArrayList<>());
                    }
                });
    }

    private List<ContactInfo> queryContacts() {
        List<ContactInfo> contacts = new ArrayList<>();

        List<String> phoneNumbers;
        // Any listType other than "blacklist" reads the whitelist here. addNumber and removeNumber
        // act only on the exact values "blacklist" and "whitelist", and for any other value they
        // just reload.
        if (listType.equals("blacklist")) {
            phoneNumbers = AppSettings.getBlacklistPhoneNumbers(context);
        } else {
            phoneNumbers = AppSettings.getWhitelistPhoneNumbers(context);
        }
        for (int i = 0; i < phoneNumbers.size(); i++) {
            // Each stored number is looked up in contacts. With no match, the entry keeps only the
            // stored number and empty extras.
            // The stored number goes into name and a match's contact name into phoneNumber,
            // which is how ItemBlackWhitelist reads them.
            ContactInfo found = ContactLookup.findContact(context, phoneNumbers.get(i));
            ContactInfo contact = new ContactInfo(phoneNumbers.get(i), "", "");
            if (found != null) {
                contact.setPhoneNumber(found.getName());
                contact.setThumbUri(found.getThumbUri());
            }
            contacts.add(contact);
        }

        // Reversed so the last number in the stored list shows first: stored [A, B, C] is shown as
        // C, B, A.
        Collections.reverse(contacts);

        return contacts;
    }

    public void addNumber(String phoneNumber) {
        if (listType.equals("blacklist")) {
            AppSettings.addBlacklistPhoneNumber(context, phoneNumber);
        } else if (listType.equals("whitelist")) {
            AppSettings.addWhitelistPhoneNumber(context, phoneNumber);
        }

        // Reloads so the new entry appears, and this runs whether or not the list type matched.
        loadContacts();
    }

    /**
     * phoneNumber must be the stored number, which the fragment takes from ContactInfo.getName().
     */
    public void removeNumber(String phoneNumber) {
        if (listType.equals("blacklist")) {
            AppSettings.removeBlacklistPhoneNumber(context, phoneNumber);
        } else if (listType.equals("whitelist")) {
            AppSettings.removeWhitelistPhoneNumber(context, phoneNumber);
        }

        loadContacts();
    }
}
