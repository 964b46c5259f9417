/*
 * Lists call recordings for one RecordFilter in a RecyclerView, with pull-to-refresh and an
 * empty-state page. onCreate builds a RecordListPresenter for the filter. Once attached in
 * onViewCreated, the presenter checks storage permission, loads records and calls back
 * showRecords, showPermissionDenied, showDeleteProgress and showDeleteResult. Fields such as
 * records, adapter, selectedRecords, context and mode are inherited from BaseRecordListFragment.
 * Tapping a row opens PlaybackDialogFragment for that record's id, and the row's more button
 * stores the record and opens a popup menu.
 */
package com.studio.callrecorder.ui.record_list;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.ads.RecordFilter;
import com.studio.callrecorder.data.models.CallRecord;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

public class RecordListFragment extends BaseRecordListFragment implements RecordListView {

    /**
     * The filter is stored as its string form and read back with valueOf in onCreate, which works
     * only while toString gives the constant's name.
     */
    public static RecordListFragment newInstance(RecordFilter mode) {
        Bundle args = new Bundle();
        args.putString("ScreenType", mode.toString());
        RecordListFragment fragment = new RecordListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These views are filled by ButterKnife.bind in onCreateView through
     * RecordListFragment_ViewBinding and set to null again by unbind in onDestroyView.
     */
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.ll_empty_page)
    LinearLayout llEmptyPage;
    @BindView(R.id.rv_record_list)
    RecyclerView rvRecordList;
    @BindView(R.id.tv_no_record)
    TextView tvNoRecords;
    @BindView(R.id.rl_container)
    RelativeLayout rlContainer;
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        mode = RecordFilter.valueOf(getArguments().getString("ScreenType"));
        // The presenter is created per fragment with this filter. It is attached while the view
        // exists: attachView in onViewCreated(), detachView in onDestroyView().
        presenter = new RecordListPresenter(context, mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter.attachView(this);
        setupRecyclerView();
        // The first load runs 250 ms after the view is created; the pull-to-refresh gesture runs
        // the same permission check and load.
        new Handler().postDelayed(() -> presenter.checkPermissionAndLoad(), 250);
        swipeRefreshLayout.setOnRefreshListener(() -> presenter.checkPermissionAndLoad());

    }

    private void setupRecyclerView() {
        // The adapter holds the same records list that showRecords clears and refills in place, so
        // notifyDataSetChanged shows the new rows without a new adapter.
        adapter = new ItemRecordAdapter(context, records, this);
        rvRecordList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvRecordList.setAdapter(adapter);

        // Only the SEARCH and EDITOR filters replace the empty-page text; the other filters keep
        // the text from the layout.
        if (mode == RecordFilter.SEARCH)
            tvNoRecords.setText(getString(R.string.lbl_no_record_found));

        if (mode == RecordFilter.EDITOR)
            tvNoRecords.setText(getString(R.string.lbl_no_editor_record));
    }


    @Override
    public void showPermissionDenied() {
        // Stops any refresh spinner so the list does not appear to keep loading after the refusal.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        NetworkUtils2.showToast(context, R.string.msg_alert_storage_permission_denied);

        // The snackbar stays until dismissed, and its action runs the permission request and load
        // again.
        Snackbar snackbar = Snackbar.make(rlContainer, getString(R.string.lbl_permission_storage_denied), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.action_grant), view -> {
                    presenter.checkPermissionAndLoad();
                });
        View sbView = snackbar.getView();
        // The snackbar's action text is found by the support library's snackbar_action id and
        // coloured yellow.
        TextView textView = sbView.findViewById(R.id.snackbar_action);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void showRecords(List<CallRecord> recordList) {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        List<CallRecord> records;

        // A null list is treated as empty, so the empty-page branch below still runs.
        if (recordList == null)
            records = new ArrayList<>();
        else
            records = recordList;

        this.records.clear();
        this.records.addAll(records);
        adapter.notifyDataSetChanged();

        // With no rows, the empty page and ads are shown, selection mode is left and any selection
        // is cleared.
        if (this.records.isEmpty()) {
            llEmptyPage.setVisibility(View.VISIBLE);
            showAdsIfEmpty();
            leaveSelectionModeIfEmpty();
            clearSelection();
        } else
            llEmptyPage.setVisibility(View.GONE);

    }

    @Override
    public void showDeleteProgress() {
        super.showLoading();
    }

    @Override
    public void showDeleteResult(String message) {
        super.hideLoading();

        // The toast appears only for a non-empty message, but the selection is cleared in every
        // case.
        if (message != null && !message.isEmpty())
            NetworkUtils2.showToast(context, message);

        if (selectedRecords != null)
            selectedRecords.clear();

        if (adapter != null)
            adapter.clearSelection();

    }

    @Override
    public void onItemClick(CallRecord callRecord, int position) {
        try {
            // Opens the player dialog in a new transaction under the tag "dialog_playback";
            // context must be a FragmentActivity. Any exception is logged and no dialog is shown.
            PlaybackDialogFragment newFragment = new PlaybackDialogFragment().newInstance(callRecord.getId());
            newFragment.show(((FragmentActivity) context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onMoreClick(View view, CallRecord callRecord, int position) {
        this.selectedRecord = callRecord;
        showPopupMenu(view);

    }

    /**
     * Detaching stops presenter callbacks into the views before the ButterKnife bindings made when
     * the view was created are released; the bound view fields are null afterwards.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null)
            presenter.detachView();
        super.onDestroyView();
        unbinder.unbind();
    }


}
