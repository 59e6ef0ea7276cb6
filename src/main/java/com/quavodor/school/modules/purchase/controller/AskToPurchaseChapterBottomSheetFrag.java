/*
 * Shows the purchase offer for a chapter as a bottom sheet dialog. The product comes from the
 * application object and the chapter name and feature list from the host activity's launch intent,
 * and a page view is tracked on setup. The pay button opens a payment-option sheet with this
 * fragment as its callback and logs add-to-cart events. The chosen option starts
 * CreateOrderActivity for result with request code 7707, and onActivityResult sends that result to
 * handlePaymentResponse. There, result code 3 reopens ChapterFeaturesActivity with access granted,
 * and result code 4 shows and then hides a payment dialog.
 */
package com.quavodor.school.modules.purchase.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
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

public class AskToPurchaseChapterBottomSheetFrag extends BottomSheetDialogFragment
        implements ShowPaymentOptionBottomSheet.PaymentOptionCallback {

    /**
     * Assigned only when the sheet's CoordinatorLayout parameters carry a BottomSheetBehavior. The
     * one-shot layout listener reads it to set the peek height.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    private Button btnPayNow;
    private TextView tvStrike,tvJust,tvMonth,tvChapterName;
    private LinearLayout llConcept,llTest,llRevision;
    /**
     * Read once in setupDialog and possibly null. When it is null, setValuesInView leaves the
     * layout as inflated and no productId is added to the order extras.
     */
    private MicroProduct product;

    /**
     * The argument bundle stays empty, because all displayed data comes from the application
     * object and the activity intent.
     */
    public static AskToPurchaseChapterBottomSheetFrag newInstance() {
        Bundle args = new Bundle();
        AskToPurchaseChapterBottomSheetFrag fragment = new AskToPurchaseChapterBottomSheetFrag();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The view is inflated without a parent because setContentView places it. Its parent,
        // which the layout-params cast below relies on, exists only after that call.
        final View view = View.inflate(getContext(), R.layout.fragment_purchase_chapter, null);
        dialog.setContentView(view);
        product = QuavodorApplication.getInstance().getChapterMicroProduct();

        // Must run before the click listener and setValuesInView, which both dereference the view
        // fields.
        initViews(view);

        btnPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentOptions();
            }
        });

        setValuesInView();

        // min height
        CoordinatorLayout.LayoutParams param = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        // Reached through the content's parent, whose layout params the line above casts to
        // CoordinatorLayout.LayoutParams.
        CoordinatorLayout.Behavior behavior = param.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior)
        {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // The measured height is known only after a layout pass, so the listener removes
            // itself on its first call and sets the peek height to the full content height. The
            // sheet therefore opens showing all its content.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mBottomSheetBehavior.setPeekHeight(view.getMeasuredHeight());
                }
            });
        }

        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("become_a_paid_member_screen"));

    }

    /**
     * Nothing is touched when product is null. The revision and test rows are hidden first and
     * shown again only when the intent's feature list names them, so a missing list leaves both
     * hidden.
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
            // With a price of 199, s is the Rs string, then "199/- ", a newline and " for a
            // month".
            String s = getResources().getString(R.string.Rs)+product.getPrice()+"/- \n for a month";

            SpannableString spannableString = new SpannableString(s);
            // The match is the space after the newline, so the span [0, i1) covers the currency
            // text, price, "/- " and the newline. Only that part is enlarged 2.5 times and
            // coloured.
            int i1=s.indexOf(" for a month");
            spannableString.setSpan(new RelativeSizeSpan(2.5f),0,i1,0);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)),0,i1,0);

            tvMonth.setText(spannableString);

            // The chapter name and features come from the host activity's intent rather than from
            // fragment arguments.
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
        this.tvStrike= view.findViewById(R.id.tvStrike);
        this.tvJust= view.findViewById(R.id.tvJust);
        this.tvMonth= view.findViewById(R.id.tvMonth);
        this.tvChapterName= view.findViewById(R.id.tvChapterName);
        this.llConcept= view.findViewById(R.id.llConcept);
        this.llTest= view.findViewById(R.id.llTest);
        this.llRevision= view.findViewById(R.id.llRevision);
    }

    /**
     * The sheet opens first with this fragment as the PaymentOptionCallback, so the later
     * selection calls onPaymentOptionSelection. When product is null, the early return skips both
     * tracking calls and the collected grade is discarded.
     */
    private void showPaymentOptions() {
        Utils.showPaymentOption(getActivity().getSupportFragmentManager(), this,1);

        Map<String, Object> properties = new HashMap<>();
        properties.put("Grade_Id", QuavodorApplication.getInstance().getLoggedInUserGradeId());
        if (product == null) {
            return;
        }
        properties.put("ProductID", product.getProductId());
        Utils.trackWebEngageEvent("Add to Cart", properties);

        // The price is reported in INR as a BigDecimal. The empty-string concatenations turn the
        // name, type and id into strings.
        Answers.getInstance().logAddToCart(new AddToCartEvent()
                .putItemPrice(BigDecimal.valueOf(product.getPrice()))
                .putCurrency(Currency.getInstance("INR"))
                .putItemName(""+product.getProductName())
                .putItemType(""+ Utils.getProductType(product.getProductType()))
                .putItemId(""+product.getProductId()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code passed in onPaymentOptionSelection is handled, and any other
        // result delivered here is ignored.
        if (requestCode == 7707) {
            handlePaymentResponse(resultCode, data);
        }
    }

    /**
     * Result codes other than 3 and 4 do nothing. Each handled branch checks getActivity first and
     * waits two seconds before its follow-up step.
     */
    private void handlePaymentResponse(int resultCode, Intent data) {
        switch (resultCode) {
            case 3:
                if(getActivity()!=null){
                    ((ChapterFeaturesActivity)getActivity()).showPaymentDialog(1);

                    // reloadActivity checks getActivity again because the fragment may detach
                    // during the delay.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadActivity();
                        }
                    }, 2000);
                }
                break;
            case 4:
                if(getActivity()!=null){
                    ((BaseActivity)getActivity()).showPaymentDialog(2);

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((BaseActivity)getActivity()).hidePaymentDialog();
                            }
                        }
                    }, 2000);
                }
                break;
        }
    }

    /**
     * Marks hasAccess as 1 in the current intent's extras and opens a new ChapterFeaturesActivity
     * with them. It then sets RESULT_OK, stores access through StudyModuleManager and finishes the
     * current activity. When the extras are null, only the dialog is hidden.
     */
    private void reloadActivity(){
        if(getActivity() != null){
            ChapterFeaturesActivity act = (ChapterFeaturesActivity)getActivity();
            Bundle b = act.getIntent().getExtras();

            act.hidePaymentDialog();
            if(b != null){
                //update chapter details on success
                b.putInt("hasAccess", 1);
                act.openActivity(ChapterFeaturesActivity.class, b);
                act.setResult(Activity.RESULT_OK);
                // The IDs are stored as strings in the extras, and 0 is passed as the fallback
                // argument to Utils.parseInt.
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
        // The host intent's own extras bundle is extended and forwarded, so CreateOrderActivity
        // also receives the chapter keys.
        Intent paymentIntent = new Intent(getActivity(), CreateOrderActivity.class);
        Bundle extras = getActivity().getIntent().getExtras();
        // Without a chapter product no productId is passed, and CreateOrderActivity refuses it.
        if (product != null) {
            extras.putInt("productId", product.getProductId());
        }
        extras.putInt("paymentOption", paymentOption);
        paymentIntent.putExtras(extras);
        // Starting the activity from the fragment returns the result to this fragment's
        // onActivityResult under request code 7707.
        startActivityForResult(paymentIntent, 7707, null);
    }

}
