/*
 * Collects a comment and an optional image under one feedback heading and posts them. onCreate
 * works out the heading from the extras and wires the attach and submit buttons. The attach button
 * opens the image picker, and onActivityResult copies the picked image into a cache file held in
 * screenshot. submit validates the input, builds the text parameters and the file map, and sends
 * them behind a progress dialog that every reply callback hides; only a successful reply closes
 * the screen.
 */
package com.quavodor.school.modules.user.controller.MyActivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Sends the user's feedback of the kind picked in the feedback sheet: a feedback type
 * ("featureTypekey", a map with its "heading") or a content category ("feedbackFeaturekey"),
 * with an optional screenshot.
 */
public class FeedbackActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Request code for the image picker, checked in onActivityResult.
     */
    private static final int REQUEST_SCREENSHOT = 1;

    /**
     * Heading shown on screen and sent as "metadata".
     */
    private String feedbackType;
    private EditText commentEditText;
    private ImageView screenshotImageView;
    /**
     * Cache copy of the picked image; null when nothing is attached or the last pick failed.
     */
    private File screenshot;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupToolbar();
        setTitle("Feedback");
        Bundle extras = getIntent().getExtras();
        // The map extra wins over the category string; with neither, the heading is "General
        // Feedback". A category "Algebra" gives "Error in content: Algebra".
        if (extras != null && extras.getSerializable("featureTypekey") != null) {
            feedbackType = ((HashMap<String, String>) extras.getSerializable("featureTypekey")).get("heading");
        } else if (extras != null && extras.getString("feedbackFeaturekey") != null) {
            feedbackType = "Error in content: " + extras.getString("feedbackFeaturekey");
        } else {
            feedbackType = "General Feedback";
        }
        ((TextView) findViewById(R.id.tvFeedbackType)).setText(feedbackType);
        commentEditText = findViewById(R.id.etFeedbackComment);
        screenshotImageView = findViewById(R.id.ivFeedbackScreenshot);
        findViewById(R.id.btnFeedbackAttach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_SCREENSHOT);
            }
        });
        findViewById(R.id.btnFeedbackSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void sendInternalPageView() {
        // Reports a page view under the name "feedback".
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("feedback"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, just as back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The picked image is copied into the cache, from where it is uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREENSHOT || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The previous attachment is dropped first, so a failed pick leaves nothing attached
        // rather than the old image.
        screenshot = null;
        screenshotImageView.setVisibility(View.GONE);
        // The file name is fixed, so each new pick overwrites the previous copy.
        File file = new File(getCacheDir(), "feedback_screenshot.jpg");
        // openInputStream can return null, and the read then throws NullPointerException; that and
        // any I/O error end with a toast and no attachment.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | NullPointerException e) {
            showShortToast("Could not attach the image");
            return;
        }
        // Decoding checks that the copied file really is an image; a file that cannot be decoded
        // stays in the cache but is not attached.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            showShortToast("Selected file is not an image");
            return;
        }
        screenshot = file;
        screenshotImageView.setImageBitmap(bitmap);
        screenshotImageView.setVisibility(View.VISIBLE);
    }

    private void submit() {
        // Trimmed so that feedback made only of whitespace counts as empty.
        String comment = commentEditText.getText().toString().trim();
        if (comment.isEmpty()) {
            showShortToast("Please write your feedback");
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("source", "MNAPP");
        params.put("metadata", feedbackType);
        params.put("comment", comment);
        // Contact fields are added only when profile data is loaded; otherwise only source,
        // metadata and comment are sent.
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile != null) {
            params.put("email", String.valueOf(profile.getEmail()));
            params.put("fullname", profile.getFullName());
            params.put("mobile", String.valueOf(profile.getMobileNumber()));
        }
        // The map stays empty when nothing is attached; otherwise the image goes under the part
        // name "screenshot".
        HashMap<String, File> files = new HashMap<>();
        if (screenshot != null) {
            files.put("screenshot", screenshot);
        }
        // Shown before the request is sent; each of the three callbacks below hides it.
        showProgressDialog(this);
        new UserManager(new UserParser(), this).doPostFeedback("POST_FEEDBACK", params, files);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        // A failure leaves the form open with its text and attachment, so the user can send again.
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        showLongToast("Thank you for your feedback");
        finish();
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showShortToast("Sorry! Something went wrong. Please try again later.");
    }
}
