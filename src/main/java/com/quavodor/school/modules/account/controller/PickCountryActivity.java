/*
 * The country names come from Utils.getCountryDetails and are shown through an ArrayAdapter whose
 * filter is driven by the toolbar's search view. A tap maps the shown name back to its
 * CountryDetails by exact name match and returns it as the "selected_country" extra with
 * RESULT_OK. The toolbar's back arrow finishes without setting a result.
 */
package com.quavodor.school.modules.account.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.CountryDetails;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a country from a searchable list and returns it as the activity result.
 */

public class PickCountryActivity extends BaseActivity {

    /**
     * Built in the same order as countryDetailsList, but taps look records up by name, not index,
     * because filtering changes the positions.
     */
    private List<String> countryNames = new ArrayList<String>();
    private ListView countriesListView;
    private MaterialSearchView searchView;
    private List<CountryDetails> countryDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        countriesListView = (ListView) findViewById(R.id.countriesListView);
        // Names must exist before initializeUi builds the adapter over them, and searchView must
        // be found before setupToolbar ties it to the menu item.
        initCountryNameArray();
        initializeUi();
        setupToolbar();
        Utils.hideKeyboardOnLoadingScreen(this);
        sendScreenView("Pick country for registration");
    }

    private void initCountryNameArray() {

        countryDetailsList = Utils.getCountryDetails(this);
        for (CountryDetails data : countryDetailsList) {
            countryNames.add(data.getCountryName());
        }
    }

    private void initializeUi() {

        // The adapter's default filter keeps names that start with the query, or contain a word
        // that does, ignoring case; for example "ind" keeps "India".
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, countryNames);
        countriesListView.setAdapter(adapter);

        countriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position belongs to the filtered list, so the name is read from the adapter
                // rather than from countryNames.
                String item = (String) parent.getItemAtPosition(position);
                // Exact name comparison finds the full record; if no name matched, no result would
                // be set and the screen would stay open.
                for (CountryDetails data : countryDetailsList) {
                    if (data.getCountryName().equals(item)) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("selected_country", data);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        });

        countriesListView.setTextFilterEnabled(true);

    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.countryListToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickCountryActivity.this.finish();
            }
        });
        // The menu must be inflated before its search item can be handed to the search view, which
        // then opens when that item is tapped.
        toolbar.inflateMenu(R.menu.menu_pick_isd);
        Menu menu = toolbar.getMenu();
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        searchView.setHint("Search by country name");
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters too, then hides the keyboard; returning true marks the submit
                // as handled.
                applyTextSearch(query);
                Utils.hideKeyboardOnLeavingScreen(PickCountryActivity.this, searchView.getWindowToken());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; an empty query brings back the full list.
                applyTextSearch(newText);
                return false;
            }
        });
    }

    private void applyTextSearch(String query) {
        ArrayAdapter adapter = (ArrayAdapter) countriesListView.getAdapter();
        adapter.getFilter().filter(query);
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("choose_isd"));
    }

}
