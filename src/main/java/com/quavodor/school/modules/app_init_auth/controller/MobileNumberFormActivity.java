package com.quavodor.school.modules.app_init_auth.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.controller.PickCountryActivity;
import com.quavodor.school.modules.account.model.data.CountryDetails;

/**
 * A form with a mobile number and its country code (sign-up, change of number): tvIsdCode opens
 * PickCountryActivity, and the number is checked against the picked code.
 */
public abstract class MobileNumberFormActivity extends BaseActivity {

    private static final int REQUEST_ISD = 301;
    protected static final String INDIA_ISD = "+91";

    protected String isdCode = INDIA_ISD;
    private TextView tvIsdCode;

    /**
     * Shows the code in tvIsdCode, whose tap opens the country list.
     */
    protected void initIsdCode(String code) {
        isdCode = code;
        tvIsdCode = findViewById(R.id.tvIsdCode);
        tvIsdCode.setText(isdCode);
        tvIsdCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityForResult(PickCountryActivity.class, null, REQUEST_ISD);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ISD && resultCode == RESULT_OK && data != null) {
            CountryDetails country = (CountryDetails) data.getSerializableExtra("selected_country");
            if (country != null && !TextUtils.isEmpty(country.getIsdCode())) {
                isdCode = country.getIsdCode();
                tvIsdCode.setText(isdCode);
            }
        }
    }

    /**
     * Indian numbers have 10 digits; others 4 to 14.
     */
    protected boolean isValidMobile(String mobile) {
        if (!mobile.matches("[0-9]+")) {
            return false;
        }
        return INDIA_ISD.equals(isdCode) ? mobile.length() == 10 : mobile.length() >= 4 && mobile.length() <= 14;
    }
}
