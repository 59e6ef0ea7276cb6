/*
 * Shows the signed-in user's profile as a column of fields and lets the user edit them one at a
 * time. Each field is a pair: a placeholder label shown while the value is empty, or a read-only
 * EditText showing the value. readCachedProfile copies values from the application's cached
 * NewProfileData into string fields, and setLayoutData pushes them into the views through
 * checkClickEditVisiblity or checkEditVisiblity. A typed edit is committed when the keyboard
 * reports Done or Enter: the listener rejects blank text or sends one key/value pair through a new
 * UserManager, whose result comes back to onAPIResponse. Class, gender, date of birth, mobile
 * number, address and school open dialogs or other activities instead, and their results return
 * through onActivityResult, updateDOBDisplay or setGender.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.controller.AskForParentDetailActivity;
import com.quavodor.school.modules.app_init_auth.controller.EditMobileNumber;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * Implements OnAPIResponseListener so each UserManager built here can report its update result
 * back to this activity. Implements StartDatePicker.DateDialogCallback so the date picker can hand
 * the chosen date to updateDOBDisplay.
 */
public class EditProfileActivity extends ProfileBaseActivity implements OnAPIResponseListener, StartDatePicker.DateDialogCallback {

    /**
     * Username, alternate email and gender fields. Each is paired with a placeholder TextView, and
     * only one of the pair is visible at a time.
     */
    private EditText mUsernameEt, mAlternateIdEt, mGenderEt;

    /**
     * Board, class, first name, last name, email and phone fields. getLayoutElementsViewById fills
     * them, and setOnActionEditListeners gives each its Done/Enter commit handler.
     */
    private  EditText et_board_edit_textView, et_class_edit_textView , et_first_name_edit_textView , et_last_name_edit_textView,
            et_email_id__edit_textView , et_phoneno_id__edit_textView ;
    /**
     * Owned by this activity instance, assigned when it looks up its views.
     */
    private EditText et_dob_edit_textView;
    private LinearLayout Ll_dob_edit_ll , Ll_parent_details_name_edit_ll , Ll_parent_details_email_id_edit_ll , Ll_parent_details_username_edit_ll;
    /**
     * Pencil icons beside the editable rows. checkClickEditVisiblity reveals an icon once its row
     * has a value, except for the four address icons, which it deliberately leaves as they are.
     */
    private ImageView Iv_name_edit_icon_imageView, Iv_last_name_edit_icon_imageView, Iv_email_id__edit_icon_imageView, Iv_alt_id_edit_icon_imageView, Iv_phoneno_id_edit_icon_imageView, Iv_gender_edit_icon_imageView,Iv_profile_pic,
            Iv_address_username_edit_icon_imageView , Iv_city_name_edit_icon_imageView , Iv_state_name__edit_icon_imageView1 , Iv_country_name__edit_icon_imageView1;
    private ImageView Iv_dob_edit_icon_imageView;
    /**
     * Placeholder labels shown in place of an EditText whenever the matching value is null or
     * empty. Tapping one of them usually calls setEditTextVisible to swap in the field.
     */
    private TextView tv_board_grade_textView, tv_username_add, tv_name_text, tv_email_textView, tv_phone_textView, tv_alt_id_add_ID_email,  tv_class_text, tv_dob_text, tv_gender_text, tv_last_name_text
            , tv_address_text , tv_cityname_text , tv_statename_text , tv_countryname_text,
            tv_alt_add_Id_email , tv_alt_add_Id_contact_no;
    /**
     * Address fields. They are looked up both by getLayoutElementsViewById and again by
     * updateAddressUi, which refreshes them after the address screen returns.
     */
    private EditText et_address_username_edit_textView , et_city_name_edit_textView , et_state_name_edit_textView , et_country_edit_textView;

    private EditText et_parent_details_mom_textView , et_parent_details_text_view , et_parent_details_mom_contactno_edit_textView,
            et_parent_details_mom_email_id__edit_textView ,  et_parent_details_mom_username_edit_textView;


    /**
     * Created during field initialisation with this activity as its context.
     * toggleEditTextVisiblity uses it to look up an EditText by resource id.
     */
    AQuery aQuery = new AQuery(this);
    /**
     * Defaults the date picker to today; readCachedProfile replaces these with the stored date of
     * birth when one exists.
     */
    Calendar c = Calendar.getInstance();
    /**
     * startMonth is one-based (Calendar.MONTH + 1), the same convention readCachedProfile and
     * updateDOBDisplay use; for example, March gives 3. These three values seed
     * StartDatePicker.newInstance.
     */
    int startYear = c.get(Calendar.YEAR);
    int startMonth = c.get(Calendar.MONTH) + 1;
    int startDay = c.get(Calendar.DAY_OF_MONTH);

    /**
     * Values copied from the cached profile. Each one is assigned only when its getter succeeds,
     * so a failed read leaves the value from an earlier call; null shows the placeholder label
     * instead.
     */
    private String Board, Grade, Email, UserName, FirstName, LastName, AlternateEmail, ContactNumber,
            Gender, DOB, UserAddress, UserCity, UserState, UserCountry, SchoolName, SchoolCity, SchoolState, SchoolCountry;

    /**
     * Filled by readCachedProfile only when the cached parent value is non-null.
     */
    private String FatherName,FatherPhNo,FatherEmailId;
    private String MomName,MomPhNo,MomEmailId;
    /**
     * School rows. They are read-only here, and tapping them opens AddSchoolActivity;
     * setLayoutData refreshes them only while SchoolName is non-null.
     */
    private TextView tv_school_name_edit_textView, tv_school_city_edit_textView, tv_school_state_edit_textView, tv_school_country_edit_textView;
    private EditText et_school_name_edit_textView, et_city_name_edit_textView_1, et_state_name_edit_textView_1, et_country_name_edit_textView;
    /**
     * Set to true in onResume.
     */
    private boolean isResumed;
    /**
     * Facebook connect row, hidden again on every onResume.
     */
    private LinearLayout fb_connect;
    private ImageView fb_connect_image;
    /**
     * Set when the Facebook image is tapped while the device reports a network connection.
     */
    protected boolean fbButtonClicked;
    /**
     * API level captured once. It chooses between setBackgroundDrawable, for levels below 16, and
     * setBackground, which exists from level 16 (JELLY_BEAN).
     */
    private int sdk = android.os.Build.VERSION.SDK_INT;

    /**
     * Builder returned by ProfileUtils.showClassChangeDialog. onActivityResult forwards successful
     * results to it when it has been created.
     */
    private ProfileDialogBuilder profileDialogBuilder;
    private EditText tv_username_edit_textView;
    private EditText tv_alt_id_edit_textView;
    private EditText et_school_name_editView;

    /**
     * Value of the "parentIntent" extra; it stays null when the launching intent did not supply
     * it.
     */
    private String intentName = null;

    private EditText et_country_textView;
    private EditText et_school_name_textView;

    /**
     * Static, so the value outlives this instance and is visible to other classes. onPause sets it
     * to whether all three parent details are filled in the cached profile.
     */
    public static boolean PARENT_DETAIL_CARD_REMOVE = false;
    /**
     * Date picker fragment most recently shown, under the tag "start_date_picker".
     */
    private DialogFragment df;
    private EditText et_school_settings_textView;
    private TextView tv_username_add_icon;
    private EditText et_user_state_name_textView;

    /**
     * Request code for EditMobileNumber. onActivityResult uses it to pick the mobile-number
     * branch, which restarts the app on success.
     */
    final int EDIT_MOBILE_NUMBER_REQUEST_CODE = 2585;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and before the layout is inflated, so whatever it changes
        // on the window is in place before any content exists.
        ProfileUtils.removeActivityTitle(this);
        super.onCreate(savedInstanceState);
        // The layout must be set before initialiseUi, because every view lookup that follows
        // depends on it.
        onSetContentView(R.layout.s_profile_edit);

        // Order matters: initialiseUi finds the views and fills them before the listener setters
        // dereference those views. onResume repeats initialiseUi and setListeners, so on first
        // launch the views are filled twice.
        initialiseUi();
        setListeners();
        setOnActionEditListeners();
        setColorTheme();
        setupToolbar();
        // getStringExtra yields null when the extra is absent. The try block only guards against
        // unexpected failures while reading the intent.
        try {
            Intent intent = getIntent();
            intentName = intent.getStringExtra("parentIntent");
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen name "Profile_Edit" to WebEngage on every start, including returns
        // from other screens.
        WebEngage.get().analytics().screenNavigated("Profile_Edit");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When leaving the screen, checks whether the cached profile now has a father name, parent
        // email and parent mobile, all non-null and non-empty. If all three are present, a local
        // broadcast is sent and the static flag is set to true. If any is missing, the flag
        // becomes false. If there is no cached profile at all, the flag keeps its previous value.
        NewProfileData newProfileData  = QuavodorApplication.getInstance().getNewProfileData();
        if(newProfileData != null){
            if(newProfileData.getFatherName() != null &&  newProfileData.getParentEmailId() != null && newProfileData.getParentMobileNumber() != null
                    && !newProfileData.getFatherName().isEmpty()  && !newProfileData.getParentEmailId().isEmpty()  && !newProfileData.getParentMobileNumber().isEmpty() ) {
                sendBroadcastForCard("parent_card_removed");
                PARENT_DETAIL_CARD_REMOVE = true;
            } else
                PARENT_DETAIL_CARD_REMOVE = false;
        }
    }

