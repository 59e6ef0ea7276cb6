/*
 * Fetches the country list and shows it as a dialog-styled picker whose first row is a fixed India
 * entry, returning the chosen country name and id as an activity result. onCreate requests
 * countries through UserManager with this activity as listener. setcountryList then drops key "1"
 * from the id-to-name map, sorts the remaining names case-insensitively and attaches the adapter,
 * which shifts every fetched name down one row. A tap on row 0 returns India with id "1", and
 * other rows map back to ids through a reverse lookup. Success and failure both dismiss a static
 * dialog of UpdateUserAddressActivity or AddYourSchoolActivity chosen by addressType; failures
 * also go through onCountriesLoadFailed.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.askandanswer.model.data.Subject;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

public class CountryDialogActivity extends BaseActivity implements
OnAPIResponseListener {

    private final String TAG = "DEBUG123-CountryDialogActivity";
    private int themeColor;
    private ListView lv;
    private Handler handler;
    private TextView tv_HeadingTextView;
    private Dialog loginLoaderWaitDialog;
    private TreeMap<String, String> countriesList;
    private Subject subject;
    private String addressType;
    private boolean bReceiversRegistered = false;
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void sendInternalPageView() {

        sendInternalTracking(InternalTrackingManager.
                getInstance().
                getPageViewTrackingInstance("choose_country"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_askandanswer_select);
        initlizeUi();
        // getExtras() must be non-null; addressType is read later by both the success and the
        // failure paths.
        addressType =getIntent().getExtras().getString("addressType");
        // The parser takes no ids here, unlike in the city picker; the result comes back through
        // onAPIResponse.
        UserManager userManager = new UserManager(new UserParser(), this);
        userManager.getCountriesList("GET_COUNTRIES");
        broadcastReceiver = ProfileUtils.registerThemeColorChangeReceivers(this);
        setColorTheme();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        if(broadcastReceiver != null) {
            ProfileUtils.unRegisterThemeColorChangeReceivers(this,broadcastReceiver);
        }
        super.onDestroy();
    }

    public void onThemeColorChange() {
        setColorTheme();
    }
    private void setColorTheme(){
        themeColor = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(this));
        LinearLayout ll = findViewById(R.id.title_template_title_head_ll);
        ll.setBackgroundColor(themeColor);
    }

    public void onClickEditIcon1(View v) {
        switch (v.getId()) {
            case R.id.search_close_icon1:
                finish();
                break;
            case R.id.search_close_icon1_ll:
                finish();
                break;
            default:
                break;
        }
    }

    private void initlizeUi() {
        setupToolbar();
        lv = findViewById(R.id.dialog_askandanswer_listview);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Intent returnIntent = new Intent();
                // Row 0 is the fixed India row, so its id "1" is set directly rather than looked
                // up; tapping row 3 instead returns valueList.get(2).
                if(position==0) {
                    returnIntent.putExtra("CountrySelection","India");
                    returnIntent.putExtra("countryIdSelected","1");
                }else{
                    returnIntent.putExtra("CountrySelection",valueList.get(position - 1));
                    // Other rows take the name one position earlier in the sorted list and find
                    // its id by reverse lookup in the map.
                    returnIntent.putExtra("countryIdSelected",(String.valueOf(getKeyFromValue(countriesList, valueList.get(position - 1)))));
                }
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getResources().getString(R.string.question_select_country));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {  //back button
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Returns the first key, in the map's iteration order, whose value equals the given name, or
     * null; the click listener turns a null into the string "null" through String.valueOf.
     */
    public static Object getKeyFromValue(Map hm, Object value) {
        for (Object o : hm.keySet()) {
            if (hm.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Sorted country names without key "1"; index i is shown at row i + 1.
     */
    ArrayList<String> valueList = new ArrayList<String>();

    public void setcountryList(TreeMap<String, String> countriesList) {

        this.countriesList = countriesList;
        // Key "1" is dropped before the names are collected, so its name is not in valueList and
        // the map shrinks by one. For example, 200 entries become 199 names, shown after India.
        this.countriesList.remove("1");
        for (Map.Entry<String, String> entry : this.countriesList.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            valueList.add(value);
        }
        Collections.sort(valueList, String.CASE_INSENSITIVE_ORDER);
        // The adapter's count follows the map after the removal above, plus the India row.
        lv.setAdapter(new ChapterSelector(this, this.countriesList, valueList));

        // This path calls addressType.equals, so addressType must be non-null here; the
        // AddYourSchoolActivity dialog is dismissed only when it exists.
        if(addressType.equals("UserAddress")) {
            UpdateUserAddressActivity.dialog.dismiss();
        }else {
            if (AddYourSchoolActivity.dialog != null) {
                AddYourSchoolActivity.dialog.dismiss();
            }
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // The progress dialog closes on every outcome, including a null response, which leaves the
        // list empty.
        hideProgressDialog();

        if (null == appData)
        {
            return;
        }

        if(appData.isSucceeded()) {
            // The successful payload must be a TreeMap of country id to name; the cast passes the
            // same map on, and setcountryList then removes key "1" from it.
            setcountryList((TreeMap<String, String>) appData.getData());

        } else{
            // Failed responses go to handleCommonErrors and the list stays unfilled.
            handleCommonErrors(appData);
        }
    }

    /**
     * Parsing failures and server errors share onCountriesLoadFailed.
     */
    @Override
    public void onAPIParsingException(JSONException ex, String requestTag) {
        onCountriesLoadFailed();
    }

    @Override
    public void onInternalServerError(String errorMassage, String requestTag) {
        onCountriesLoadFailed();
    }

    /**
     * Hides the progress dialog, dismisses whichever static dialog addressType points to, and
     * shows a short toast, leaving the picker open with no rows. The "UserAddress".equals form
     * accepts a null addressType, which then falls to the AddYourSchoolActivity branch; that
     * branch is skipped when its dialog is null.
     */
    private void onCountriesLoadFailed() {
        hideProgressDialog();
        if("UserAddress".equals(addressType)) {
            UpdateUserAddressActivity.dialog.dismiss();
        }else if (AddYourSchoolActivity.dialog != null) {
            AddYourSchoolActivity.dialog.dismiss();
        }
        Toast.makeText(this, "Could not load countries", Toast.LENGTH_SHORT).show();
    }
    /**
     * Adapter with one more row than the map: row 0 is India, and row n shows valueList.get(n -
     * 1).
     */
    class ChapterSelector extends BaseAdapter {

        private TreeMap<String, String> values;
        private Context context;
        private ArrayList<String> valueList;

        public ChapterSelector(Context context,
                TreeMap<String, String> values,ArrayList<String> valueList) {
            this.context = context;
            this.values = values;
            this.valueList = valueList;
        }

        @Override
        public int getCount() {
            // For 199 remaining map entries this gives 200 rows, positions 0 to 199, and the last
            // row reads valueList.get(198).
            return values.size() + 1;
        }

        /**
         * getItem returns the position and getItemId is always 0; the click listener works from
         * the position alone.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {

            // A new row is inflated on every call; convertview is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.e_askanswer_spinner,parent, false);
            TextView textView = rowView.findViewById(R.id.e_askanswer_spinner_adapter_txt);
            // Position 0 is always labelled India. Other positions
            // show the sorted name one index earlier.
            if(position==0){
                textView.setText("India");
            }else {
            String country = valueList.get(position - 1);

                textView.setText(country);
            }
            return rowView;
        }
    }// end of adapter
} // end of activity
