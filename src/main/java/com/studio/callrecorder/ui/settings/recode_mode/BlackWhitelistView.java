/*
 * Contract the presenter uses to deliver loaded rows. It also carries the adapter's delete
 * callback, so the fragment receives both.
 */
package com.studio.callrecorder.ui.settings.recode_mode;

import com.studio.callrecorder.data.models.ContactInfo;
import com.studio.callrecorder.ui.base.BaseView;

import java.util.List;

public interface BlackWhitelistView extends BaseView, ItemBlackWhitelist.OnItemDeleteListener {
	void showContacts(List<ContactInfo> contacts);
}