    @Override
    protected void setupToolbar() {
        // Uses the layout's toolbar as the action bar with zero content insets, shows the Up arrow
        // and sets the fixed title "Edit Profile".
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Edit Profile");

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow simply finishes this activity, returning to whichever activity is below
            // it in the task.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends an in-process LocalBroadcastManager intent with action "profile_update_tag" and extra
     * "message" set to "parent_details". Only receivers registered for that action in this app
     * process receive it.
     */
    private void sendBroadcastForCard(String key){
        Intent intent=new Intent();
        intent.setAction("profile_update_tag");
        intent.putExtra("message","parent_details");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onThemeColorChange() {
        setColorTheme();
    }
    private int themeColor;

    private void setColorTheme(){
        // Color.parseColor throws IllegalArgumentException if the stored preference is not a
        // colour string it understands, such as "#RRGGBB".
        themeColor = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(this));
    }
    /**
     * Installs a Done/Enter commit handler on nine fields: board, class, username, first name,
     * last name, email, alternate email, phone and gender. onClickEditIcon can later replace a
     * field's handler, because setOnEditorActionListener keeps only the most recent listener.
     */
    private void setOnActionEditListeners(){
        et_board_edit_textView.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                // Fires on the IME Done action, or on a hardware Enter key when a KeyEvent is
                // supplied. Returning false below lets the framework also apply its default
                // handling of the action.
                if (((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_DONE
                        ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                {
                    // The field is disabled before validation, so it becomes read-only at once. In
                    // this board handler the blank branch does not re-enable it;
                    // setEditTextVisible re-enables it when the label or icon is tapped again.
                    et_board_edit_textView.setEnabled(false);
                    String enteredValue = v.getText().toString();

                    // Rejects both the empty string and whitespace-only text such as "   ",
                    // because the trimmed length is then zero.
                    if(enteredValue.equals("") || enteredValue.trim().length() == 0 )
                    {
                        ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above field before updating your information..");
                    } else
                    {
                        // Sends the untrimmed text under the given profile key with the tag
                        // "USER_UPDATE_PROFILE_TAG". The UserManager reports back to this
                        // activity's onAPIResponse.
                        new UserManager(new UserParser("data[profile][curriculum_name]",enteredValue),
                                EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][curriculum_name]",enteredValue);
                        // Removing the background makes the committed field look like plain text
                        // again, matching the read-only look that checkClickEditVisiblity gives
                        // it.
                        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                            et_board_edit_textView.setBackgroundDrawable(null);
                        else
                            et_board_edit_textView.setBackground((null));
                    }
                }
                return false;
            }
        });

        // Same commit flow as the board handler, sending the key for the grade name.
        et_class_edit_textView.setOnEditorActionListener(new OnEditorActionListener () {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                if (((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                {
                    et_class_edit_textView.setEnabled(false);
                    String enteredValue = v.getText().toString();
                    if(enteredValue.equals("") || enteredValue.trim().length() == 0 )
                    {
                        ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above field before updating your information..");
                    } else
                    {
                        new UserManager(new UserParser("data[profile][grade_name]",enteredValue),
                                EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][grade_name]",enteredValue);

                        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                            et_class_edit_textView.setBackgroundDrawable(null);
                        else
                            et_class_edit_textView.setBackground((null));
                    }
                }
                return false;
            }
        });

        // Username handler from the initial setup. It applies only the blank check; the length and
        // space rules live in the variant that onClickEditIcon installs when the field itself is
        // tapped.
        mUsernameEt.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                if (((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_DONE
                        ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                {
                    mUsernameEt.setEnabled(false);
                    String enteredValue = v.getText().toString();
                    if(enteredValue.equals("") || enteredValue.trim().length() == 0 )
                    {
                        ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above " +
                                "field before updating your information..");
                        
                        // On blank input the field is re-enabled and given focus, so the user can
                        // retype straight away without tapping the label again.
                        mUsernameEt.setEnabled(true);
                        mUsernameEt.requestFocus();
                        mUsernameEt.setFocusable(true);
                        mUsernameEt.setFocusableInTouchMode(true);
                        
                    } else
                    {
                        new UserManager(new UserParser("data[profile][username]", enteredValue),
                                EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][username]",enteredValue);

                        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                            mUsernameEt.setBackgroundDrawable(null);
                        else
                            mUsernameEt.setBackground((null));
                    }
                }
                return false;
            }
        });

        // First-name commit. On success the pencil icon is shown, so the row can be reopened
        // later.
        et_first_name_edit_textView.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                if (((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_DONE
                        ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                {
                    et_first_name_edit_textView.setEnabled(false);
                    String enteredValue = v.getText().toString();
                    if(enteredValue.equals("") || enteredValue.trim().length() == 0 )
                    {
                        ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above " +
                                "field before updating your information..");
                        et_first_name_edit_textView.setEnabled(true);
                        et_first_name_edit_textView.requestFocus();
                        et_first_name_edit_textView.setFocusable(true);
                        et_first_name_edit_textView.setFocusableInTouchMode(true);
                        
                    } else
                    {
                        // Shows the icon before sending, so the row is reachable for further edits
                        // even if the request later fails.
                        Iv_name_edit_icon_imageView.setVisibility(View.VISIBLE);
                        new UserManager(new UserParser("data[profile][first_name]", enteredValue),
                                EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][first_name]",enteredValue);

                        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                            et_first_name_edit_textView.setBackgroundDrawable(null);
                        else
                            et_first_name_edit_textView.setBackground((null));
                    }
                }
                return false;
            }
        });


        // Last-name commit, following the same blank check, re-enable and icon steps as the first
        // name.
        et_last_name_edit_textView.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                if (((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_DONE
                        ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                {
                    et_last_name_edit_textView.setEnabled(false);
                    String enteredValue = v.getText().toString();
                    if(enteredValue.equals("") || enteredValue.trim().length() == 0 )
                    {
                        ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above " +
                                "field before updating your information..");
                        
                        et_last_name_edit_textView.setEnabled(true);
                        et_last_name_edit_textView.requestFocus();
                        et_last_name_edit_textView.setFocusable(true);
                        et_last_name_edit_textView.setFocusableInTouchMode(true);


                    } else
                    {
                        Iv_last_name_edit_icon_imageView.setVisibility(View.VISIBLE);
                        new UserManager(new UserParser("data[profile][last_name]", enteredValue),
                                EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][last_name]",enteredValue);

                        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                            et_last_name_edit_textView.setBackgroundDrawable(null);
                        else
                            et_last_name_edit_textView.setBackground((null));
                    }
                }
                return false;
            }
        });

        // Email commit. Unlike the other handlers, it trims the text before both checking it and
        // sending it.
        et_email_id__edit_textView.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                if (((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_DONE
                        ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                {
                    et_email_id__edit_textView.setEnabled(false);
                    String enteredValue = v.getText().toString().trim();
                    if(enteredValue.equals("") || enteredValue.trim().length() == 0 )
                    {
                        ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above " +
                                "field before updating your information..");
                        
                        et_email_id__edit_textView.setEnabled(true);
                        et_email_id__edit_textView.requestFocus();
                        et_email_id__edit_textView.setFocusable(true);
                        et_email_id__edit_textView.setFocusableInTouchMode(true);

                    } else
                    {
                        Iv_email_id__edit_icon_imageView.setVisibility(View.VISIBLE);
                        new UserManager(new UserParser("data[profile][email]", enteredValue),
                                EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][email]",enteredValue);

                        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                            et_email_id__edit_textView.setBackgroundDrawable(null);
                        else
                            et_email_id__edit_textView.setBackground((null));
                    }
                }
                return false;
            }
        });
        
