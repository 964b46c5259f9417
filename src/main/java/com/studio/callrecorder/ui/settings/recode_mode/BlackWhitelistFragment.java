/*
 * Shows a stored blacklist or whitelist of phone numbers in a RecyclerView and lets the user add
 * or remove entries. The list type comes in through the arguments and is handed to the presenter
 * in onCreate. The presenter later pushes rows back through showContacts, which refills the
 * contacts list the adapter reads. Adding uses an input dialog whose import button opens the
 * contacts picker, and onActivityResult writes the picked number into that same dialog's field.
 * One dialog field serves both the add and the delete dialogs, so only one of them is shown at a
 * time.
 */
package com.studio.callrecorder.ui.settings.recode_mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.data.models.ContactInfo;
import com.studio.callrecorder.ui.base.BaseFragment;
import com.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

public class BlackWhitelistFragment extends BaseFragment implements BlackWhitelistView {
	@BindView(R.id.rv_list)
	RecyclerView rvList;
	@BindView(R.id.ll_no_phone_number)
	LinearLayout llNoPhoneNumber;

	private BlackWhitelistPresenter presenter;

	/**
	 * The adapter gets this same list object in setupList, so showContacts changes it in place.
	 * Assigning a new list here would leave the adapter reading the old one.
	 */
	private List<ContactInfo> contacts = new ArrayList<>();
	private ItemBlackWhitelist adapter;
	private Context context;
	/**
	 * Holds either the delete confirmation or the add dialog. onActivityResult fills this dialog's
	 * input field and expects it to hold the add dialog.
	 */
	private MaterialDialog dialog;
	private String listType;

	public BlackWhitelistFragment() {
		// Required empty public constructor
	}

	/**
	 * The key "list_type" must match the key read back in onCreate(Bundle).
	 */
	public static BlackWhitelistFragment newInstance(String listType) {
		Bundle args = new Bundle();
		args.putString("list_type", listType);

		BlackWhitelistFragment fragment = new BlackWhitelistFragment();
		fragment.setArguments(args);
		return fragment;
	}

	// Reads the list type from the arguments and attaches the presenter
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		// Arguments are set only by newInstance, so a fragment made with the empty constructor
		// alone and no setArguments call has null arguments here.
		listType = getArguments().getString("list_type");

		// The presenter is created here, before onViewCreated, which is where loadContacts is
		// first called.
		presenter = new BlackWhitelistPresenter(context, listType);
		presenter.attachView(this);
	}

	Unbinder unbinder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_white_list, container, false);
		// The Unbinder kept here is released in onDestroyView, and the bound views are valid only
		// between these two calls.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupList();

		// setupList runs first so the adapter exists by the time the presenter's result reaches
		// showContacts.
		presenter.loadContacts();
	}

	private void setupList() {
		// The empty-state layout starts hidden, and showContacts sets its visibility once the
		// first load arrives.
		llNoPhoneNumber.setVisibility(View.GONE);
		adapter = new ItemBlackWhitelist(context, contacts, this);
		rvList.setLayoutManager(new LinearLayoutManager(context));
		rvList.setAdapter(adapter);
	}

	@Override
	public void onDelete(ContactInfo contact) {
		// Returns early while either dialog is showing, so a delete tap during an open add or
		// delete dialog is ignored.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = new MaterialDialog.Builder(context).content(R.string.confirm_delete_item)
		                           .negativeText(R.string.action_cancel)
		                           .positiveText(R.string.action_delete)
		                           .onPositive((materialDialog, which) -> presenter.removeNumber(contact.getName())).build();
		dialog.show();
	}

	@Override
	public void showContacts(List<ContactInfo> contactInfos) {
		// A null list is treated as empty, which clears the rows and shows the empty-state layout.
		if (contactInfos == null) {
			contactInfos = new ArrayList<>();
		}
		contacts.clear();
		contacts.addAll(contactInfos);
		adapter.notifyDataSetChanged();

		if (contacts.isEmpty()) {
			llNoPhoneNumber.setVisibility(View.VISIBLE);
		} else {
			llNoPhoneNumber.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.fab_add_phone_number)
	void addPhoneNumber() {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		// cancelable(false) and autoDismiss(false) keep the dialog open after import and after an
		// invalid add. This lets a picked contact fill the field and a wrong number be fixed, and
		// only cancel or a valid add dismisses it.
		dialog = new MaterialDialog.Builder(context).cancelable(false)
		                         .autoDismiss(false)
		                         .inputType(InputType.TYPE_CLASS_PHONE)
		                         .input(getString(R.string.lbl_phone_number), "", false, (materialDialog, input) -> {
		                         })
		                         .negativeText(R.string.action_cancel)
		                         .onNegative((materialDialog, which) -> materialDialog.dismiss())
		                         .neutralText(R.string.action_import)
		                         .onNeutral((materialDialog, which) -> pickContact())
		                         .positiveText(R.string.action_add)
		                         .onPositive((materialDialog, which) -> {
                                     // Trimmed before validation, so " 0123 " is checked and
                                     // stored as "0123".
                                     String phoneNumber = materialDialog.getInputEditText().getText().toString().trim();
                                     if (!NetworkUtils2.isValidPhoneNumber(phoneNumber)) {
                                         NetworkUtils2.showMessage(context, R.string.msg_invalid_phone_number);
                                     } else {
                                         presenter.addNumber(phoneNumber);
                                         materialDialog.dismiss();
                                     }
                                 }).build();
		dialog.show();
	}

	private void pickContact() {
		Intent intentPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		intentPickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		// 110 is the request code, and onActivityResult acts only on that value, so the two must
		// match.
		startActivityForResult(intentPickContact, 110);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 110) {
			Uri uri = data.getData();
			// Columns read from the picked phone entry
			String[] projection = {
					// Phone number
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					// Contact name
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.Contacts.DISPLAY_NAME,
					// Normalized phone number
					ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER};
			// Pass the content uri and the projection to ContentResolver.query()
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			// the query may return null
			if (cursor != null) {
				// Reads the first row of the picked entry, and looks up the number column by name
				// rather than by its position in the projection.
				cursor.moveToFirst();
				int numberIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String number = cursor.getString(numberIdx);
				// The number goes back into the add dialog, which is still open because import
				// does not dismiss it. The user then confirms with add, which validates the
				// number.
				if (dialog != null) {
					dialog.getInputEditText().setText(number);
				}
				// Always close the cursor after using it
				cursor.close();
			}
		}
		// super is called for every result, including other request codes and cancelled picks.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Detaches the presenter before the base teardown
	@Override
	public void onDestroy() {
		// Detaching first means a load still running when the fragment is destroyed finds
		// getView() null in the presenter, so it does not call showContacts.
		presenter.detachView();
		super.onDestroy();
	}

	// Releases the view bindings
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the view fields and click listeners set up in onCreateView, because the view is
		// gone while the fragment object may still live.
		unbinder.unbind();
	}

	// Consumes clicks on the container
	@OnClick(R.id.rl_container)
	void fakeClick() {
	}
}
