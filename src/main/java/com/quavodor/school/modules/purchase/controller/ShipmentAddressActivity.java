/*
 * Shows a form filled from the profile held by QuavodorApplication, checks it when the save button
 * is tapped, and posts it through PurchaseManager under the tag "post_address". A progress dialog
 * covers the request, and each of the three response callbacks hides it. On success the server's
 * data goes into the result as "addressId" and the screen closes; on any failure it stays open
 * with the typed values, so the user can try again.
 */
package com.quavodor.school.modules.purchase.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.purchase.model.parser.PurchaseParser;

import org.json.JSONException;

/**
 * Asks for the delivery address of a product that is shipped (a test pack), starting from the
 * profile's details. The address is stored on the server, and its id goes back to the caller as
 * "addressId" with RESULT_OK.
 */
public class ShipmentAddressActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Bound once in initUi; they are null before it runs.
     */
    private EditText etName, etMobile, etAddress, etCity, etState, etCountry, etPinCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_address);
        setupToolbar();
        initUi();
        // Must run after initUi, since it writes into the fields that initUi looks up.
        fillFromProfile();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Delivery address");
        toolbar.setTitleTextColor(0xffffffff);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void initUi() {
        etName = (EditText) findViewById(R.id.etShipmentName);
        etMobile = (EditText) findViewById(R.id.etShipmentMobile);
        etAddress = (EditText) findViewById(R.id.etShipmentAddress);
        etCity = (EditText) findViewById(R.id.etShipmentCity);
        etState = (EditText) findViewById(R.id.etShipmentState);
        etCountry = (EditText) findViewById(R.id.etShipmentCountry);
        etPinCode = (EditText) findViewById(R.id.etShipmentPinCode);
        findViewById(R.id.btnSaveShipmentAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });
    }

    private void fillFromProfile() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // With no profile the form simply starts empty.
        if (profile == null) {
            return;
        }
        etName.setText(profile.getFullName());
        etMobile.setText(profile.getMobile10());
        etAddress.setText(profile.getAddress());
        etCity.setText(profile.getCityName());
        etState.setText(profile.getStateName());
        etCountry.setText(profile.getCountryName());
        etPinCode.setText(profile.getPinCode());
    }

    private void saveAddress() {
        String name = text(etName);
        String mobile = text(etMobile);
        String address = text(etAddress);
        String city = text(etCity);
        String state = text(etState);
        String country = text(etCountry);
        String pinCode = text(etPinCode);
        // The checks stop at the first empty field, in the order name, address, city, state,
        // country, so only that field shows an error and takes focus; mobile and pin code are
        // checked only once all five are filled.
        if (!isFilled(etName, name) || !isFilled(etAddress, address) || !isFilled(etCity, city)
                || !isFilled(etState, state) || !isFilled(etCountry, country)) {
            return;
        }
        // Exactly ten digits after trimming: "9876543210" passes, while "+919876543210" or "98765
        // 43210" fail.
        if (!mobile.matches("\\d{10}")) {
            etMobile.setError("Enter a 10 digit mobile number");
            etMobile.requestFocus();
            return;
        }
        // Exactly six digits, so "411 001" or a five-digit code is refused before any request is
        // made.
        if (!pinCode.matches("\\d{6}")) {
            etPinCode.setError("Enter a 6 digit pin code");
            etPinCode.requestFocus();
            return;
        }
        showProgressDialog(this);
        // Country and pin code travel as their own arguments; the other five values are joined
        // with ", " into one text, for example "N, 9876543210, 12 Main Rd, Pune, Maharashtra".
        String fullAddress = name + ", " + mobile + ", " + address + ", " + city + ", " + state;
        // The tag passed here is the one onAPIResponse checks, so both must change together.
        new PurchaseManager(new PurchaseParser(), this).postAddress("post_address", country, pinCode, fullAddress);
    }

    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    private static boolean isFilled(EditText editText, String value) {
        if (TextUtils.isEmpty(value)) {
            editText.setError("This field is required");
            editText.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        // Success needs a non-null response, its success flag and the matching tag; the data is
        // cast to String, so the parser has to hand the new address id back as a String.
        if (data != null && data.isSucceeded() && "post_address".equals(tag)) {
            Intent result = new Intent();
            result.putExtra("addressId", (String) data.getData());
            setResult(RESULT_OK, result);
            finish();
        } else {
            // Covers both a failed response and a null one, through the base activity's shared
            // handling.
            handleCommonErrors(data);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        // The parse error's own message is what the user sees.
        showLongToast(e.getMessage());
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Shipment address screen"));
    }
}