        // Alternate email commit, sent under the key "data[profile][alternate_email]".
        mAlternateIdEt.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                if (((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_DONE
                        ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                {
                    mAlternateIdEt.setEnabled(false);
                    String enteredValue = v.getText().toString();
                    if(enteredValue.equals("") || enteredValue.trim().length() == 0 )
                    {
                        ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above " +
                                "field before updating your information..");
                        mAlternateIdEt.setEnabled(true);
                        mAlternateIdEt.requestFocus();
                        mAlternateIdEt.setFocusable(true);
                        mAlternateIdEt.setFocusableInTouchMode(true);
                    } else
                    {
                        Iv_alt_id_edit_icon_imageView.setVisibility(View.VISIBLE);
                        new UserManager(new UserParser("data[profile][alternate_email]", enteredValue),
                                EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][alternate_email]",enteredValue);

                        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                            mAlternateIdEt.setBackgroundDrawable(null);
                        else
                            mAlternateIdEt.setBackground((null));
                    }
                }
                return false;
            }
        });

        // Typed phone commit, which sends the text directly under the mobile key. The edit icon
        // follows a separate path through EditMobileNumber.
        et_phoneno_id__edit_textView.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                if (((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_DONE
                        ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                {
                    et_phoneno_id__edit_textView.setEnabled(false);
                    String enteredValue = v.getText().toString();
                    if(enteredValue.equals("") || enteredValue.trim().length() == 0 )
                    {
                        ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above " +
                                "field before updating your information..");
                        et_phoneno_id__edit_textView.setEnabled(true);
                        et_phoneno_id__edit_textView.requestFocus();
                        et_phoneno_id__edit_textView.setFocusable(true);
                        et_phoneno_id__edit_textView.setFocusableInTouchMode(true);
                    } else
                    {
                        Iv_phoneno_id_edit_icon_imageView.setVisibility(View.VISIBLE);
                        new UserManager(new UserParser("data[profile][mobile]", enteredValue),
                                EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][mobile]",enteredValue);
                        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                            et_phoneno_id__edit_textView.setBackgroundDrawable(null);
                        else
                            et_phoneno_id__edit_textView.setBackground((null));
                    }
                }
                return false;
            }
        });

        // Gender commit, used when the gender field is typed in rather than chosen from the
        // dialog.
        mGenderEt.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                if (((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_DONE
                        ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                {
                    mGenderEt.setEnabled(false);
                    String enteredValue = v.getText().toString();
                    if(enteredValue.equals("") || enteredValue.trim().length() == 0 )
                    {
                        ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above " +
                                "field before updating your information..");
                        mGenderEt.setEnabled(true);
                        mGenderEt.requestFocus();
                        mGenderEt.setFocusable(true);
                        mGenderEt.setFocusableInTouchMode(true);
                    } else
                    {
                        Iv_gender_edit_icon_imageView.setVisibility(View.VISIBLE);
                        // The display labels map to the codes the profile stores: Boy to M, Girl
                        // to F. Any other text is sent unchanged. readCachedProfile and setGender
                        // apply the reverse mapping.
                        if(enteredValue.equals("Boy"))
                            enteredValue="M";
                        else if(enteredValue.equals("Girl"))
                            enteredValue="F";
                        // After the mapping above, typing "Boy" sends "M", while typing "boy" is
                        // sent as "boy" because the comparison is case-sensitive.
                        new UserManager(new UserParser("data[profile][gender]", enteredValue),
                                EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][gender]",enteredValue);
                        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                            mGenderEt.setBackgroundDrawable(null);
                        else
                            mGenderEt.setBackground((null));
                    }
                }
                return false;
            }
        });


    }

    /**
     * Runs when the activity comes back to the foreground, for example after
     * UpdateUserAddressActivity finishes, so the address rows show the updated cached values.
     * onStart and onResume run after it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        updateAddressUi();
    }

    @Override
    public void sendInternalPageView() {
        // Records a page view named "settings" through the base class's internal tracking.
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("settings"));
    }

    /**
     * Re-reads the cache and rebuilds every row on each resume, so text that was typed but not
     * committed is replaced by the cached value. setLayoutData runs a second time after
     * initialiseUi, which lets the "Others" school-state override applied inside initialiseUi take
     * effect on screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        initialiseUi();
        setListeners();
        setLayoutData();
        fb_connect.setVisibility(View.GONE);

    }


    /**
     * The order is required: the cache must be read and the views found before setLayoutData can
     * fill them.
     */
    private void initialiseUi() {
        readCachedProfile();
        getLayoutElementsViewById();
        setLayoutData();
        // This runs after setLayoutData inside this method, so the new value only reaches the
        // screen on the next setLayoutData call. For example, with school country "Nepal" the
        // first pass shows the cached state, and onResume's second pass shows "Others".
        if(SchoolCountry!=null && !SchoolCountry.equalsIgnoreCase("India"))  //if other than India. set the state as Others
            SchoolState = "Others" ;

        LinearLayout state_edit_ll1 = (LinearLayout) findViewById(R.id.state_edit_ll1);
        LinearLayout state_name_label_ll = (LinearLayout) findViewById(R.id.state_name_label_ll);
        // Hides both the state label row and the state field row when the profile country is
        // anything other than "India", compared case-insensitively. When there is no profile or no
        // country, both rows keep their current visibility.
        if (   QuavodorApplication.getInstance() !=null && QuavodorApplication.getInstance().getNewProfileData()!=null
                && QuavodorApplication.getInstance().getNewProfileData().getCountryName()!=null) {
            if (!QuavodorApplication.getInstance().getNewProfileData().getCountryName().equalsIgnoreCase("India") ) {
                state_edit_ll1.setVisibility(View.GONE);
                state_name_label_ll.setVisibility(View.GONE);
            }
            else {
                state_edit_ll1.setVisibility(View.VISIBLE);
                state_name_label_ll.setVisibility(View.VISIBLE);
            }
        }

    }

    
    /**
     * Copies the cached profile into this activity's string fields. A null profile causes a
     * NullPointerException inside each try block; it is printed and skipped, so every field keeps
     * its previous value rather than being cleared.
     */
    private void readCachedProfile() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        try {
            Board = newProfileData.getBoardName();
            Grade = newProfileData.getGradeName();
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            Email = newProfileData.getEmail();
            UserName= newProfileData.getUsername();
            FirstName = newProfileData.getFirstName();
            String getLastName = newProfileData.getLastName();
            // The literal string "null" and a real null are both treated as "no last name".
            if (getLastName != null && !getLastName.equals("null"))
            {
                // When the cached last name is null or "null", LastName is left untouched, so a
                // value read earlier can remain.
                LastName = newProfileData.getLastName();

            }
            AlternateEmail = newProfileData.getAlternateEmail();
            {

                // Builds the displayed contact number as ISD code, a space, then the national
                // number. For example, "+91" with mobile "09812345678" gives "+91 9812345678". An
                // empty ISD code yields " 9812345678", and a null mobile yields "+91 ". Both are
                // non-empty, so the row still shows.
                String isdCode = newProfileData.getIsdCode();
            
                ContactNumber =  (TextUtils.isEmpty(isdCode)? "" : isdCode) + " " + getTrimmedMobileNumber(newProfileData.getMobileNumber());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            UserAddress = newProfileData.getAddress();
            UserCity = newProfileData.getCityName();
            UserState = newProfileData.getStateName();
            UserCountry = newProfileData.getCountryName();
        }catch(Exception e){
            e.printStackTrace();
        }

        MLog.d("kp1" , "UserAddress	" + UserAddress + "	Countryvalue	"+UserCountry+ "	Statevalue" +UserState + "	Cityvalue	"+UserCity );

        try {
            // A stored date of birth of 0 means no date, and the previous DOB and picker fields
            // are kept. Otherwise the milliseconds are read in the device's default time zone.
            long dobInMiliseconds = newProfileData.getDateOfBirth();

            if (dobInMiliseconds != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dobInMiliseconds);
                // Builds an unpadded year-month-day string; for example, 7 March 2005 becomes
                // "2005-3-7". parseDateToddMMyyyy and updateDOBDisplay rely on this same shape.
                DOB = String.valueOf(calendar.get(Calendar.YEAR)) + "-"
                        + String.valueOf(calendar.get(Calendar.MONTH)+1) + "-"
                        + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                // Splitting the string just built gives three numeric parts, so the picker opens
                // on the stored date instead of today.
                String[] splitedDob = DOB.split("-");
                startYear = Integer.parseInt(splitedDob[0]);
                startMonth = Integer.parseInt(splitedDob[1]);
                startDay = Integer.parseInt(splitedDob[2]);
            }
        }catch (NumberFormatException nex){
            nex.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            // Maps the stored codes "M" and "F" to the labels "Boy" and "Girl". Any other code, or
            // null, leaves Gender unchanged.
            String genderCode = newProfileData.getGender();
            if (genderCode!=null  && genderCode.equals("M"))
            {
                Gender ="Boy";
            }
            else if (genderCode!=null  &&  genderCode.equals("F"))
            {
                Gender ="Girl";
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
                FatherName = newProfileData.getFatherName();
        }catch(Exception e){
            e.printStackTrace();
        }

        try {

            // Parent email and phone are copied only when non-null, so a missing cached value does
            // not clear one read earlier.
            if(newProfileData.getParentEmailId()!=null){
                FatherEmailId = newProfileData.getParentEmailId();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            if(newProfileData.getParentMobileNumber()!=null){
                FatherPhNo = newProfileData.getParentMobileNumber();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            // Copies the four school fields. initialiseUi may later replace SchoolState with
            // "Others" for countries other than India.
            SchoolName=newProfileData.getSchoolName();
            SchoolCity=newProfileData.getSchoolCityName();
            SchoolState=newProfileData.getSchoolStateName();
            SchoolCountry=newProfileData.getSchoolCountryName();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the number with default region "IN", so a number without a leading + is read as
     * Indian. It returns only the national significant digits, without the country code. For
     * example, "+919812345678" and "09812345678" both give "9812345678". A null input or a parse
     * failure gives "".
     */
    private String getTrimmedMobileNumber(String mobilenUm){
        String trimmedNumber = "";
        if(mobilenUm != null){
            try {
                PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber pn = pnu.parse(mobilenUm, "IN");
                trimmedNumber = "" + pn.getNationalNumber();
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        return trimmedNumber;
    }

    /**
     * Re-finds the address views and reloads the four address values straight from the cached
     * profile. It is used after returning from the address screen.
     */
    private void updateAddressUi() {
        tv_address_text = (TextView) findViewById(R.id.address_text);
        tv_cityname_text = (TextView) findViewById(R.id.cityname_text);
        tv_statename_text = (TextView) findViewById(R.id.statename_text);
        tv_countryname_text = (TextView) findViewById(R.id.countryname_text);

        et_address_username_edit_textView = (EditText) findViewById(R.id.address_username_edit_textView);
        et_city_name_edit_textView = (EditText) findViewById(R.id.city_name_edit_textView);
        et_state_name_edit_textView = (EditText) findViewById(R.id.state_name_edit_textView) ;
        et_country_edit_textView = (EditText) findViewById(R.id.country_edit_textView);

        Iv_address_username_edit_icon_imageView = (ImageView) findViewById(R.id.address_username_edit_icon_imageView) ;
        Iv_city_name_edit_icon_imageView = (ImageView) findViewById(R.id.city_name_edit_icon_imageView);
        Iv_state_name__edit_icon_imageView1 = (ImageView) findViewById(R.id.state_name__edit_icon_imageView1);
        Iv_country_name__edit_icon_imageView1 = (ImageView) findViewById(R.id.country_name__edit_icon_imageView1);

        try {
            UserAddress = QuavodorApplication.getInstance().getNewProfileData().getAddress();
            UserCity = QuavodorApplication.getInstance().getNewProfileData().getCityName();
            UserState = QuavodorApplication.getInstance().getNewProfileData().getStateName();
            UserCountry = QuavodorApplication.getInstance().getNewProfileData().getCountryName();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Address rows go through checkClickEditVisiblity, which shows the value but never reveals
        // the address edit icons.
        checkClickEditVisiblity(tv_address_text, et_address_username_edit_textView, UserAddress, Iv_address_username_edit_icon_imageView);
        checkClickEditVisiblity(tv_cityname_text, et_city_name_edit_textView, UserCity, Iv_city_name_edit_icon_imageView);

        if (UserCountry!=null && !UserCountry.equalsIgnoreCase("India"))  //if other than India. set the state as Others
            UserState = "Others" ;

        checkClickEditVisiblity(tv_statename_text, et_state_name_edit_textView, UserState, Iv_state_name__edit_icon_imageView1);
        checkClickEditVisiblity(tv_countryname_text, et_country_edit_textView, UserCountry, Iv_country_name__edit_icon_imageView1);
    }


    /**
     * Pushes every cached value into its row. Board, grade, username and the school rows use
     * checkEditVisiblity, which has no icon and also treats the text "null" as empty; the
     * remaining rows use checkClickEditVisiblity, which can reveal the row's pencil icon.
     */
    private void setLayoutData() {
        checkEditVisiblity(tv_board_grade_textView,et_board_edit_textView,Board);
        checkEditVisiblity(tv_class_text,et_class_edit_textView, Grade);
        checkClickEditVisiblity(tv_name_text, et_first_name_edit_textView, FirstName, Iv_name_edit_icon_imageView);
        checkClickEditVisiblity(tv_last_name_text, et_last_name_edit_textView, LastName, Iv_last_name_edit_icon_imageView);
        checkEditVisiblity(tv_username_add, mUsernameEt, UserName);
        checkClickEditVisiblity(tv_alt_id_add_ID_email,  mAlternateIdEt, AlternateEmail, Iv_alt_id_edit_icon_imageView);
        checkClickEditVisiblity(tv_phone_textView, et_phoneno_id__edit_textView, ContactNumber , Iv_phoneno_id_edit_icon_imageView);
        checkClickEditVisiblity(tv_email_textView,et_email_id__edit_textView, Email, Iv_email_id__edit_icon_imageView);
        checkClickEditVisiblity(tv_dob_text,et_dob_edit_textView,DOB, Iv_dob_edit_icon_imageView );
        checkClickEditVisiblity(tv_gender_text,mGenderEt,Gender, Iv_gender_edit_icon_imageView);
        checkClickEditVisiblity(tv_address_text,et_address_username_edit_textView,UserAddress, Iv_address_username_edit_icon_imageView);
        checkClickEditVisiblity(tv_cityname_text,et_city_name_edit_textView,UserCity, Iv_city_name_edit_icon_imageView);
        checkClickEditVisiblity(tv_statename_text ,et_state_name_edit_textView,UserState, Iv_state_name__edit_icon_imageView1);
        checkClickEditVisiblity(tv_countryname_text ,et_country_edit_textView,UserCountry, Iv_country_name__edit_icon_imageView1);



        // With no school name, the school rows are left exactly as they were, even if city, state
        // or country have values.
        if(SchoolName!=null)
        {
            // Names longer than 30 characters keep their first 29 characters plus "...", 32
            // characters in all. The truncated value is written back to SchoolName, and repeating
            // the step gives the same string, so the double call on resume is stable.
            if(SchoolName.length()>30) {
                SchoolName=SchoolName.substring(0,29)+"...";
            }
            checkEditVisiblity(tv_school_name_edit_textView,et_school_name_editView, SchoolName);
            checkEditVisiblity(tv_school_city_edit_textView,et_city_name_edit_textView_1, SchoolCity);
            checkEditVisiblity(tv_school_state_edit_textView,et_state_name_edit_textView_1, SchoolState);
            checkEditVisiblity(tv_school_country_edit_textView,et_country_name_edit_textView, SchoolCountry);
        }
    }

    /**
     * findViewById returns null for an id that is not in the inflated layout. Every field set here
     * therefore depends on the content view having been set first.
     */
    private void getLayoutElementsViewById() {

        fb_connect=(LinearLayout)findViewById(R.id.facebook_connect_settings_ll);
        fb_connect_image=(ImageView)findViewById(R.id.facebook_connect_imageView);
        et_board_edit_textView = (EditText) findViewById(R.id.board_edit_textView);
        et_class_edit_textView = (EditText) findViewById(R.id.class_edit_textView);
        et_first_name_edit_textView= (EditText) findViewById(R.id.name_edit_textView);
        et_last_name_edit_textView = (EditText) findViewById(R.id.last_name_edit_textView);
        et_email_id__edit_textView = (EditText) findViewById(R.id.email_id__edit_textView);
        mUsernameEt = (EditText) findViewById(R.id.username_edit_textView);
        mAlternateIdEt = (EditText) findViewById(R.id.alt_id_edit_textView);
        et_phoneno_id__edit_textView = (EditText) findViewById(R.id.phoneno_id__edit_textView);
        mGenderEt = (EditText) findViewById(R.id.gender_edit_textView);


        et_dob_edit_textView = (EditText) findViewById(R.id.dob_edit_textView);
        et_address_username_edit_textView = (EditText) findViewById(R.id.address_username_edit_textView);
        et_city_name_edit_textView = (EditText) findViewById(R.id.city_name_edit_textView);
        et_state_name_edit_textView = (EditText) findViewById(R.id.state_name_edit_textView);
        et_country_edit_textView = (EditText) findViewById(R.id.country_edit_textView);

        et_school_name_editView=(EditText) findViewById(R.id.school_name_editView);
        et_city_name_edit_textView_1 = (EditText) findViewById(R.id.city_name_edit_textView_1);
        et_state_name_edit_textView_1 = (EditText) findViewById(R.id.state_name_edit_textView_1);
        et_country_name_edit_textView = (EditText) findViewById(R.id.country_name_edit_textView);

        tv_board_grade_textView = (TextView) findViewById(R.id.board_grade_textView);
        tv_class_text = (TextView) findViewById(R.id.class_text);
        tv_username_add = (TextView) findViewById(R.id.username_add);
        tv_name_text = (TextView) findViewById(R.id.name_text);
        tv_last_name_text = (TextView) findViewById(R.id.last_name_text);
        tv_email_textView = (TextView) findViewById(R.id.email_textView);
        tv_alt_id_add_ID_email = (TextView) findViewById(R.id.alt_id_add_ID_email);
        tv_phone_textView = (TextView) findViewById(R.id.phone_textView);
        tv_gender_text = (TextView) findViewById(R.id.gender_text);
        tv_dob_text = (TextView) findViewById(R.id.dob_text);
        tv_address_text = (TextView) findViewById(R.id.address_text);
        tv_cityname_text = (TextView) findViewById(R.id.cityname_text);
        tv_statename_text = (TextView) findViewById(R.id.statename_text);
        tv_countryname_text = (TextView) findViewById(R.id.countryname_text);


        tv_school_name_edit_textView = (TextView) findViewById(R.id.school_name_edit_textView);
        tv_school_city_edit_textView = (TextView) findViewById(R.id.school_city_edit_textView);
        tv_school_state_edit_textView = (TextView) findViewById(R.id.school_state_edit_textView);
        tv_school_country_edit_textView = (TextView) findViewById(R.id.school_country_edit_textView);

        Iv_name_edit_icon_imageView = (ImageView) findViewById(R.id.name_edit_icon_imageView);
        Iv_last_name_edit_icon_imageView= (ImageView) findViewById(R.id.last_name_edit_icon_imageView);
        Iv_email_id__edit_icon_imageView = (ImageView) findViewById(R.id.email_id__edit_icon_imageView);
        Iv_alt_id_edit_icon_imageView = (ImageView) findViewById(R.id.alt_id_edit_icon_imageView);
        Iv_phoneno_id_edit_icon_imageView= (ImageView) findViewById(R.id.phoneno_id_edit_icon_imageView);
        Iv_gender_edit_icon_imageView= (ImageView) findViewById(R.id.gender_edit_icon_imageView);
        Iv_dob_edit_icon_imageView = (ImageView) findViewById(R.id.dob_edit_icon_imageView);

        Iv_address_username_edit_icon_imageView = (ImageView) findViewById(R.id.address_username_edit_icon_imageView) ;
        Iv_city_name_edit_icon_imageView = (ImageView) findViewById(R.id.city_name_edit_icon_imageView);
        Iv_state_name__edit_icon_imageView1 = (ImageView) findViewById(R.id.state_name__edit_icon_imageView1);
        Iv_country_name__edit_icon_imageView1 = (ImageView) findViewById(R.id.country_name__edit_icon_imageView1);

    }

    /**
     * Swaps a placeholder label for its EditText, opens the keyboard, re-enables and focuses the
     * field, and puts the cursor after the existing text. Every commit handler disables its field,
     * so this is how a field becomes editable again.
     */
    private void setEditTextVisible(TextView textView,EditText editText){
        textView.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        CommonUtils.showKeyBoard(editText, this);

        editText.setEnabled(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    /**
     * Fills the phone field from the cache, defaulting the ISD code to "+91" when none is stored.
     * It shows the ISD code, two spaces and the national number only when that number is non-empty
     * and digits only; otherwise it shows "Add Mobile".
     */
    private void initMobileNumber() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        String isd = newProfileData.getIsdCode();
        if(isd == null)
            isd = "+91";
        String mobileNumber = newProfileData.getMobileNumber();
        String trimmedNumber = null;
        if(mobileNumber != null){
            try {
                PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber pn = pnu.parse(mobileNumber, "IN");
                trimmedNumber = "" + pn.getNationalNumber();
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        if(!TextUtils.isEmpty(trimmedNumber) && TextUtils.isDigitsOnly(trimmedNumber))
            et_phoneno_id__edit_textView.setText(isd+"  "+trimmedNumber);
        else  et_phoneno_id__edit_textView.setText("Add Mobile");
        }else{  et_phoneno_id__edit_textView.setText("Add Mobile");}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String selectedBoardName = null;
        // A successful mobile-number change clears the OTP-sent flag and reopens SplashActivity as
        // a fresh task. The early return skips the board fallback and the dialog-builder
        // forwarding below.
        if (requestCode == EDIT_MOBILE_NUMBER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                SharedPrefUtils.otpSentOnce(false);
                openActivityClearTask(SplashActivity.class, null);
            }
            return;
        } else if(requestCode == 1){
            try{
                Bundle bundle = data.getExtras();
                String string = bundle.getString("askanswer_chapter_intent");
                et_class_edit_textView.setText(string);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        else {
            // Every other request code lands here and resets the board field, using the extra when
            // present and otherwise the cached board name. A cancelled result with null data
            // therefore shows the cached board.
            try{
                Bundle bundle = data.getExtras();
                selectedBoardName = bundle.getString("SelectedBoardName");
            }catch (Exception e){
                e.printStackTrace();
            }

            if (selectedBoardName == null) {
                NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                selectedBoardName = profileData.getBoardName();
            }
            et_board_edit_textView.setText(selectedBoardName);
        }
        // Only results with RESULT_OK from non-mobile requests reach the class-change dialog
        // builder, and only when one was created by tapping the class icon.
        if (resultCode == Activity.RESULT_OK) {
            if(profileDialogBuilder!=null)
                profileDialogBuilder.getData(data,requestCode);
        }
    }


    /**
     * Dispatches on the id of the tapped view. Label, icon and row ids open the matching field
     * through setEditTextVisible. Field ids replace that field's commit listener with a variant.
     * Class, gender, date of birth, mobile, address and school ids open a dialog or another
     * activity.
     */
    public void onClickEditIcon(View view) {

        switch(view.getId()) {

            case R.id.board_edit_icon_imageView:
                setEditTextVisible(tv_board_grade_textView,et_board_edit_textView);
                break;

            case R.id.board_grade_textView:
                setEditTextVisible(tv_board_grade_textView,et_board_edit_textView);
                break;

            // Tapping the board field itself replaces the listener from setOnActionEditListeners.
            // This variant rejects only an exactly empty string and writes the trimmed text back
            // into the field before sending.
            case R.id.board_edit_textView:
                et_board_edit_textView.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (((actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_DONE
                                ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                        {
                            et_board_edit_textView.setEnabled(false);
                            String enteredValue = v.getText().toString();

                            if(enteredValue.equals(""))
                            {
                                ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above field before updating your information..");
                            } else
                            {
                                v.setText(enteredValue.trim());
                                new UserManager(new UserParser("data[profile][curriculum_name]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][curriculum_name]",enteredValue);
                                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                                    et_board_edit_textView.setBackgroundDrawable(null);
                                else
                                    et_board_edit_textView.setBackground((null));
                            }
                        }
                        return false;
                    }
                });
                break;

            case R.id.class_edit_icon_imageView:
                // Keeps the returned builder so that onActivityResult can hand it the class chosen
                // in the follow-up screen, then records a "change_class" page view.
                profileDialogBuilder = ProfileUtils.showClassChangeDialog(this);
                trackChangeClassEvent();
                break;

            case R.id.class_edit_icon_imageView_parent_ll:
                profileDialogBuilder = ProfileUtils.showClassChangeDialog(this);
                trackChangeClassEvent();
                break;

            case R.id.class_edit_icon_imageview_inner:
                setEditTextVisible(tv_class_text,et_class_edit_textView);
                break;

            // Class field variant. It follows the same steps as the board variant and sends the
            // key "data[profile][grade_name]".
            case R.id.class_edit_textView:
                et_class_edit_textView.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (((actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_DONE ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                        {
                            et_class_edit_textView.setEnabled(false);
                            String enteredValue = v.getText().toString();
                            if(enteredValue.equals(""))
                            {
                                ProfileUtils.showToast(EditProfileActivity.this,
                                        "Please fill some text in above field before updating your information..");
                            } else
                            {
                                v.setText(enteredValue.trim());
                                new UserManager(new UserParser("data[profile][grade_name]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][grade_name]",enteredValue);
                                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                                    et_class_edit_textView.setBackgroundDrawable(null);
                                else
                                    et_class_edit_textView.setBackground((null));
                            }
                        }
                        return false;
                    }
                });
                break;

            case R.id.class_text:
                setEditTextVisible(tv_class_text,et_class_edit_textView);
                break;

            case R.id.username_add:
                setEditTextVisible(tv_username_add, mUsernameEt);
                break;

            // Username variant. It installs stricter rules than the initial handler when the field
            // is tapped.
            case R.id.username_edit_textView:
                mUsernameEt.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (((actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_DONE
                                ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                        {
                            String enteredValue = v.getText().toString();
                            // Usernames need at least five characters and no spaces. For example,
                            // "abcd" and "ab cde" are both rejected. The early return happens
                            // before the field is disabled, so the user can correct the text in
                            // place.
                            if(enteredValue.length() < 5
                                    || enteredValue.contains(" ")){
                                ProfileUtils.showToast(EditProfileActivity.this, "Username should have" +
                                        " minimum 5 characters.. Please try again..");
                                return false;
                            }
                            mUsernameEt.setEnabled(false);

                            if(enteredValue.equals(""))
                            {
                                ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above field before updating your information..");
                                
                                mUsernameEt.setEnabled(true);
                                mUsernameEt.requestFocus();
                                mUsernameEt.setFocusable(true);
                                mUsernameEt.setFocusableInTouchMode(true);
                            } else
                            {
                                v.setText(enteredValue.trim());
                                new UserManager(new UserParser("data[profile][username]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][username]",enteredValue);
                                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                                    mUsernameEt.setBackgroundDrawable(null);
                                else
                                    mUsernameEt.setBackground((null));
                            }
                        }
                        return false;
                    }
                });
                break;

            case R.id.name_text:
                setEditTextVisible(tv_name_text,et_first_name_edit_textView);
                break;

            case R.id.name_edit_ll:
                setEditTextVisible(tv_name_text,et_first_name_edit_textView);
                break;

            case R.id.name_edit_icon_imageView:
                setEditTextVisible(tv_name_text,et_first_name_edit_textView);
                break;

            case R.id.name_edit_icon_imageView_parent_ll:
                setEditTextVisible(tv_name_text,et_first_name_edit_textView);
                break;

            case R.id.name_edit_textView_parent_ll:
                setEditTextVisible(tv_name_text,et_first_name_edit_textView);
                break;

            // First-name variant. It shows the icon, writes the trimmed text back and sends the
            // key "data[profile][first_name]".
            case R.id.name_edit_textView:

                et_first_name_edit_textView.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (((actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_DONE
                                ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                        {
                            et_first_name_edit_textView.setEnabled(false);
                            String enteredValue = v.getText().toString();
                            if(enteredValue.equals(""))
                            {
                                ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above field before updating your information..");
                                
                                et_first_name_edit_textView.setEnabled(true);
                                et_first_name_edit_textView.requestFocus();
                                et_first_name_edit_textView.setFocusable(true);
                                et_first_name_edit_textView.setFocusableInTouchMode(true);
                                
                            } else
                            {
                                 Iv_name_edit_icon_imageView.setVisibility(View.VISIBLE);

                                v.setText(enteredValue.trim());
                                new UserManager(new UserParser("data[profile][first_name]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][first_name]",enteredValue);
                                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                                    et_first_name_edit_textView.setBackgroundDrawable(null);
                                else
                                    et_first_name_edit_textView.setBackground((null));
                            }
                        }
                        return false;
                    }
                });
                break;

            case R.id.last_name_text:
                setEditTextVisible(tv_last_name_text,et_last_name_edit_textView);
                break;

            case R.id.last_name_edit_textView_parent_ll:
                setEditTextVisible(tv_last_name_text,et_last_name_edit_textView);
                break;

            case R.id.email_textView:
                setEditTextVisible(tv_email_textView,et_email_id__edit_textView);
                break;

            case R.id.email_id_edit_ll:
                setEditTextVisible(tv_email_textView,et_email_id__edit_textView);
                break;

            case R.id.email_id__edit_icon_imageView_parent_ll:
                setEditTextVisible(tv_email_textView,et_email_id__edit_textView);
                break;

            case R.id.email_id__edit_textView_parent_ll:
                setEditTextVisible(tv_email_textView,et_email_id__edit_textView);
                break;

            case R.id.last_name_edit_ll:
                setEditTextVisible(tv_last_name_text,et_last_name_edit_textView);
                break;

            case R.id.last_name_edit_icon_imageView_parent_ll:
                setEditTextVisible(tv_last_name_text,et_last_name_edit_textView);
                break;
            case R.id.last_name_edit_icon_imageView:
                setEditTextVisible(tv_last_name_text,et_last_name_edit_textView);
                 break;

            // Last-name variant, matching the first-name steps with the key
            // "data[profile][last_name]".
            case R.id.last_name_edit_textView:
                et_last_name_edit_textView.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (((actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_DONE ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                        {

                            et_last_name_edit_textView.setEnabled(false);
                            String enteredValue = v.getText().toString();
                            if(enteredValue.equals(""))
                            {
                                ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above field before updating your information..");
                                
                                et_last_name_edit_textView.setEnabled(true);
                                et_last_name_edit_textView.requestFocus();
                                et_last_name_edit_textView.setFocusable(true);
                                et_last_name_edit_textView.setFocusableInTouchMode(true);
                            } else
                            {
                                 Iv_last_name_edit_icon_imageView.setVisibility(View.VISIBLE);
                                v.setText(enteredValue.trim());

                                new UserManager(new UserParser("data[profile][last_name]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][last_name]",enteredValue);
                                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                                    et_last_name_edit_textView.setBackgroundDrawable(null);
                                else
                                    et_last_name_edit_textView.setBackground((null));
                            }
                        }
                        return false;
                    }
                });
                 break;


            case R.id.email_id__edit_icon_imageView:
                setEditTextVisible(tv_email_textView,et_email_id__edit_textView);
                break;


            // Email variant. Unlike the initial email handler, it checks the text before trimming.
            case R.id.email_id__edit_textView:
                et_email_id__edit_textView.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (((actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_DONE
                                ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                        {
                            et_email_id__edit_textView.setEnabled(false);
                            String enteredValue = v.getText().toString();
                            if(enteredValue.equals(""))
                            {
                                ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above " +
                                        "field before updating your information..");
                                
                                et_email_id__edit_textView.setEnabled(true);
                                et_email_id__edit_textView.requestFocus();
                                et_email_id__edit_textView.setFocusable(true);
                                et_email_id__edit_textView.setFocusableInTouchMode(true);
                            } else
                            {
                                v.setText(enteredValue.trim());
                                 Iv_email_id__edit_icon_imageView.setVisibility(View.VISIBLE);

                                new UserManager(new UserParser("data[profile][email]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][email]",enteredValue);
                                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                                    et_email_id__edit_textView.setBackgroundDrawable(null);
                                else
                                    et_email_id__edit_textView.setBackground((null));
                            }
                        }
                        return false;
                    }
                });         
                 break;

            case R.id.alt_id_ll:

                setEditTextVisible(tv_alt_id_add_ID_email,mAlternateIdEt);
                break;


            case R.id.alt_id_add_ID_email:
                setEditTextVisible(tv_alt_id_add_ID_email,mAlternateIdEt);
                break;

            case R.id.alt_id_edit_icon_imageView:
                setEditTextVisible(tv_alt_id_add_ID_email,mAlternateIdEt);
                break;


            case R.id.alt_id_edit_icon_imageView_parent_ll:
                setEditTextVisible(tv_alt_id_add_ID_email,mAlternateIdEt);
                break;

            case R.id.alt_id_edit_textView_parent_ll:
                setEditTextVisible(tv_alt_id_add_ID_email,mAlternateIdEt);
                 break;


            // Alternate email variant. It keeps the whitespace-only check from the initial
            // handler.
            case R.id.alt_id_edit_textView:
                mAlternateIdEt.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (((actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_DONE ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                        {
                            mAlternateIdEt.setEnabled(false);
                            String enteredValue = v.getText().toString();
                            if(enteredValue.equals("") || enteredValue.trim().length() == 0 )
                            {
                                ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above " +
                                        "field before updating your information..");
                                
                                mAlternateIdEt.setEnabled(true);
                                mAlternateIdEt.requestFocus();
                                mAlternateIdEt.setFocusable(true);
                                mAlternateIdEt.setFocusableInTouchMode(true);

                            } else
                            {
                                Iv_alt_id_edit_icon_imageView.setVisibility(View.VISIBLE);
                                v.setText(enteredValue.trim());
                                new UserManager(new UserParser("data[profile][alternate_email]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][alternate_email]",enteredValue);

                                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                                    mAlternateIdEt.setBackgroundDrawable(null);
                                else
                                    mAlternateIdEt.setBackground((null));
                            }
                        }
                        return false;
                    }
                });         
                break;

            case R.id.phone_textView:
                setEditTextVisible(tv_phone_textView,et_phoneno_id__edit_textView);
                break;

            case R.id.phoneno_id_edit_ll:
                setEditTextVisible(tv_phone_textView,et_phoneno_id__edit_textView);
                break;

            case R.id.phoneno_id__edit_icon_imageView_parent_ll:
                // The phone icon and its row do not open the field inline; they start
                // EditMobileNumber for a result, which onActivityResult handles with the mobile
                // request code.
                openActivityForResult(EditMobileNumber.class, null, EDIT_MOBILE_NUMBER_REQUEST_CODE);
                break;

            case R.id.phoneno_id__edit_textView_parent_ll:
                setEditTextVisible(tv_phone_textView,et_phoneno_id__edit_textView);
                break;

            case R.id.phoneno_id_edit_icon_imageView:
                openActivityForResult(EditMobileNumber.class, null, EDIT_MOBILE_NUMBER_REQUEST_CODE);
                break;

            case R.id.dob_edit_ll:
                // Opens the date picker on startYear, startMonth and startDay. These hold the
                // stored date of birth if there is one, otherwise today or the last date picked.
                // The chosen date comes back through updateDOBDisplay.
                df = StartDatePicker.newInstance(startYear, startMonth, startDay);
                df.show(getFragmentManager(), "start_date_picker");
                break;

            case R.id.dob_text:
                df = StartDatePicker.newInstance(startYear, startMonth, startDay);
                df.show(getFragmentManager(), "start_date_picker");
                break;

            case R.id.gender_text:
                // Opens the gender chooser and records a "profile_choose_gender" page view.
                // setGender is this activity's public way to show an "M" or "F" code as its label.
                ProfileUtils.setSelectGenderDialog(EditProfileActivity.this);
                trackGenderEvent();
                break;

            case R.id.gender_edit_ll:
                ProfileUtils.setSelectGenderDialog(EditProfileActivity.this);
                trackGenderEvent();
                break;

            case R.id.gender_edit_icon_imageView:
                ProfileUtils.setSelectGenderDialog(EditProfileActivity.this);
                trackGenderEvent();
                break;

            // Gender variant. It maps "Boy" and "Girl" to codes before writing the result back
            // into the field and sending it.
            case R.id.gender_edit_textView:
                mGenderEt.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (((actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_DONE
                                ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                        {
                            mGenderEt.setEnabled(false);
                            String enteredValue = v.getText().toString();
                            if(enteredValue.equals("") )
                            {
                                ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above field before updating your information..");
                                
                                mGenderEt.setEnabled(true);
                                mGenderEt.requestFocus();
                                mGenderEt.setFocusable(true);
                                mGenderEt.setFocusableInTouchMode(true);
                            } else
                            {
                                 Iv_gender_edit_icon_imageView.setVisibility(View.VISIBLE);
                                if(enteredValue.equals("Boy"))
                                    enteredValue="M";
                                else if(enteredValue.equals("Girl"))
                                    enteredValue="F";
                                v.setText(enteredValue.trim());
                                new UserManager(new UserParser("data[profile][gender]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][gender]",enteredValue);
                                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                                    mGenderEt.setBackgroundDrawable(null);
                                else
                                    mGenderEt.setBackground((null));
                            }
                        }
                        return false;
                    }
                });         
                break;

            case R.id.address_text:
                // The address label and icons open UpdateUserAddressActivity. Returning from it
                // triggers onRestart, which runs updateAddressUi.
                ProfileUtils.launchActivity(this, UpdateUserAddressActivity.class);
                break;

            case R.id.user_address_edit_icon_imageView:
                ProfileUtils.launchActivity(this, UpdateUserAddressActivity.class);
                break;

            case R.id.user_address_edit_icon_imageView_parent_ll:
                ProfileUtils.launchActivity(this, UpdateUserAddressActivity.class);
                break;

            case R.id.address_username_edit_icon_imageView :
                ProfileUtils.launchActivity(this, UpdateUserAddressActivity.class);
                break;

            // Address field variant. It accepts only Done or Enter and sends
            // "data[profile][address]". Unlike the others, it does not remove the field's
            // background.
            case R.id.address_username_edit_textView:
                et_address_username_edit_textView.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (actionId == EditorInfo.IME_ACTION_DONE ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        {
                            et_address_username_edit_textView.setEnabled(false);
                            String enteredValue = v.getText().toString();
                            if(enteredValue.equals(""))
                            {
                                ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above field before updating your information..");
                            } else
                            {
                                Iv_address_username_edit_icon_imageView.setVisibility(View.VISIBLE);
                                v.setText(enteredValue.trim());
                                new UserManager(new UserParser("data[profile][address]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][address]",enteredValue);
                            }
                        }
                        return false;
                    }
                });
                break;

            case R.id.city_name_edit_icon_imageView:
                ProfileUtils.launchActivity(this, UpdateUserAddressActivity.class);
                break;

            // City field variant. It re-enables and refocuses the field on empty input and sends
            // "data[profile][city_name]".
            case R.id.city_name_edit_textView:

                et_city_name_edit_textView.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (((actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_DONE ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                        {
                            et_city_name_edit_textView.setEnabled(false);
                            String enteredValue = v.getText().toString();
                            if(enteredValue.equals("") )
                            {
                                ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above field before updating your information..");
                                
                                et_city_name_edit_textView.setEnabled(true);
                                et_city_name_edit_textView.requestFocus();
                                et_city_name_edit_textView.setFocusable(true);
                                et_city_name_edit_textView.setFocusableInTouchMode(true);
                            } else
                            {
                                Iv_city_name_edit_icon_imageView.setVisibility(View.VISIBLE);
                                v.setText(enteredValue.trim());
                                new UserManager(new UserParser("data[profile][city_name]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][city_name]",enteredValue);
                            }
                        }
                        return false;
                    }
                });
                break;

            case R.id.cityname_text:
                ProfileUtils.launchActivity(this, UpdateUserAddressActivity.class);
                break;

            case R.id.state_name__edit_icon_imageView1:
                ProfileUtils.launchActivity(this, UpdateUserAddressActivity.class);
                break;

            // State field variant. On empty input it only requests focus; the field stays
            // disabled.
            case R.id.state_name_edit_textView:
                et_state_name_edit_textView.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (((actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_DONE ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                        {

                            et_state_name_edit_textView.setEnabled(false);
                            String enteredValue = v.getText().toString();
                            if(enteredValue.equals("") )
                            {
                                ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above field before updating your information..");

                                et_state_name_edit_textView.requestFocus();
                            } else
                            {
                                Iv_state_name__edit_icon_imageView1.setVisibility(View.VISIBLE);
                                v.setText(enteredValue.trim());
                                new UserManager(new UserParser("data[profile][state_name]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][state_name]",enteredValue);
                            }
                        }
                        return false;
                    }
                });

                break;

            case R.id.statename_text:
                ProfileUtils.launchActivity(this, UpdateUserAddressActivity.class);
                break;

            case R.id.countryname_text:
                ProfileUtils.launchActivity(this, UpdateUserAddressActivity.class);
                break;

            case R.id.country_name__edit_icon_imageView1:
                ProfileUtils.launchActivity(this, UpdateUserAddressActivity.class);
                break;

            // Country field variant, which sends "data[profile][country_name]" after trimming the
            // displayed text.
            case R.id.country_edit_textView:

                et_country_edit_textView.setOnEditorActionListener(new OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        if (((actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_DONE ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                        {

                            et_country_edit_textView.setEnabled(false);
                            String enteredValue = v.getText().toString();
                            if(enteredValue.equals("") )
                            {
                                ProfileUtils.showToast(EditProfileActivity.this, "Please fill some text in above field before updating your information..");
                                
                                et_country_edit_textView.requestFocus();
                            } else
                            {
                                Iv_country_name__edit_icon_imageView1.setVisibility(View.VISIBLE);
                                v.setText(enteredValue.trim());
                                new UserManager(new UserParser("data[profile][country_name]",enteredValue),
                                        EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG","data[profile][country_name]",enteredValue);
                            }
                        }
                        return false;
                    }
                });
                break;

            // All school labels and icons open AddSchoolActivity. The school rows refresh from the
            // cache in onResume when it returns.
            case R.id.school_name_edit_textView:
                ProfileUtils.launchActivity(this, AddSchoolActivity.class);
                break;

            case R.id.school_city_edit_textView:
                ProfileUtils.launchActivity(this, AddSchoolActivity.class);
                break;

            case R.id.school_state_edit_textView:
                ProfileUtils.launchActivity(this, AddSchoolActivity.class);
                break;

            case R.id.school_country_edit_textView:
                ProfileUtils.launchActivity(this, AddSchoolActivity.class);
                break;

            case R.id.schoolname_edit_icon_imageView:
                ProfileUtils.launchActivity(this, AddSchoolActivity.class);
                break;

            case R.id.school_settings_edit_icon_imageView_parent_ll:
                ProfileUtils.launchActivity(this, AddSchoolActivity.class);
                break;

            // Without a network connection this shows a toast; with one it only sets
            // fbButtonClicked.
            case R.id.facebook_connect_imageView:
                if (!NetworkUtils.isConnected(this))
                    Toast.makeText(this,"No Internet Access! Please check your network settings and try again. ",Toast.LENGTH_SHORT ).show();

                else {
                    fbButtonClicked=true;

                }
                break;


        }
    }

    /**
     * Each tracking helper sends a page-view event with a fixed name through the base class's
     * sendInternalTracking.
     */
    private void trackChangeClassEvent() {

        sendInternalTracking(InternalTrackingManager.getInstance()
                .getPageViewTrackingInstance("change_class"));
    }

    private void trackGenderEvent() {

        sendInternalTracking(InternalTrackingManager.getInstance()
                .getPageViewTrackingInstance("profile_choose_gender"));
    }

    /**
     * Only ever enables the EditText with the given id; a field that is already enabled is left as
     * it is.
     */
    private void toggleEditTextVisiblity(int id) {
        if(!aQuery.id(id).getEditText().isEnabled()) {
            aQuery.id(id).getEditText().setEnabled(true);
        }
    }

    /**
     * For a non-null, non-empty value, shows the field in a read-only but clickable state and
     * hides the label. For null or an empty value, shows the label and hides the field, and the
     * icon's visibility is not changed. The text "null" counts as a value here, unlike in
     * checkEditVisiblity.
     */
    private void checkClickEditVisiblity(TextView textView , EditText editText  , String value, ImageView Iv_editimage)
    {
        if(value != null && !value.isEmpty()){
            editText.setVisibility(View.VISIBLE);
            editText.setText(value);
            editText.setEnabled(false);
            editText.setClickable(true);
            textView.setVisibility(View.GONE);

            // The date-of-birth field is identified by reference. Its unpadded stored form, for
            // example "2005-3-7", is displayed as "07-Mar-2005" in an English locale.
            if(editText == et_dob_edit_textView){
                editText.setText(parseDateToddMMyyyy(value));
            } else {
                editText.setText(value);
            }

            // The icon is compared by reference to the four address icons, so only non-address
            // rows get their pencil icon here.
            if ((Iv_editimage!=Iv_address_username_edit_icon_imageView) && (Iv_editimage != Iv_city_name_edit_icon_imageView) &&
                    (Iv_editimage!=Iv_state_name__edit_icon_imageView1) && (Iv_editimage!=Iv_country_name__edit_icon_imageView1))
                Iv_editimage.setVisibility(View.VISIBLE);

            if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                editText.setBackgroundDrawable(null);
            else
                editText.setBackground((null));
        }

        else {
            textView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        }
    }



    /**
     * Treats null, "" and any casing of "null" as empty. It never touches an icon and does not
     * remove the field background.
     */
    private void checkEditVisiblity(TextView textView , EditText editText  , String value)
    {
        if(!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("null")){
            editText.setVisibility(View.VISIBLE);
            editText.setText(value);
            editText.setEnabled(false);
            editText.setClickable(true);
            textView.setVisibility(View.GONE);

        }

        else {
            textView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the parent-details row to AskForParentDetailActivity, passing
     * isUserCameFromEditProfile=true, and the change-password row to its dialog. It runs from both
     * onCreate and onResume; each call replaces the earlier click listeners.
     */
    private  void setListeners() {

        LinearLayout llChangePasswordWrapper = (LinearLayout) findViewById(R.id.llProfileEditChangePasswordWrapper);
        LinearLayout lProfileEditParentWrapper = (LinearLayout)findViewById(R.id.lProfileEditParentWrapper);

        lProfileEditParentWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isUserCameFromEditProfile",true);
                openActivity(AskForParentDetailActivity.class,bundle);
            }
        });

        llChangePasswordWrapper.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ProfileUtils.showChangePasswordDialog(EditProfileActivity.this);
                trackChangePwdEvent();      
            }
        });

    }

    private void trackChangePwdEvent() {

        sendInternalTracking(InternalTrackingManager.getInstance()
                .getPageViewTrackingInstance("change_password"));
    }


    /**
     * Replaces the field's commit listener with one that only disables the field on Done or Enter.
     * Nothing is validated or sent.
     */
    public void saveEditorData(final EditText editText, String type) {
        editText.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                if (((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))
                {

                    editText.setEnabled(false);
                }
                return false;
            }
        });
    }

    /**
     * The gender argument must not be null, because equals is called on it. The label is swapped
     * for the field if needed, and "M" or "F" becomes "Boy" or "Girl". Only the display changes;
     * nothing is sent to the server here.
     */
    public void setGender(String gender) {
        if (tv_gender_text.getVisibility()== View.VISIBLE) {
            tv_gender_text.setVisibility(View.GONE);
            mGenderEt.setVisibility(View.VISIBLE);
        }
        if(gender.equals("M"))
            mGenderEt.setText("Boy");
        else if(gender.equals("F"))
            mGenderEt.setText("Girl");
    }

    /**
     * Opens the same date picker as the date-of-birth row, and additionally records a
     * "profile_choose_dob" page view.
     */
    public void showStartDateDialog(View v) {
        df = StartDatePicker.newInstance(startYear,startMonth,startDay);
        df.show(getFragmentManager(), "start_date_picker");
        trackDOBEvent();

    }

    private void trackDOBEvent() {

        sendInternalTracking(InternalTrackingManager.getInstance()
                .getPageViewTrackingInstance("profile_choose_dob"));
    }

    /**
     * Converts the unpadded "yyyy-M-d" strings built in this activity into "dd-MMM-yyyy".
     * SimpleDateFormat's default lenient parsing accepts single-digit parts, so "2005-3-7" becomes
     * "07-Mar-2005". On a ParseException it returns null.
     */
    private String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "dd-MMM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;
        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Receives the picked date with a one-based month and stores it so the picker reopens there.
     * The method then compares it with the cached date of birth, built the same unpadded way. For
     * example, picking 2005, 3, 7 when the cache holds 7 March 2005 gives "2005-3-7" on both
     * sides, so nothing is sent.
     */
    @Override
    public void updateDOBDisplay(int mStartYear, int mStartMonth, int mStartDay) {
        startDay = mStartDay;
        startMonth = mStartMonth;
        startYear = mStartYear;

        String dob = mStartYear + "-" + mStartMonth + "-" + mStartDay;

        try {
            // A cached date of 0 becomes the epoch date in the default time zone, so any real pick
            // differs from it. A missing profile throws inside the try block and the picked date
            // is neither shown nor sent.
            long dobInMiliseconds = QuavodorApplication.getInstance().getNewProfileData().getDateOfBirth();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dobInMiliseconds);
            String serverDOB = String.valueOf(calendar.get(Calendar.YEAR)) + "-"
                    + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "-"
                    + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

            if (dob.equals(serverDOB)) {
                MLog.d("EditProfileActivity", "inside if");
                return;
            }
            String dobDispay = parseDateToddMMyyyy(dob);
            tv_dob_text.setVisibility(View.GONE);
            et_dob_edit_textView.setVisibility(View.VISIBLE);
            Iv_dob_edit_icon_imageView.setVisibility(View.VISIBLE);
            et_dob_edit_textView.setText(dobDispay);
            // Sends the unpadded "yyyy-M-d" string under "data[profile][dob]". The field shows the
            // "dd-MMM-yyyy" form built just above.
            new UserManager(new UserParser("data[profile][dob]", dob),
                    EditProfileActivity.this).UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][dob]", dob);
            if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                et_dob_edit_textView.setBackgroundDrawable(null);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                et_dob_edit_textView.setBackground(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress dialog whatever the outcome. On success the message depends on the update
     * status that the cached profile holds after the call. When the status is not the expected
     * literal but the response data equals "failed", the server's error message is shown. A
     * response that did not succeed goes to the base class's handleCommonErrors, and a null
     * response only hides the dialog.
     */
    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        if(data != null){
            if(data.isSucceeded()){
                String status = QuavodorApplication.getInstance().
                        getNewProfileData().getUpdateStatus();
                if(status.equals("succcess"))
                    Toast.makeText(this, "Profile updated successfully",Toast.LENGTH_LONG).show();
                else if(data.getData().equals("failed"))
                    Toast.makeText(this, data.getErrorMessage(),Toast.LENGTH_LONG).show();
            }else{
                handleCommonErrors(data);
            }
        }
    }

    /**
     * Server-side failure: the dialog is closed and the server's message is shown as a short
     * toast.
     */
    @Override
    public void onInternalServerError(String errorMessage, String user_update_profile_tag) {
        hideProgressDialog();
        showShortToast(errorMessage);
    }

    /**
     * A response that could not be parsed closes the dialog and shows the exception's text as a
     * short toast.
     */
    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        hideProgressDialog();
        showShortToast(ex.toString());
    }

    /**
     * Clears the username and shows the "add username" placeholder again in its place.
     */
    public void updateEditProfileActivityUseNameText() {
        mUsernameEt.setText("");
        mUsernameEt.setVisibility(View.GONE);
        tv_username_add.setVisibility(View.VISIBLE);
    }


    /**
     * Chooses the target by case-sensitive substring. "Board" is tested first, so a label
     * containing both words updates only the board field. Any other label changes nothing.
     */
    public void setBoardGradeText(String value, String str) {
        if (str.contains("Board")) {
            et_board_edit_textView.setText(value);
        }
        else if (str.contains("Grade")) {
            et_class_edit_textView.setText(value);
        }
    }

    /**
     * A null argument leaves that field unchanged. Both fields are updated on screen only; nothing
     * is sent to the server.
     */
    public void updateEditProfileActivityBoardGradeData(String board, String grade) {
        if (board != null) {
            et_board_edit_textView.setText(board);
        }
        if (grade != null) {
            et_class_edit_textView.setText(grade);
        }
    }

}
