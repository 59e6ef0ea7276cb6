/*
 * Builds the post screen in one of three modes set by intent extras, checks the input in submit,
 * then hands the request to FeedManager or AskAnswerManager and closes at once. Picked photos are
 * held in the photos list and, alongside it, as preview views in llPhotos. addPhoto and its remove
 * button change both together. Because the screen is finished before the reply arrives, the
 * response listeners keep only the application context and report back through toasts and
 * broadcasts.
 */
package com.quavodor.school.modules.feed.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.user.model.manager.FeedManager;
import com.quavodor.school.modules.user.model.parser.FeedParser;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Writes a post to the user's school (text, a link or photos from the gallery); opened with
 * "uploadAnswers", uploads photos of a test's answer sheets; opened with "isSchoolTalk", posts a
 * text to the school talk. The upload runs after the screen closes: SHOW_POST_LOADER is broadcast
 * when it starts, and CARD_POSTED (with the posted cards as "FeedData") and HIDE_POST_LOADER when
 * it ends, so the feed or the answers screen can update; a school talk post sends the local
 * broadcast SCHOOL_TALK_POSTED instead.
 */
public class PostToSchool extends BaseActivity {

    /**
     * Request tags passed to the managers, one per mode.
     */
    public static final String POST_TO_SCHOOL_TAG = "POST_TO_SCHOOL";
    public static final String UPLOAD_ANSWERS_TAG = "UPLOAD_ANSWERS";
    public static final String POST_SCHOOL_TALK_TAG = "POST_SCHOOL_TALK";
    /**
     * Action of the local broadcast sent after a school talk post succeeds.
     */
    public static final String SCHOOL_TALK_POSTED = "com.quavodor.school.SCHOOL_TALK_POSTED";
    /**
     * Request code that lets onActivityResult pick out the gallery result.
     */
    private static final int PICK_PHOTOS_REQUEST = 501;

    private EditText etStory;
    private LinearLayout llPhotos;
    /**
     * Uris of the chosen photos in the order added; the same uri picked twice is held twice.
     */
    private final List<Uri> photos = new ArrayList<>();
    /**
     * Both flags are set from extras in onCreate. When both are true, upload mode wins, because
     * onCreate, setupToolbar and submit each test uploadAnswers first.
     */
    private boolean uploadAnswers;
    private boolean schoolTalk;

