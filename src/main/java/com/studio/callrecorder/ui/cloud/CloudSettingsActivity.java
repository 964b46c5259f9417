/*
 * Hosts the cloud settings screen: a preference fragment whose clicks call back into this
 * activity, and a presenter that does login, logout and sync start. The activity shows every
 * dialog itself through one shared dialog field, so only one is open at a time; each show method
 * returns early while another is showing. Activity results and each resume are forwarded to the
 * presenter, which reports back through refreshAccountSummary and showSyncConfirm.
 */
package com.studio.callrecorder.ui.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.common.FragmentTransactions;
import com.studio.callrecorder.data.models.CloudServiceItem;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.service.CloudSynchronizeDataService;
import com.studio.callrecorder.ui.base.BaseActivity;
import com.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

public class CloudSettingsActivity extends BaseActivity implements CloudSettingsView {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Context context;
    private CloudSettingsPresenter presenter;
    private CloudSettingsFragment fragment;
    /**
     * The one dialog the screen currently owns; every show method checks it first and then
     * replaces it, and onDestroy dismisses it.
     */
    private MaterialDialog dialog;
    /**
     * Services offered in the account picker; filled by loadProviders and handed by reference to
     * ItemCloudAdapter.
     */
    private List<CloudServiceItem> providers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        context = this;
        presenter = new CloudSettingsPresenter(context);
        // Attached here and detached in onDestroy, so presenter callbacks reach this view only
        // while it exists.
        presenter.attachView(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lbl_cloud_account);

        // Display the fragment as the main content.
        fragment = new CloudSettingsFragment();
        FragmentTransactions.addFragmentWithRetry(fragment, false, "Settings", getSupportFragmentManager(), R.id.fr_fragment_container);

        loadProviders();
    }

    private void loadProviders() {
        // Clearing first keeps a repeated call from listing the same service twice; only Google
        // Drive and Dropbox are offered, not ONE_DRIVE.
        providers.clear();
        providers.add(new CloudServiceItem(getString(R.string.google_drive), CloudProvider.GOOGLE_DRIVE, R.drawable.ic_google));
        providers.add(new CloudServiceItem(getString(R.string.dropbox), CloudProvider.DROPBOX, R.drawable.ic_dropbox));
    }

    /**
     * Checks the network first, then the Wi-Fi-only setting. Example: with Wi-Fi-only on and only
     * mobile data connected, the no-Wi-Fi dialog asks first; with the setting off, sync starts
     * over any connection.
     */
    public void synchronizeData() {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            showMessage(context.getString(R.string.msg_network_not_found));
            return;
        }

        if (AppSettings.isSyncDataWifiOnly(context) && !NetworkUtils.isWifiConnected()) {
            showNoWifiDialog();
        } else {
            if (presenter != null) {
                presenter.startSync();
            }
        }
    }

    private void showNoWifiDialog() {
        if (dialog != null && dialog.isShowing()) return;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.confirm_sync_data_without_wifi_connected)
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_synchronize)
                .onPositive((dialogInterface, i) -> {
                    if (presenter != null) {
                        presenter.startSync();
                    }
                });
        dialog = builder.build();
        dialog.show();
    }

    public void showLogoutDialog() {
        if (dialog != null && dialog.isShowing()) return;

        String message = getString(R.string.confirm_logout_cloud_account);
        // A running sync service gets a stronger warning, since logout also sends broadcasts that
        // cancel the sync and any upload.
        if (ServiceUtils.isServiceRunning(CloudSynchronizeDataService.class)) {
            message = getString(R.string.confirm_logout_when_synchronizing_data);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(message)
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.lbl_logout)
                .onPositive((dialogInterface, i) -> {
                    if (presenter != null) {
                        presenter.logout();
                    }
                });
        dialog = builder.build();
        dialog.show();
    }

    public void showAccountDialog() {
        // Network is checked before the open-dialog check, so the toast appears even while another
        // dialog is up.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            NetworkUtils2.showToast(context, context.getString(R.string.msg_network_not_found));
            return;
        }
        if (dialog != null && dialog.isShowing()) return;

        ItemCloudAdapter cloudAdapter = new ItemCloudAdapter(context, providers, (provider) -> {
            // Checked again at click time because the connection can drop while the picker is
            // open.
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                NetworkUtils2.showToast(context, R.string.msg_network_not_found);
                return;
            }

            if (presenter != null) {
                // login marks a sync as pending, so a successful sign-in leads on to
                // showSyncConfirm.
                presenter.login(provider.getType());
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.lbl_select_cloud_service)
                .adapter(cloudAdapter, null);
        dialog = builder.build();
        dialog.show();
    }

    @Override
    public void showSyncConfirm() {
        if (dialog != null && dialog.isShowing()) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.confirm_sync_data_now)
                .negativeText(R.string.action_no)
                .positiveText(R.string.action_yes)
                .onPositive((dialogInterface, i) -> {
                    // Confirming goes through synchronizeData, so the network and Wi-Fi-only rules
                    // still apply. This dialog closes first, so the Wi-Fi question can show.
                    dialogInterface.dismiss();
                    synchronizeData();
                });
        dialog = builder.build();
        dialog.show();
    }

    @Override
    public void refreshAccountSummary() {
        if (fragment != null) {
            fragment.updateAccountSummary();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so the presenter can finish a
        // Dropbox login whenever the screen comes back.
        if (presenter != null) {
            presenter.completeDropboxLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1000 and 1007 are handled by the presenter; it ignores other results.
        if (presenter != null)
            presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed to the Back handling before the default Up behaviour runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so an open dialog is not left attached to a destroyed window; the
        // presenter is detached afterwards, so later callbacks see no view.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
        presenter.detachView();
    }
}
