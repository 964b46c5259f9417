package com.studio.callrecorder.ui.settings.recode_mode;

import a.b.a.b.a_2;
import a.b.g_2;
import a.b.i_2;

import android.content.Context;

import com.utils.AppLogger;
import com.studio.callrecorder.data.models.ContactInfo;
import com.studio.callrecorder.data.models.ContactInfo2;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.helper.ContactLookup;
import com.studio.callrecorder.ui.base.Presenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and edits the stored numbers of one list type and pushes the results to the attached view.
 */
public class BlackWhitelistPresenter extends Presenter<BlackWhitelistView> {
    private final Context context;
    private final String listType;

    public BlackWhitelistPresenter(Context context, String listType) {
        this.context = context;
        this.listType = listType;
    }

    public void loadContacts() {
        // The query runs inside the emitter. Any exception is logged and passed to the error
        // callback, which shows an empty list.
        g_2.a((i_2<Object>) emitter -> {
            try {
                List<ContactInfo> items;
                items = queryContacts();
                emitter.a(items);
            } catch (Exception e) {
                AppLogger.logException(e);
                emitter.a(e);
            }
            emitter.O_();
        })
                .b(a.b.i.a_2.b())
                .a(a_2.a())
                .a((a.b.d.d<Object>) result -> {
                    // The view may be detached before the result arrives; the result is then
                    // dropped.
                    if (getView() != null) {
                        getView().showContacts((List<ContactInfo>) result);
                    }
                }, (a.b.d.d<Throwable>) throwable -> {
                    AppLogger.logError(throwable.getMessage());
                    if (getView() != null) {
                        getView().showContacts(new ArrayList<>());
                    }
                });
    }

    private List<ContactInfo> queryContacts() {
        List<ContactInfo> contacts = new ArrayList<>();

        List<String> phoneNumbers;
        // Any list type other than "blacklist" reads the whitelist.
        if (listType.equals("blacklist")) {
            phoneNumbers = AppSettings.getBlacklistPhoneNumbers(context);
        } else {
            phoneNumbers = AppSettings.getWhitelistPhoneNumbers(context);
        }
        for (int i = 0; i < phoneNumbers.size(); i++) {
            // Each stored number is looked up in contacts. With no match, the entry keeps only the
            // stored number and empty extras.
            ContactInfo2 temp = ContactLookup.findContact(context, phoneNumbers.get(i));
            ContactInfo contact = new ContactInfo(phoneNumbers.get(i), "", "");
            if (temp != null) {
                contact.setPhoneNumber(temp.getPhoneNumber());
                contact.setThumbUri(temp.getThumbUri());
            }
            contacts.add(contact);
        }

        // Shown in reverse of the stored order; for example, stored [A, B, C] shows as C, B, A.
        Collections.reverse(contacts);

        return contacts;
    }

    public void addNumber(String phoneNumber) {
        // An unknown list type changes nothing but still reloads.
        if (listType.equals("blacklist")) {
            AppSettings.addBlacklistPhoneNumber(context, phoneNumber);
        } else if (listType.equals("whitelist")) {
            AppSettings.addWhitelistPhoneNumber(context, phoneNumber);
        }

        // Reloads so the view reflects the change.
        loadContacts();
    }

    public void removeNumber(String phoneNumber) {
        if (listType.equals("blacklist")) {
            AppSettings.removeBlacklistPhoneNumber(context, phoneNumber);
        } else if (listType.equals("whitelist")) {
            AppSettings.removeWhitelistPhoneNumber(context, phoneNumber);
        }

        loadContacts();
    }
}
