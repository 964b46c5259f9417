/*
 * Hosts a record list fragment in search mode and feeds it the text typed into a search view once
 * typing pauses for 400 ms. Each text change goes into a PublishProcessor, and the debounced value
 * is trimmed and passed to the fragment on the main thread. The options menu doubles as a
 * selection bar. One item toggles between select all and deselect all, tracked by selectionMode,
 * and a delete item shows only while that mode is on. The menu exists only after
 * onCreateOptionsMenu, so every menu update checks optionsMenu for null first.
 */
package com.studio.callrecorder.ui.search;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.common.FragmentTransactions;
import com.studio.callrecorder.ads.RecordFilter;
import com.studio.callrecorder.ui.base.BaseActivity;
import com.studio.callrecorder.ui.record_list.RecordListFragment;

import java.util.concurrent.TimeUnit;

public class SearchActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.search_view)
    SearchView searchView;

    /**
     * Created in setupSearchView; the debounced subscriber and the menu actions null-check it.
     */
    private RecordListFragment recordListFragment;
    /**
     * Receives every raw query text; assigned in setupQueryDebounce and completed in onDestroy.
     */
    private io.reactivex.processors.PublishProcessor<String> queryProcessor;
    /**
     * Null until onCreateOptionsMenu runs, and menu updates do nothing while it is null.
     */
    private Menu optionsMenu;
    /**
     * True while the toggle item reads deselect all and the delete item is visible; it decides
     * which way onOptionsItemSelected toggles.
     */
    private boolean selectionMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The listener reads queryProcessor only when a query arrives, so assigning it in the next
        // call is early enough.
        setupSearchView();
        setupQueryDebounce();
    }

    private void setupSearchView() {
        // Built with the SEARCH filter and kept in a field so that queries and selection actions
        // can reach it.
        recordListFragment = RecordListFragment.newInstance(RecordFilter.SEARCH);
        FragmentTransactions.addFragmentWithRetry(recordListFragment, false, "SEARCH", getSupportFragmentManager(), R.id.fr_fragment_container);
        // Opens the search view at once, so the user can type without tapping it first.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                queryProcessor.onNext(query);
                // Returning false leaves the SearchView's own handling in place; submit adds
                // nothing, since filtering already follows each text change.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }
        });
    }

    private void setupQueryDebounce() {
        // Debounce lets a value through only after 400 ms pass with no newer one. Typing "ab "
        // quickly emits "ab " once, and the fragment gets "ab". observeOn moves delivery to the
        // main thread, where the fragment is touched.
        queryProcessor = io.reactivex.processors.PublishProcessor.create();
        // Wait for typing to pause before filtering the record list
        queryProcessor
                .debounce(400L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(query -> {
                    if (query != null && recordListFragment != null) {
                        recordListFragment.onSearchQuery(query.trim());
                    }
                });
    }

    /**
     * Enters selection mode: it shows the delete item, retitles the toggle to deselect all and
     * selects every row. With no menu yet, it does nothing at all, not even select rows.
     */
    private void selectAll() {
        if (optionsMenu != null) {
            selectionMode = true;
            optionsMenu.findItem(R.id.action_delete_selected).setVisible(true);
            MenuItem selectAllItem = optionsMenu.findItem(R.id.action_select_all);
            selectAllItem.setTitle(R.string.action_deselect_all);
            if (recordListFragment != null)
                recordListFragment.selectAll();
        }
    }

    /**
     * Resets the menu to select all, then clears the fragment's selection even when the menu has
     * not been created.
     */
    private void deselectAll() {
        showSelectAllMenu();
        if (recordListFragment != null)
            recordListFragment.clearSelection();
    }

    private void deleteSelected() {
        if (recordListFragment != null)
            recordListFragment.deleteSelected();
    }

    /**
     * Changes only the menu and selectionMode and leaves the fragment's selection alone;
     * deselectAll pairs it with clearSelection.
     */
    public void showSelectAllMenu() {
        if (optionsMenu != null) {
            selectionMode = false;
            optionsMenu.findItem(R.id.action_delete_selected).setVisible(false);
            MenuItem selectAllItem = optionsMenu.findItem(R.id.action_select_all);
            selectAllItem.setTitle(R.string.action_select_all);
        }
    }

    /**
     * Puts the menu in the same state as selectAll, but selects no rows in the fragment.
     */
    public void showDeselectAllMenu() {
        if (optionsMenu != null) {
            selectionMode = true;
            optionsMenu.findItem(R.id.action_delete_selected).setVisible(true);
            MenuItem selectAllItem = optionsMenu.findItem(R.id.action_select_all);
            selectAllItem.setTitle(R.string.action_deselect_all);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Kept so the selection helpers can find and change items later.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_select_all) {
            // The same item toggles: in selection mode it deselects, otherwise it selects
            // everything.
            if (selectionMode)
                deselectAll();
            else
                selectAll();
            return true;

        } else if (itemId == R.id.action_delete_selected) {
            deleteSelected();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action first, so up behaves like back; the superclass result is what gets
        // returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // queryProcessor is still null if onCreate never reached setupQueryDebounce.
        if (queryProcessor != null)
            queryProcessor.onComplete();
        super.onDestroy();
    }
}
