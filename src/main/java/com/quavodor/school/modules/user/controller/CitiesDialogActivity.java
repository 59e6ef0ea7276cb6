/*
 * Fetches the city list for a state or a country and shows it as a dialog-styled picker, returning
 * the chosen city name and its id as an activity result. onCreate reads the address type, country
 * name and ids from the intent extras, fills empty ids from the stored profile, and asks
 * UserManager for cities, with this activity as the response listener. When the response arrives,
 * setcountryList keeps the id-to-name map, builds a case-insensitively sorted name list for
 * display and dismisses a static dialog of UpdateUserAddressActivity or AddYourSchoolActivity,
 * picked by addressType. A tap maps the shown name back to its id by searching the map's values.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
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

public class CitiesDialogActivity extends BaseActivity implements
OnAPIResponseListener {

    private final String TAG = "DEBUG123-CitiesDialogActivity";
    private int themeColor;
    private ListView lv;
    private Handler handler;
    private TextView tv_HeadingTextView;
    private Dialog loginLoaderWaitDialog;
    private TreeMap<String, String> citiesList;
    private Subject subject;
    private String addressType, UserSelectedCountry, countryId, stateId;
    private boolean bReceiversRegistered = false;
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void sendInternalPageView() {

        sendInternalTracking(InternalTrackingManager.
                getInstance().
                getPageViewTrackingInstance("choose_city"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_askandanswer_select);
        initlizeUi();
        // getExtras() must be non-null, and UserSelectedCountry must be present, since equals is
        // called on it below.
        addressType = getIntent().getExtras().getString("addressType");
        UserSelectedCountry = (String) getIntent().getExtras().get("UserSelectedCountry");
        countryId = getIntent().getExtras().getString("countryId");
        stateId = getIntent().getExtras().getString("stateId");
        // Empty or missing ids fall back to the profile's ids, turned into strings by
        // concatenation; a stored state id 12 becomes "12".
        if(TextUtils.isEmpty(countryId)){
            countryId = "" + QuavodorApplication.getInstance().getNewProfileData().getMnCountryId();
        }
        if(TextUtils.isEmpty(stateId)){
            stateId = "" + QuavodorApplication.getInstance().getNewProfileData().getMnStateId();
        }
        // For India, cities are requested by state id; for any other country name, by country id.
        // For example, India with stateId "12" requests cities for 12, and the same id and name
        // also go to the UserParser.
        if (UserSelectedCountry.equals("India")) {
            UserManager userManager = new UserManager(new UserParser(stateId, UserSelectedCountry), this);
            userManager.getCitiesList("GET_CITIES", Utils.parseInt(stateId, 0),UserSelectedCountry);

        } else {
            UserManager userManager = new UserManager(new UserParser(countryId, UserSelectedCountry), this);
            userManager.getCitiesList("GET_CITIES", Utils.parseInt(countryId, 0),UserSelectedCountry);
        }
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

    /**
     * Re-reads the stored theme colour and repaints the title bar through the same path onCreate
     * uses.
     */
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

    /**
     * The listener is attached before any data exists; the list has no rows to tap until
     * setcountryList attaches an adapter.
     */
    private void initlizeUi() {
        setupToolbar();
        lv = findViewById(R.id.dialog_askandanswer_listview);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // valueList is the sorted list the adapter shows, so position indexes the visible
                // name. For example, map {"5":"Pune","9":"agra"} sorts to [agra, Pune], so row 0
                // returns "agra" and "9". String.valueOf turns a lookup that finds nothing into
                // "null".
                Intent returnIntent = new Intent();
                returnIntent.putExtra("CitySelection",valueList.get(position));
                returnIntent.putExtra("cityIdSelected", String.valueOf(getKeyFromValue(citiesList, valueList.get(position))));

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
            actionBar.setTitle(getResources().getString(R.string.question_select_city));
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
     * Scans the map linearly for the first key, in the map's iteration order, whose value equals
     * the given one, and returns null when none matches. With duplicate names the first key wins:
     * in a TreeMap, keys "3" and "7" with the same name give "3".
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
     * City names in display order, filled by setcountryList and read by both the click listener
     * and the adapter.
     */
    ArrayList<String> valueList = new ArrayList<String>();

    /**
     * Called from onAPIResponse with the parsed map of city id to name. Sorting is
     * case-insensitive, so "agra" comes before "Pune", independent of the map's own key order.
     */
    public void setcountryList(TreeMap<String, String> citiesList) {

        this.citiesList = citiesList;

        for (Map.Entry<String, String> entry : this.citiesList.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            valueList.add(value);
        }
        Collections.sort(valueList, String.CASE_INSENSITIVE_ORDER);
        lv.setAdapter(new ChapterSelector(this, this.citiesList, valueList));

        // addressType picks which screen's static dialog to dismiss once the list is ready; any
        // value other than "UserAddress" goes to AddYourSchoolActivity.
        if(addressType.equals("UserAddress")) {
            UpdateUserAddressActivity.dialog.dismiss();
        }else {
            AddYourSchoolActivity.dialog.dismiss();
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // The progress dialog is hidden before any other check, so it closes on every outcome,
        // including a null response.
        hideProgressDialog();

        if (null == appData)
        {
            return;
        }

        if(appData.isSucceeded()) {
            // A successful payload must be the id-to-name TreeMap that setcountryList expects.
            setcountryList((TreeMap<String, String>) appData.getData());


        } else{
            handleCommonErrors(appData);
        }
    }

    /**
     * On a parsing failure the list is never filled: the progress dialog and the caller's static
     * dialog are dismissed and the picker stays open with no rows.
     */
    @Override
    public void onAPIParsingException(JSONException ex, String requestTag) {
        hideProgressDialog();
        if(addressType.equals("UserAddress")) {
            UpdateUserAddressActivity.dialog.dismiss();
        }else {
            AddYourSchoolActivity.dialog.dismiss();
        }
    }

    /**
     * Handled the same way as a parsing failure.
     */
    @Override
    public void onInternalServerError(String errorMassage, String requestTag) {
        hideProgressDialog();
        if(addressType.equals("UserAddress")) {
            UpdateUserAddressActivity.dialog.dismiss();
        }else {
            AddYourSchoolActivity.dialog.dismiss();
        }
    }
    /**
     * The count comes from the map and the row text from the sorted valueList; both hold the same
     * number of entries once setcountryList has copied every value.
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
            return values.size();
        }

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
            textView.setText(valueList.get(position));
            return rowView;
        }
    }// end of adapter
} // end of activity
