/*
 * Lets the user pick a country, then a state (shown only for India) and a city through three
 * picker activities, type a street address, and send everything as one profile update. onCreate
 * fills the pickers and the address field from the application-wide NewProfileData, and the
 * Boolean flags decide which controls checkDropDownVisiblity turns on. Each picker result in
 * onActivityResult resets the choices below it and locks the address until a city is chosen, so
 * the order is country, state, city, address. Releasing Save validates the labels, writes the
 * picks back into NewProfileData and starts a UserManager request whose outcome arrives through
 * the OnAPIResponseListener callbacks here.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import org.json.JSONException;

public class UpdateUserAddressActivity extends ProfileBaseActivity implements OnAPIResponseListener {
    /**
     * Country, state and city names and the address read from the stored profile in onCreate; they
     * stay null if reading the profile throws.
     */
    private String UserAddress;
    private String UserCity;
    private String UserCountry;
    private String UserState;
    private ImageView Iv_address_username_edit_icon_imageView;
    private LinearLayout address_username_edit_ll;
    /**
     * Name of the city chosen in the city picker; onActivityResult sets it to null when a new
     * country or state is picked.
     */
    private String UserSelectedCity;
    private String UserSelectedState;
    private Button mSaveBtn;
    private EditText et_address_username_edit_textView;
    private ImageView mCrossImageView;
    private LinearLayout address_username_edit_textView_parent_ll;
    AQuery aQuery = new AQuery(this);
    private TextView mUpdateUserCountry = null;
    private TextView mUpdateUserState;
    private TextView mUpdateUserCity;
    private TextView tv_address_text;
    /**
     * Visibility flags read by checkDropDownVisiblity; only the country picker starts enabled, and
     * the others are switched on by checkLocationText or by picker results.
     */
    private Boolean CountryDropdownVisible = true;
    private Boolean StateDropdownVisible = false;
    private Boolean CityDropdownVisible = false;
    private Boolean AddressFieldVisible = false;
    /**
     * Ids returned by the pickers as strings; null means no new pick, so Save falls back to the
     * ids stored in the profile.
     */
    private String mUserSelectedCountryId;
    private String mUserSelectedStateId;
    private String mUserSelectedCityId;
    /**
     * Address text captured by performAddressSaveAction and the Save handler, and sent as
     * data[profile][address].
     */
    private String mUserFilledAddress;
    /**
     * Country name from the country picker; the empty string means none has been picked yet, and
     * the city click then sends the stored country name instead.
     */
    private String UserSelectedCountry = "";
    private int themeColor;
    /**
     * Runtime API level, compared with JELLY_BEAN to choose between setBackgroundDrawable and
     * setBackground.
     */
    private int sdk = Build.VERSION.SDK_INT;
    /**
     * Set in onPause to true only when the stored profile holds a complete address (non-empty text
     * and non-zero country, state and city ids).
     */
    public static boolean ADD_ADDRESS_CARD_REMOVE=false;
    /**
     * Static, so every instance shares it; the picker clicks show it, and the API callbacks
     * dismiss it.
     */
    public static Dialog dialog;
    /**
     * Same Dialog object as the static field, kept per instance so onDestroy dismisses the one
     * this activity created.
     */
    private Dialog mOwnDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        onSetContentView(R.layout.update_your_address);
        // Both fields point at one dialog; if a newer instance of this activity replaces the
        // static field, mOwnDialog still lets onDestroy reach this instance's dialog.
        dialog = mOwnDialog = ProfileUtils.createDialog(this);
        getLayoutElementViewsById();
        // Any exception while reading the profile is printed and the four fields stay null, which
        // the checks below treat as empty.
        try {
            this.UserAddress = QuavodorApplication.getInstance().getNewProfileData().getAddress();
            this.UserCity = QuavodorApplication.getInstance().getNewProfileData().getCityName();
            this.UserState = QuavodorApplication.getInstance().getNewProfileData().getStateName();
            this.UserCountry = QuavodorApplication.getInstance().getNewProfileData().getCountryName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a stored city the address cannot be edited yet: the edit field and edit icon are
        // hidden and disabled, and the plain label is shown instead.
        if (this.UserCity == null || this.UserCity.equals("")) {
            this.et_address_username_edit_textView.setEnabled(false);
            this.et_address_username_edit_textView.setVisibility(View.GONE);
            this.tv_address_text.setEnabled(false);
            this.tv_address_text.setVisibility(View.VISIBLE);
            this.Iv_address_username_edit_icon_imageView.setEnabled(false);
            this.Iv_address_username_edit_icon_imageView.setVisibility(View.GONE);
        }
        // Sets the picker labels and flags from the stored names; checkLocationText already calls
        // checkDropDownVisiblity at its end.
        checkLocationText();
        checkDropDownVisiblity();
        // Shows a stored address as a read-only edit field with the edit icon, or the plain label
        // when there is none.
        checkClickEditVisiblity(this.tv_address_text, this.et_address_username_edit_textView, this.UserAddress, this.Iv_address_username_edit_icon_imageView);
        // A non-null but empty stored address still makes the icon visible here, overriding the
        // GONE that checkClickEditVisiblity set just above.
        if (QuavodorApplication.getInstance().getNewProfileData().getAddress() != null) {
            this.Iv_address_username_edit_icon_imageView.setVisibility(View.VISIBLE);
        }
        getActivityOnClickListeners();
        setColorTheme();
        // themeColor must be set by setColorTheme before this line, because the Save button reuses
        // it for its normal colour.
        this.mSaveBtn.setBackgroundColor(themeColor);
        this.et_address_username_edit_textView.setClickable(false);
        this.address_username_edit_ll.setClickable(false);
        // The parent layout is looked up only here, so it is null during the earlier calls;
        // setClickable ignores null views.
        this.address_username_edit_textView_parent_ll=findViewById(R.id.address_username_edit_textView_parent_ll);
        setClickable(address_username_edit_textView_parent_ll, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page view each time the screen returns to the foreground, not only on first
        // creation.
        trackChangeAddressScreen();
    }
    private void trackChangeAddressScreen()
    {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("profile_update_address"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when a picker activity is opened, so the card broadcast
        // can be sent several times per visit.
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        if(data!=null) {
            // Example: address "12 Main Rd" with country, state and city ids 1, 7 and 42 sends the
            // broadcast; a state id of 0, as the non-India Save path stores, keeps the flag false.
            if (data.getAddress() != null && data.getMnCountryId() != 0 && data.getMnStateId() != 0 && data.getMnCityId() != 0 && !data.getAddress().isEmpty()) {
                ADD_ADDRESS_CARD_REMOVE=true;
                sendBroadcastForCard("address");
            }else{
                ADD_ADDRESS_CARD_REMOVE=false;
            }
        }
    }

    /**
     * Sends a local broadcast with action profile_update_tag and the given text as the message
     * extra; only receivers registered with LocalBroadcastManager in this process see it.
     */
    private void sendBroadcastForCard(String address) {
        Intent intent = new Intent();
        intent.setAction("profile_update_tag");
        intent.putExtra("message",address);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Applies the clickable state to the view and, recursively and depth-first, to every
     * descendant when the view is a ViewGroup.
     */
    public void setClickable(View v, boolean isClickable) {
        if (v != null) {
            v.setClickable(isClickable);
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    setClickable(vg.getChildAt(i), isClickable);
                }
            }
        }
    }

    /**
     * Only the header and the stored themeColor are refreshed; the Save button takes the new
     * colour the next time it is touched.
     */
    @Override
    public void onThemeColorChange() {
        setColorTheme();
    }

    private void setColorTheme() {
        // set color theme
        themeColor = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(this));

        RelativeLayout mHeader = findViewById(R.id.update_your_address_header_rl);


        mHeader.setBackgroundColor(themeColor);
    }

    private void getActivityOnClickListeners() {
        // The cross icon closes the screen without saving anything.
        this.mCrossImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpdateUserAddressActivity.this.finish();
            }
        });
        // Each picker opens only when NetworkUtils reports a connection; otherwise a toast is
        // shown and nothing else changes.
        this.mUpdateUserCountry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetworkUtils.isConnected(UpdateUserAddressActivity.this)) {
                    // The shared dialog is shown before the picker starts and is dismissed only by
                    // the API callbacks of this class or by onDestroy.
                    UpdateUserAddressActivity.dialog.show();
                    Intent intent = new Intent(UpdateUserAddressActivity.this, CountryDialogActivity.class);
                    intent.putExtra("addressType", "UserAddress");
                    // Request code 1 is matched in onActivityResult to read the country name and
                    // id.
                    UpdateUserAddressActivity.this.startActivityForResult(intent, 1);

                    return;
                }
                Toast.makeText(UpdateUserAddressActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
            }
        });
        this.mUpdateUserState.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetworkUtils.isConnected(UpdateUserAddressActivity.this)) {
                    UpdateUserAddressActivity.dialog.show();
                    Intent intent = new Intent(UpdateUserAddressActivity.this, StatesDialogActivity.class);
                    intent.putExtra("addressType", "UserAddress");
                    // Uses the newly picked country id when there is one; otherwise the stored id
                    // as a string, for example 5 becomes "5".
                    if (UpdateUserAddressActivity.this.mUserSelectedCountryId != null) {
                        intent.putExtra("countryId", UpdateUserAddressActivity.this.mUserSelectedCountryId);
                    } else {
                        intent.putExtra("countryId", "" + QuavodorApplication.getInstance().getNewProfileData().getMnCountryId());
                    }
                    // Request code 2 is matched in onActivityResult for the state result.
                    UpdateUserAddressActivity.this.startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(UpdateUserAddressActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.mUpdateUserCity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetworkUtils.isConnected(UpdateUserAddressActivity.this)) {
                    UpdateUserAddressActivity.dialog.show();
                    Intent intent = new Intent(UpdateUserAddressActivity.this, CitiesDialogActivity.class);
                    // With no country picked in this visit, the stored country name is sent;
                    // string concatenation turns a null name into "null".
                    if (UpdateUserAddressActivity.this.UserSelectedCountry.equals("")) {
                        intent.putExtra("UserSelectedCountry", "" + QuavodorApplication.getInstance().getNewProfileData().getCountryName());
                    } else {
                        intent.putExtra("UserSelectedCountry", UpdateUserAddressActivity.this.UserSelectedCountry);
                    }
                    intent.putExtra("addressType", "UserAddress");
                    if (UpdateUserAddressActivity.this.mUserSelectedCountryId != null) {
                        intent.putExtra("countryId", UpdateUserAddressActivity.this.mUserSelectedCountryId);
                    } else {
                        intent.putExtra("countryId", "" + QuavodorApplication.getInstance().getNewProfileData().getMnCountryId());
                    }
                    // The state id falls back to the stored one in the same way, so a non-India
                    // country sends the stored state id, for example "0".
                    if (UpdateUserAddressActivity.this.mUserSelectedStateId != null) {
                        intent.putExtra("stateId", UpdateUserAddressActivity.this.mUserSelectedStateId);
                    } else {
                        intent.putExtra("stateId", "" + QuavodorApplication.getInstance().getNewProfileData().getMnStateId());
                    }
                    // Request code 3 is matched in onActivityResult for the city result.
                    UpdateUserAddressActivity.this.startActivityForResult(intent, 3);
                } else {
                    Toast.makeText(UpdateUserAddressActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Save uses a touch listener instead of a click listener: ACTION_DOWN darkens the button
        // and all saving happens on ACTION_UP; returning true consumes every event.
        this.mSaveBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Passes the theme colour and a factor of 0.9 to ProfileUtils.darker for the
                    // pressed look.
                    int c = ProfileUtils.darker(themeColor, 0.9);
                    UpdateUserAddressActivity.this.mSaveBtn.setBackgroundColor(c);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    UpdateUserAddressActivity.this.mSaveBtn.setBackgroundColor(themeColor);
                    // Validation reads the visible labels, so the placeholders "Select Country",
                    // "Select State" and "Select City" mark a missing choice.
                    String country = UpdateUserAddressActivity.this.mUpdateUserCountry.getText().toString();
                    String state = UpdateUserAddressActivity.this.mUpdateUserState.getText().toString();
                    String city = UpdateUserAddressActivity.this.mUpdateUserCity.getText().toString();
                    mUserFilledAddress = et_address_username_edit_textView.getText().toString();
                    // Runs before validation, so the address field is locked and the edit icon
                    // shown even when a toast below stops the save.
                    performAddressSaveAction(et_address_username_edit_textView);
                    // Only India requires a state; other countries skip the state check and store
                    // state id 0 with the name "Others".
                    if (country.equals("India")) {
                        if (country.equals("Select Country")) {
                            Toast.makeText(UpdateUserAddressActivity.this, "Please select your country", Toast.LENGTH_SHORT).show();
                            return true;
                        } else if (state.equals("Select State")) {
                            Toast.makeText(UpdateUserAddressActivity.this, "Please select your state", Toast.LENGTH_SHORT).show();
                            return true;
                        } else if (city.equals("Select City")) {
                            Toast.makeText(UpdateUserAddressActivity.this, "Please select your city", Toast.LENGTH_SHORT).show();
                            return true;
                        } else if (mUserFilledAddress == null || mUserFilledAddress.equals("")) {
                            Toast.makeText(UpdateUserAddressActivity.this, "Please save your address first", Toast.LENGTH_SHORT).show();
                            return true;
                        } else {
                            // State and city are copied into the stored profile one by one as they
                            // were picked in this visit, so a partly changed address keeps the
                            // stored parts.
                            if (UpdateUserAddressActivity.this.mUserSelectedStateId != null) {
                                QuavodorApplication.getInstance().getNewProfileData().setMnStateId(Utils.parseInt(UpdateUserAddressActivity.this.mUserSelectedStateId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setStateName(UpdateUserAddressActivity.this.UserSelectedState);
                            }
                            if (UpdateUserAddressActivity.this.mUserSelectedCityId != null) {
                                QuavodorApplication.getInstance().getNewProfileData().setMnCityId(Utils.parseInt(UpdateUserAddressActivity.this.mUserSelectedCityId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCityName(UpdateUserAddressActivity.this.UserSelectedCity);
                            }
                            // The country is written only when all three ids were picked in this
                            // visit, keeping country, state and city consistent in the stored
                            // profile.
                            if (UpdateUserAddressActivity.this.mUserSelectedCityId != null && UpdateUserAddressActivity.this.mUserSelectedStateId != null && UpdateUserAddressActivity.this.mUserSelectedCountryId != null) {
                                QuavodorApplication.getInstance().getNewProfileData().setMnCountryId(Utils.parseInt(UpdateUserAddressActivity.this.mUserSelectedCountryId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCountryName(UpdateUserAddressActivity.this.UserSelectedCountry);
                                QuavodorApplication.getInstance().getNewProfileData().setMnStateId(Utils.parseInt(UpdateUserAddressActivity.this.mUserSelectedStateId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setStateName(UpdateUserAddressActivity.this.UserSelectedState);
                                QuavodorApplication.getInstance().getNewProfileData().setMnCityId(Utils.parseInt(UpdateUserAddressActivity.this.mUserSelectedCityId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCityName(UpdateUserAddressActivity.this.UserSelectedCity);
                            }
                            if (mUserFilledAddress != null) {
                                showProgressDialog(UpdateUserAddressActivity.this);
                                // Ids not picked in this visit are taken from the stored profile
                                // as strings; example: only a city picked, stored state id 12, so
                                // "12" is sent for state_id.
                                if (UpdateUserAddressActivity.this.mUserSelectedCountryId == null) {
                                    UpdateUserAddressActivity.this.mUserSelectedCountryId = "" + QuavodorApplication.getInstance().getNewProfileData().getMnCountryId();
                                }
                                if (UpdateUserAddressActivity.this.mUserSelectedStateId == null) {
                                    UpdateUserAddressActivity.this.mUserSelectedStateId = "" + QuavodorApplication.getInstance().getNewProfileData().getMnStateId();
                                }
                                if (UpdateUserAddressActivity.this.mUserSelectedCityId == null) {
                                    UpdateUserAddressActivity.this.mUserSelectedCityId = "" + QuavodorApplication.getInstance().getNewProfileData().getMnCityId();
                                }
                                // Save stays disabled until onAPIResponse or one of the error
                                // callbacks re-enables it, which blocks a second request while one
                                // is running.
                                UpdateUserAddressActivity.this.mSaveBtn.setEnabled(false);

                                // The parser and the request both get the same four key and value
                                // pairs; the UserManager receives this activity as its listener.
                                UserParser userParser = new UserParser(UpdateUserAddressActivity.this, "data[profile][address]", mUserFilledAddress,
                                        "data[profile][city_id]", mUserSelectedCityId, "data[profile][state_id]", mUserSelectedStateId,
                                        "data[profile][country_id]", mUserSelectedCountryId);
                                UserManager manager = new UserManager(userParser, UpdateUserAddressActivity.this);
                                manager.UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][address]", mUserFilledAddress,
                                        "data[profile][city_id]", mUserSelectedCityId, "data[profile][state_id]", mUserSelectedStateId,
                                        "data[profile][country_id]", mUserSelectedCountryId);
                            }
                        }
                    } else {
                        if (country.equals("Select Country")) {
                            Toast.makeText(UpdateUserAddressActivity.this, "Please select your country", Toast.LENGTH_SHORT).show();
                            return true;
                        } else if (city.equals("Select City")) {
                            Toast.makeText(UpdateUserAddressActivity.this, "Please select your city", Toast.LENGTH_SHORT).show();
                            return true;
                        } else if (mUserFilledAddress != null && !mUserFilledAddress.equals("")) {
                            if (UpdateUserAddressActivity.this.mUserSelectedCityId != null) {
                                QuavodorApplication.getInstance().getNewProfileData().setMnCityId(Utils.parseInt(UpdateUserAddressActivity.this.mUserSelectedCityId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCityName(UpdateUserAddressActivity.this.UserSelectedCity);
                            }
                            // Country, "Others" state and city are stored together only when both
                            // a new country and a new city were picked in this visit.
                            if (UpdateUserAddressActivity.this.mUserSelectedCityId != null && UpdateUserAddressActivity.this.mUserSelectedCountryId != null) {
                                QuavodorApplication.getInstance().getNewProfileData().setMnCountryId(Utils.parseInt(UpdateUserAddressActivity.this.mUserSelectedCountryId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCountryName(UpdateUserAddressActivity.this.UserSelectedCountry);
                                QuavodorApplication.getInstance().getNewProfileData().setMnStateId(0);
                                QuavodorApplication.getInstance().getNewProfileData().setStateName("Others");
                                QuavodorApplication.getInstance().getNewProfileData().setMnCityId(Utils.parseInt(UpdateUserAddressActivity.this.mUserSelectedCityId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCityName(UpdateUserAddressActivity.this.UserSelectedCity);

                                if (UpdateUserAddressActivity.this.mUserSelectedCountryId == null) {
                                    UpdateUserAddressActivity.this.mUserSelectedCountryId = "" + QuavodorApplication.getInstance().getNewProfileData().getMnCountryId();
                                    UpdateUserAddressActivity.this.mUserSelectedStateId = "" + QuavodorApplication.getInstance().getNewProfileData().getMnStateId();
                                    UpdateUserAddressActivity.this.mUserSelectedCityId = "" + QuavodorApplication.getInstance().getNewProfileData().getMnCityId();
                                }
                            }
                            if (mUserFilledAddress != "") {
                                // Unlike the India branch, this path shows no progress dialog and
                                // stores the typed address into the profile before the request is
                                // sent.
                                UpdateUserAddressActivity.this.mSaveBtn.setEnabled(false);
                                if (UpdateUserAddressActivity.this.mUserSelectedCountryId == null) {
                                    UpdateUserAddressActivity.this.mUserSelectedCountryId = "" + QuavodorApplication.getInstance().getNewProfileData().getMnCountryId();
                                }
                                if (UpdateUserAddressActivity.this.mUserSelectedStateId == null) {
                                    UpdateUserAddressActivity.this.mUserSelectedStateId = "" + QuavodorApplication.getInstance().getNewProfileData().getMnStateId();
                                }
                                if (UpdateUserAddressActivity.this.mUserSelectedCityId == null) {
                                    UpdateUserAddressActivity.this.mUserSelectedCityId = "" + QuavodorApplication.getInstance().getNewProfileData().getMnCityId();
                                }
                                // Only this branch writes the address into the stored profile
                                // before the server answers.
                                QuavodorApplication.getInstance().getNewProfileData().setAddress(mUserFilledAddress);
                                UserParser mUserParser = new UserParser(UpdateUserAddressActivity.this, "data[profile][address]", mUserFilledAddress,
                                        "data[profile][country_id]", mUserSelectedCountryId, "data[profile][state_id]", mUserSelectedStateId, "data[profile][city_id]", mUserSelectedCityId);
                                UserManager mUserManager = new UserManager(mUserParser, UpdateUserAddressActivity.this);
                                mUserManager.UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][address]", mUserFilledAddress,
                                        "data[profile][city_id]", mUserSelectedCityId, "data[profile][state_id]", mUserSelectedStateId,
                                        "data[profile][country_id]", mUserSelectedCountryId);
                            }
                        } else {
                            // Reached when the typed address is null or empty after country and
                            // city have passed.
                            Toast.makeText(UpdateUserAddressActivity.this, "Please save your address first", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Must run after onSetContentView and before any other method reads these view fields.
     */
    private void getLayoutElementViewsById() {
        this.mCrossImageView = (ImageView) findViewById(R.id.image_view);
        this.mUpdateUserCountry = (TextView) findViewById(R.id.s_profileupdate_country);
        this.mUpdateUserState = (TextView) findViewById(R.id.s_profileupdate_state);
        this.mUpdateUserCity = (TextView) findViewById(R.id.s_profileupdate_city);
        this.tv_address_text = (TextView) findViewById(R.id.address_text);
        this.et_address_username_edit_textView = (EditText) findViewById(R.id.address_username_edit_textView);
        this.address_username_edit_ll = (LinearLayout) findViewById(R.id.address_username_edit_ll);
        this.Iv_address_username_edit_icon_imageView = (ImageView) findViewById(R.id.address_username_edit_icon_imageView);
        this.mSaveBtn = (Button) findViewById(R.id.btn_save);
    }

    private void checkLocationText() {
        // Only the country view is null-checked; the state and city labels are used directly
        // below.
        if (this.mUpdateUserCountry != null) {
            if (!TextUtils.isEmpty(this.UserCountry)) {
                this.mUpdateUserCountry.setText(this.UserCountry);
                // India shows the state picker; any other stored country hides it and enables the
                // city picker directly.
                if (this.UserCountry.equalsIgnoreCase("India")) {
                    this.StateDropdownVisible = Boolean.valueOf(true);
                } else {
                    this.StateDropdownVisible = Boolean.valueOf(false);
                    this.CityDropdownVisible = Boolean.valueOf(true);
                }
            } else {
                this.mUpdateUserCountry.setText("Select Country");
            }
        }
        if (TextUtils.isEmpty(this.UserState)) {
            this.mUpdateUserState.setText("Select State");
        } else {
            this.mUpdateUserState.setText(this.UserState);
            // A stored state means a city can be chosen, so the city picker is enabled even before
            // a new state is picked.
            this.CityDropdownVisible = Boolean.valueOf(true);
        }
        if (TextUtils.isEmpty(this.UserCity)) {
            this.mUpdateUserCity.setText("Select City");
        } else {
            this.mUpdateUserCity.setText(this.UserCity);
        }
        checkDropDownVisiblity();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent changes nothing, so the current picks and labels stay as they were.
        if (data == null) {
            return;
        }
        if (requestCode == 1) {
            this.UserSelectedCountry = data.getExtras().getString("CountrySelection");
            this.mUserSelectedCountryId = data.getExtras().getString("countryIdSelected");
            // The final state flag is set again by the country-name check below.
            if (TextUtils.isEmpty(this.mUserSelectedCountryId) || this.mUserSelectedCountryId.equalsIgnoreCase("1")) {
                this.StateDropdownVisible = Boolean.valueOf(true);
            } else {
                this.StateDropdownVisible = Boolean.valueOf(false);
            }
            this.mUpdateUserCountry.setText(this.UserSelectedCountry);
            if (this.UserSelectedCountry.equalsIgnoreCase("India")) {
                this.StateDropdownVisible = Boolean.valueOf(true);
                this.CityDropdownVisible = Boolean.valueOf(false);
            } else {
                this.StateDropdownVisible = Boolean.valueOf(false);
                this.CityDropdownVisible = Boolean.valueOf(true);
            }
            // A new country invalidates everything below it: state and city labels return to their
            // placeholders and the address is cleared and locked.
            this.mUpdateUserState.setText("Select State");
            this.mUpdateUserCity.setText("Select City");
            this.UserSelectedState = "Select State";
            this.UserSelectedCity = "Select City";
            // The state and city pickers are disabled here and re-enabled by
            // checkDropDownVisiblity according to the flags set above.
            this.mUpdateUserState.setEnabled(false);
            this.mUpdateUserCity.setEnabled(false);
            this.et_address_username_edit_textView.setEnabled(false);
            this.et_address_username_edit_textView.setClickable(false);
            this.et_address_username_edit_textView.setText("");
            this.et_address_username_edit_textView.setVisibility(View.GONE);
            this.Iv_address_username_edit_icon_imageView.setVisibility(View.GONE);
            this.tv_address_text.setEnabled(false);
            this.tv_address_text.setVisibility(View.VISIBLE);
            setClickable(address_username_edit_textView_parent_ll, false);
            this.address_username_edit_ll.setClickable(false);
            this.et_address_username_edit_textView.setEnabled(false);
            this.et_address_username_edit_textView.setClickable(false);
            this.address_username_edit_ll.setClickable(false);
            this.tv_address_text.setEnabled(false);
            this.Iv_address_username_edit_icon_imageView.setEnabled(false);
            this.AddressFieldVisible = Boolean.valueOf(false);
            checkDropDownVisiblity();
            // The ids are nulled after checkDropDownVisiblity, so Save falls back to the stored
            // state and city ids until new ones are picked.
            this.mUserSelectedCityId = null;
            this.mUserSelectedStateId = null;
            this.UserSelectedCity = null;
            this.UserSelectedState = null;
        } else if (requestCode == 2) {
            // A new state clears the city choice and the typed address, and enables the city
            // picker through CityDropdownVisible.
            this.UserSelectedState = data.getExtras().getString("StateSelection");
            this.mUserSelectedStateId = data.getExtras().getString("stateIdSelected");
            this.mUpdateUserState.setText(this.UserSelectedState);
            this.mUpdateUserCity.setText("Select City");
            this.mUpdateUserCity.setEnabled(false);
            this.et_address_username_edit_textView.setEnabled(false);
            this.et_address_username_edit_textView.setVisibility(View.GONE);
            this.Iv_address_username_edit_icon_imageView.setVisibility(View.GONE);
            this.et_address_username_edit_textView.setText("");
            this.tv_address_text.setEnabled(false);
            this.tv_address_text.setVisibility(View.VISIBLE);
            this.AddressFieldVisible = Boolean.valueOf(false);
            this.CityDropdownVisible = Boolean.valueOf(true);
            checkDropDownVisiblity();
            this.mUserSelectedCityId = null;
            this.UserSelectedCity = null;
        } else if (requestCode == 3) {
            // A city pick is the last step; it sets AddressFieldVisible so the address area
            // becomes clickable.
            this.UserSelectedCity = data.getExtras().getString("CitySelection");
            this.mUserSelectedCityId = data.getExtras().getString("cityIdSelected");
            this.mUpdateUserCity.setText(this.UserSelectedCity);
            this.AddressFieldVisible = Boolean.valueOf(true);
            checkDropDownVisiblity();
        }
    }

    /**
     * This only ever enables the country and city pickers and never disables them. Disabling
     * happens in onActivityResult.
     */
    private void checkDropDownVisiblity() {
        if (this.CountryDropdownVisible.booleanValue()) {
            this.mUpdateUserCountry.setEnabled(true);
        }
        // The state picker is the only control this method both shows and hides, using GONE when
        // its flag is false.
        if (this.StateDropdownVisible.booleanValue()) {
            this.mUpdateUserState.setEnabled(true);
            this.mUpdateUserState.setVisibility(View.VISIBLE);
        } else {
            this.mUpdateUserState.setVisibility(View.GONE);
        }
        if (this.CityDropdownVisible.booleanValue()) {
            this.mUpdateUserCity.setEnabled(true);
        }
        // When the address is unlocked, the plain label is shown and the edit field and icon
        // become INVISIBLE, keeping their space; editing starts from onClickEditIcon.
        if (this.AddressFieldVisible.booleanValue()) {
            setClickable(address_username_edit_textView_parent_ll , true);
            this.address_username_edit_ll.setClickable(true);
            this.tv_address_text.setEnabled(true);
            this.tv_address_text.setVisibility(View.VISIBLE);
            this.Iv_address_username_edit_icon_imageView.setVisibility(View.INVISIBLE);
            this.et_address_username_edit_textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the label for the edit field, gives it focus with the cursor at the end of the text,
     * and installs an editor action listener.
     */
    private void setEditTextVisible(final TextView textLabel, final EditText customizedEditView) {
        textLabel.setVisibility(View.GONE);
        customizedEditView.setVisibility(View.VISIBLE);
        customizedEditView.setEnabled(true);
        customizedEditView.setFocusable(true);
        customizedEditView.setFocusableInTouchMode(true);
        customizedEditView.requestFocus();
        customizedEditView.setBackgroundResource(R.drawable.textfield_focused_holo_dark);
        customizedEditView.setSelection(customizedEditView.getText().length());
        customizedEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Because of the short-circuit, event is read only when actionId is not IME_ACTION_DONE.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The field is disabled on Done or Enter even when it is empty; an empty value
                    // shows a toast and keeps the editing background.
                    customizedEditView.setEnabled(false);
                    if (v.getText().toString().equals("")) {
                        ProfileUtils.showToast(UpdateUserAddressActivity.this,"Please fill some text in above field before updating your information..");
                        return false;
                    } else if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        customizedEditView.setBackgroundDrawable(null);
                    } else {
                        customizedEditView.setBackground(null);
                    }
                }
                // Returning false lets the input method perform its default handling of the
                // action.
                return false;
            }
        });
    }

    /**
     * Shows a saved address as a disabled edit field with no background next to the edit icon; a
     * null or empty address shows only the label.
     */
    private void checkClickEditVisiblity(TextView tv, EditText et, String add, ImageView ivEdit) {
        if (add == null || add.isEmpty()) {
            tv.setVisibility(View.VISIBLE);
            et.setVisibility(View.GONE);
            ivEdit.setVisibility(View.GONE);
            return;
        }

        et.setVisibility(View.VISIBLE);
        et.setText(add);
        et.setEnabled(false);
        // The field stays clickable while disabled so a tap can still reach onClickEditIcon.
        et.setClickable(true);
        tv.setVisibility(View.GONE);
        ivEdit.setVisibility(View.VISIBLE);
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            et.setBackgroundDrawable(null);
        } else {
            et.setBackground(null);
        }
    }

    /**
     * Dispatches by view id: the icon, its parent layout and the label all open the address for
     * editing.
     */
    public void onClickEditIcon(View v) {
        switch (v.getId()) {

            case R.id.address_username_edit_icon_imageView:
                setEditTextVisible(tv_address_text, et_address_username_edit_textView);
                break;
            case R.id.address_username_edit_textView_parent_ll:
                setEditTextVisible(tv_address_text, et_address_username_edit_textView);
                break;
            case R.id.address_text:
                setEditTextVisible(tv_address_text, et_address_username_edit_textView);
                break;

            // A tap on the edit field itself replaces the editor listener set by
            // setEditTextVisible with one that also rejects whitespace-only text.
            case R.id.address_username_edit_textView:
                et_address_username_edit_textView.setFocusable(true);
                et_address_username_edit_textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        String add = v.getText().toString();
                        // Blank input, for example "   ", keeps focus in the field, unlocks the
                        // address area again and saves nothing.
                        if (add.equals("") || add.trim().length() == 0) {
                            ProfileUtils.showToast( UpdateUserAddressActivity.this,"Please fill some text in above field before updating your information..");
                            et_address_username_edit_textView.requestFocus();
                            et_address_username_edit_textView.setFocusable(true);
                            et_address_username_edit_textView.setFocusableInTouchMode(true);
                            AddressFieldVisible = Boolean.valueOf(true);
                            checkDropDownVisiblity();
                            return false;
                        } else if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            // Non-blank text is captured only on Done or Enter; other editor
                            // actions are ignored.
                            performAddressSaveAction(v);
                        }
                        return false;
                    }
                });
                break;
        }
    }


    /**
     * Captures the text into mUserFilledAddress and returns the field to its read-only look;
     * nothing is sent to the server until Save.
     */
    private void performAddressSaveAction(TextView view) {
        Iv_address_username_edit_icon_imageView.setVisibility(View.VISIBLE);
        et_address_username_edit_textView.setEnabled(false);
        mUserFilledAddress = view.getText().toString();
        Iv_address_username_edit_icon_imageView.setVisibility(View.VISIBLE);
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            et_address_username_edit_textView.setBackgroundDrawable(null);
        } else {
            et_address_username_edit_textView.setBackground(null);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dismisses this instance's dialog if still showing, so it does not outlive the activity
        // window.
        if (mOwnDialog != null && mOwnDialog.isShowing()) {
            mOwnDialog.dismiss();
        }
    }

    public void onAPIResponse(AppData mData, String tag) {
        // Progress is hidden and Save re-enabled for every response, including a null one, before
        // the outcome is checked.
        hideProgressDialog();


        hideProgressDialog();
        mSaveBtn.setEnabled(true);
        if (mData != null) {


            if (mData.isSucceeded()) {

                if (tag.equals("USER_UPDATE_PROFILE_TAG")) {

                    // Broadcasts card type 4 through OnSucessfullyVerified before the stored
                    // profile is updated.
                    OnSucessfullyVerified(4);
                    NewProfileData mNewProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    try {
                        // Copies the mobile verification flag from the response into the stored
                        // profile and persists it with AuthManager; a failure, such as response
                        // data that is not NewProfileData, is only printed.
                        mNewProfileData.setIsMobileVerified(((NewProfileData) mData.getData()).getIsMobileVerified());
                        new AuthManager().updateUserProfile(mNewProfileData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // finish does not return from this method, so the second status check below
                    // still runs after the first one closes the screen.
                    if (mNewProfileData.getUpdateStatus().equals("succcess")) {
                        Toast.makeText(this, "Profile updated successfully", Toast.LENGTH_LONG).show();
                        finish();
                    } else if (mData.getData().equals("failed")) {
                        Toast.makeText(this, mData.getErrorMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }


                    // Compares the response data with the status string; on a match the shared
                    // picker dialog is dismissed before the screen closes.
                    if (mData.getData().equals("succcess")) {
                        Toast.makeText(this, "Profile updated successfully", Toast.LENGTH_LONG).show();
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        finish();
                    } else if (mData.getData().equals("failed")) {
                        Toast.makeText(this, mData.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Unsuccessful responses go to handleCommonErrors, and the screen stays open with
                // Save enabled.
                handleCommonErrors(mData);
            }
        }
    }

    /**
     * Sends a global broadcast with action com.quavodor.school.CARD_ACTIONS, systemCard true and
     * the given number as cardType.
     */
    public void OnSucessfullyVerified(int auth) {
        Intent i = new Intent("com.quavodor.school.CARD_ACTIONS");
        i.putExtra("systemCard",true);
        i.putExtra("cardType", auth);
        sendBroadcast(i);
    }

    /**
     * Re-enables Save, hides the progress dialog, shows the server message and dismisses the
     * shared picker dialog, leaving the screen open.
     */
    public void onInternalServerError(String message, String tag) {
        this.mSaveBtn.setEnabled(true);
        hideProgressDialog();
        showShortToast(message);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Handles a response that could not be parsed the same way, showing the exception text as the
     * toast.
     */
    public void onAPIParsingException(JSONException exception, String tag) {
        this.mSaveBtn.setEnabled(true);
        hideProgressDialog();
        showShortToast(exception.toString());
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
