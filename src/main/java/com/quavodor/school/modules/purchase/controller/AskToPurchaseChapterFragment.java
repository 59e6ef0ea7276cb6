/*
 * Renders the purchase offer for a chapter as an ordinary fragment view. The product comes from
 * the application object and the chapter name and feature list from the host activity's intent,
 * and a page view is tracked on each view creation. The pay button opens a payment-option sheet
 * with this fragment as callback and logs add-to-cart events. The chosen option starts
 * CreateOrderActivity for result with request code 7707. Result code 3 then reopens
 * ChapterFeaturesActivity with access granted, and result code 4 shows a payment dialog and hides
 * it after two seconds.
 */
package com.quavodor.school.modules.purchase.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AskToPurchaseChapterFragment extends Fragment implements ShowPaymentOptionBottomSheet.PaymentOptionCallback {

    private Button btnPayNow;
    private TextView tvStrike, tvJust,tvMonth,tvChapterName;
    private LinearLayout llConcept, llTest, llRevision;
    /**
     * Fetched in onCreateView, before setValuesInView reads it. setValuesInView skips all view
     * updates when it is null.
     */
    private MicroProduct product;

    /**
     * The arguments stay empty, because the data comes from the application object and the
     * activity intent.
     */
    public static AskToPurchaseChapterFragment newInstance() {
        Bundle args = new Bundle();
        AskToPurchaseChapterFragment fragment = new AskToPurchaseChapterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here, since the framework adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_purchase_chapter, container, false);
        product = QuavodorApplication.getInstance().getChapterMicroProduct();
        // Must precede the listener setup and setValuesInView, which use the looked-up views.
        initViews(view);
        btnPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentOptions();
            }
        });
        setValuesInView();
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("become_a_paid_member_screen"));
        return view;
    }

    /**
     * The revision and test rows start hidden and are shown only when the intent's feature list
     * contains "Revision Notes" or "TESTS". The strikethrough price is filled only when it is
     * above zero.
     */
    private void setValuesInView() {
        if (product != null) {
            if (product.getStrikeThroughPrice()>0) {
                tvStrike.setPaintFlags(tvStrike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvStrike.setText(getResources().getString(R.string.Rs)+product.getStrikeThroughPrice()+"/-");
            }
            llRevision.setVisibility(View.GONE);
            llTest.setVisibility(View.GONE);
            tvJust.setText("@JUST ");
            // With a price of 99, s is the Rs string, then "99/- ", a newline and " for a month".
            String s = getResources().getString(R.string.Rs)+product.getPrice()+"/- \n for a month";

            SpannableString spannableString = new SpannableString(s);
            // The match is the space after the newline, so the span [0, i1) enlarges and colours
            // the currency, price, "/- " and newline, and leaves " for a month" at normal size.
            int i1 = s.indexOf(" for a month");
            spannableString.setSpan(new RelativeSizeSpan(2.5f), 0, i1, 0);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)), 0, i1, 0);

            tvMonth.setText(spannableString);

            // The name and features are read from the hosting activity's launch intent.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                tvChapterName.setText(extras.getString("chapterNameKey"));
                ArrayList<String> arrayList = extras.getStringArrayList("chapterFeaturekey");
                if (arrayList != null) {
                    if (arrayList.contains("Revision Notes")) {
                        llRevision.setVisibility(View.VISIBLE);
                    }
                    if (arrayList.contains("TESTS")) {
                        llTest.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void initViews(View view) {
        this.btnPayNow = view.findViewById(R.id.btnPayNow);
        this.tvStrike = view.findViewById(R.id.tvStrike);
        this.tvJust = view.findViewById(R.id.tvJust);
        this.tvMonth = view.findViewById(R.id.tvMonth);
        this.tvChapterName = view.findViewById(R.id.tvChapterName);
        this.llConcept = view.findViewById(R.id.llConcept);
        this.llTest = view.findViewById(R.id.llTest);
        this.llRevision = view.findViewById(R.id.llRevision);
    }

    /**
     * Shows the option sheet with this fragment as callback, so the later choice arrives in
     * onPaymentOptionSelection. It then sends the grade and product id to WebEngage tracking and
     * an INR add-to-cart event to Answers.
     */
    private void showPaymentOptions() {
        Utils.showPaymentOption(getActivity().getSupportFragmentManager(), this, 1);

        Map<String, Object> properties = new HashMap<>();
        properties.put("Grade_Id", QuavodorApplication.getInstance().getLoggedInUserGradeId());
        properties.put("ProductID", product.getProductId());
        Utils.trackWebEngageEvent("Add to Cart", properties);

        Answers.getInstance().logAddToCart(new AddToCartEvent()
                .putItemPrice(BigDecimal.valueOf(product.getPrice()))
                .putCurrency(Currency.getInstance("INR"))
                .putItemName("" + product.getProductName())
                .putItemType("" + Utils.getProductType(product.getProductType()))
                .putItemId("" + product.getProductId()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used in onPaymentOptionSelection, and other results are
        // ignored.
        if (requestCode == 7707) {
            handlePaymentResponse(resultCode, data);
        }
    }

    /**
     * Result codes other than 3 and 4 are ignored. Code 3 needs a ChapterFeaturesActivity host and
     * code 4 only a BaseActivity, and each waits two seconds before its next step.
     */
    private void handlePaymentResponse(int resultCode, Intent data) {
        switch (resultCode) {
            case 3:
                if (getActivity() != null) {
                    ((ChapterFeaturesActivity) getActivity()).showPaymentDialog(1);

                    // reloadActivity checks getActivity again because the fragment may detach
                    // during the two-second delay.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadActivity();
                        }
                    }, 2000);
                }
                break;
            case 4:
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showPaymentDialog(2);

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((BaseActivity) getActivity()).hidePaymentDialog();
                            }
                        }
                    }, 2000);
                }
                break;
        }
    }

    /**
     * Sets hasAccess to 1 in the current extras and opens a new ChapterFeaturesActivity with them.
     * It then sets RESULT_OK, saves access for the textbook and chapter IDs, which are parsed with
     * 0 as the fallback argument, and finishes the current activity. Null extras only hide the
     * dialog.
     */
    private void reloadActivity() {
        if (getActivity() != null) {
            ChapterFeaturesActivity act = (ChapterFeaturesActivity) getActivity();
            Bundle b = act.getIntent().getExtras();

            act.hidePaymentDialog();
            if (b != null) {
                //update chapter details on success
                b.putInt("hasAccess", 1);
                act.openActivity(ChapterFeaturesActivity.class, b);
                act.setResult(Activity.RESULT_OK);
                int textbookId = Utils.parseInt(b.getString("textbookID"), 0);
                int chapterId = Utils.parseInt(b.getString("chapter1d"), 0);
                StudyModuleManager studyModuleManager = new StudyModuleManager();
                studyModuleManager.updateChapterAccess(textbookId, chapterId, 1);
                act.finish();
            }
        }

    }
    @Override
    public void onPaymentOptionSelection(int paymentOption) {
        // The host intent's own extras, with productId and paymentOption added, go to
        // CreateOrderActivity. Starting it from the fragment routes the result to this fragment's
        // onActivityResult.
        Intent paymentIntent = new Intent(getActivity(), CreateOrderActivity.class);
        Bundle extras = getActivity().getIntent().getExtras();
        extras.putInt("productId", product.getProductId());
        extras.putInt("paymentOption", paymentOption);
        paymentIntent.putExtras(extras);
        startActivityForResult(paymentIntent, 7707, null);
    }
}