    @Override
    public void sendInternalPageView() {
        // Logs the same page name whatever the mode.
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("post_to_school"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_to_school);
        // The flags are read before setupToolbar, which picks the title from them.
        uploadAnswers = getIntent().getBooleanExtra("uploadAnswers", false);
        schoolTalk = getIntent().getBooleanExtra("isSchoolTalk", false);
        etStory = findViewById(R.id.etPostStory);
        llPhotos = findViewById(R.id.llPostPhotos);
        Button btnAddPhoto = findViewById(R.id.btnPostAddPhoto);
        Button btnPost = findViewById(R.id.btnPostSubmit);
        setupToolbar();
        // Upload mode needs only photos, so the text box is hidden. School talk is text only, so
        // the photo button is hidden.
        if (uploadAnswers) {
            etStory.setVisibility(View.GONE);
            btnPost.setText("Upload");
        } else if (schoolTalk) {
            btnAddPhoto.setVisibility(View.GONE);
            etStory.setHint("Ask or tell your school something...");
        }
        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhotos();
            }
        });
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (uploadAnswers) {
                actionBar.setTitle("Upload answers");
            } else if (schoolTalk) {
                actionBar.setTitle("Ask your school");
            } else {
                actionBar.setTitle("Post to school");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without posting.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void pickPhotos() {
        // ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE lets the gallery return one image or
        // several.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "Select photos"), PICK_PHOTOS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, cancelled picks and empty results are ignored.
        if (requestCode != PICK_PHOTOS_REQUEST || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Several picks come back as ClipData and a single pick as getData. ClipData is checked
        // first, and each of its items is added in order.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                addPhoto(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            addPhoto(data.getData());
        }
    }

    private void addPhoto(final Uri uri) {
        // The remove button takes out both the uri and its preview, keeping the list and the shown
        // previews in step. remove(uri) drops only the first equal entry, so a photo picked twice
        // needs two removes.
        photos.add(uri);
        final View photoView = getLayoutInflater().inflate(R.layout.post_to_school_photo_item, llPhotos, false);
        ((ImageView) photoView.findViewById(R.id.ivPostPhoto)).setImageURI(uri);
        photoView.findViewById(R.id.tvPostPhotoRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photos.remove(uri);
                llPhotos.removeView(photoView);
            }
        });
        llPhotos.addView(photoView);
    }

    private void submit() {
        // Trimmed, so a story of only spaces counts as empty.
        String story = etStory.getText().toString().trim();
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // Checks by mode: an upload needs a photo, school talk needs text, and a normal post needs
        // text or a photo plus a profile with a non-zero school id. The school check applies only
        // to a normal post. In upload mode any text is ignored.
        if (uploadAnswers) {
            if (photos.isEmpty()) {
                showShortToast("Please add a photo of your answers");
                return;
            }
        } else if (schoolTalk && TextUtils.isEmpty(story)) {
            showShortToast("Please write something to post");
            return;
        } else if (TextUtils.isEmpty(story) && photos.isEmpty()) {
            showShortToast("Please write something or add a photo");
            return;
        } else if (profile == null || profile.getSchoolId() == 0) {
            showShortToast("Please add your school to post to it");
            return;
        }
        // The network check comes after validation, so input hints still show when offline.
        if (!NetworkUtils.isConnected(this)) {
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        // The callbacks run after finish(), so they hold the application context rather than this
        // activity.
        final Context appContext = getApplicationContext();
        if (schoolTalk) {
            // School talk sends no loader broadcasts; its list updates on SCHOOL_TALK_POSTED.
            postToSchoolTalk(appContext, story, profile);
            finish();
            return;
        }
        // setPackage keeps the broadcast within this app. The loader shows before the request
        // starts, and each of the three callbacks below sends HIDE_POST_LOADER, so the loader is
        // taken down whatever the outcome.
        sendBroadcast(new Intent(Constants.B_SHOW_POST_LOADER).setPackage(getPackageName()));
        OnAPIResponseListener listener = new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                if (appData != null && appData.isSucceeded()) {
                    // A success whose data is not a FeedData still sends CARD_POSTED, carrying an
                    // empty FeedData.
                    FeedData posted = appData.getData() instanceof FeedData ? (FeedData) appData.getData() : new FeedData();
                    Intent intent = new Intent(Constants.CARD_POSTED).setPackage(appContext.getPackageName());
                    intent.putExtra("FeedData", posted);
                    appContext.sendBroadcast(intent);
                } else {
                    // Shows the server's error message when there is one, else a general text.
                    Toast.makeText(appContext, appData != null && appData.getErrorMessage() != null
                            ? appData.getErrorMessage() : "Could not post. Please try again.", Toast.LENGTH_LONG).show();
                }
                appContext.sendBroadcast(new Intent(Constants.B_HIDE_POST_LOADER).setPackage(appContext.getPackageName()));
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                // The server's message is shown as it comes.
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                appContext.sendBroadcast(new Intent(Constants.B_HIDE_POST_LOADER).setPackage(appContext.getPackageName()));
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                Toast.makeText(appContext, "Could not post. Please try again.", Toast.LENGTH_LONG).show();
                appContext.sendBroadcast(new Intent(Constants.B_HIDE_POST_LOADER).setPackage(appContext.getPackageName()));
            }
        };
        FeedManager feedManager = new FeedManager(new FeedParser(appContext), listener);
        if (uploadAnswers) {
            // A missing testUserId extra sends 0. The photos list is copied, so the request does
            // not share the list this screen holds.
            feedManager.uploadAnswers(appContext, UPLOAD_ANSWERS_TAG, getIntent().getStringExtra("testId"),
                    getIntent().getIntExtra("testUserId", 0), new ArrayList<>(photos), false);
        } else {
            int oType = !photos.isEmpty() ? Constants.OTYPE_IMAGE_POST
                    : (story.contains("http://") || story.contains("https://")) ? Constants.OTYPE_LINK_POST : Constants.OTYPE_TEXT_POST;
            // Grade and school ids are sent as strings.
            feedManager.createPost(appContext, POST_TO_SCHOOL_TAG, story, String.valueOf(profile.getGradeId()),
                    String.valueOf(profile.getSchoolId()), oType, new ArrayList<>(photos), false);
        }
        // The screen closes as soon as the request is sent; the outcome reaches the feed only
        // through the broadcasts above.
        finish();
    }

    /**
     * Posts the text to the school talk; the list there reloads on SCHOOL_TALK_POSTED.
     */
    private void postToSchoolTalk(final Context appContext, String story, NewProfileData profile) {
        // Success is announced with a local broadcast, unlike the feed post, and failures only
        // show a toast.
        new AskAnswerManager(new AskAnswerParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                if (appData != null && appData.isSucceeded()) {
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(SCHOOL_TALK_POSTED));
                } else {
                    Toast.makeText(appContext, "Could not post. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                Toast.makeText(appContext, "Could not post. Please try again.", Toast.LENGTH_LONG).show();
            }
        }).postSchoolTalkComment(POST_SCHOOL_TALK_TAG, story, profile.getUserId());
    }
}
