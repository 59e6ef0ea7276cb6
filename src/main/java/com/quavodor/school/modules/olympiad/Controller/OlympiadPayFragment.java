/*
 * Shows one olympiad product's name, price, optional struck-through price, description and icon,
 * and starts its purchase. The product is looked up by the type passed in the arguments, drawn
 * once from local data and drawn again when a product sync reports completion. Tapping the buy
 * button opens a payment option sheet with this fragment as the callback and logs an add-to-cart
 * event. The chosen option starts CreateOrderActivity for a result under request code 7707, and
 * result codes 3 and 4 from it drive the host BaseActivity's payment dialog.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.school.modules.purchase.controller.ShowPaymentOptionBottomSheet;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;

import java.math.BigDecimal;
import java.util.Currency;

public class OlympiadPayFragment extends Fragment implements View.OnClickListener  , ShowPaymentOptionBottomSheet.PaymentOptionCallback {

    private TextView tvSubscriptionName;
    private TextView tvSubscriptionRate , tv_offerMessage;
    private ImageView ivIcon, iv_top;
    private TextView tvBtnSubscribe;
    private MicroProduct product;
    private TextView tvDescription,tvStrikePrice, tvPrice;

    /**
     * Product type read from the arguments in onCreate; every product lookup in this fragment,
     * both the first one and the one after sync, uses it.
     */
    int Product_Type;

    public interface SubscriptionType {
        String SUBSCRIBE = "Buy Now";
        String UNSUBSCRIBE = "Unsubscribe";
    }

    public OlympiadPayFragment() {
    }

    /**
     * onCreate reads the type back from the "productType" argument, so the fragment has to be
     * created through this factory for getArguments() to hold it.
     */
    public static OlympiadPayFragment newInstance(int productType) {
        OlympiadPayFragment fragment = new OlympiadPayFragment();

        Bundle args = new Bundle();
        args.putInt("productType", productType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Product_Type = getArguments().getInt("productType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ask_pay, container,
                false);
        // First render uses whatever product is already stored locally, which may be null; the
        // view setters below then leave the layout defaults in place.
        product = (new PurchaseManager()).getMicroProductByType(Product_Type);
        tvSubscriptionName = (TextView) rootView.findViewById(R.id.tvSubscriptionName);
        tvSubscriptionRate = (TextView) rootView.findViewById(R.id.tvSubscriptionRate);
        tvBtnSubscribe = (TextView) rootView.findViewById(R.id.tvBtnSubscribe);
        ivIcon = (ImageView) rootView.findViewById(R.id.ivIcon);
        iv_top = rootView.findViewById(R.id.iv_top);
        tvDescription = (TextView) rootView.findViewById(R.id.tvDescription);
        tvStrikePrice = (TextView) rootView.findViewById(R.id.tvStrikePrice);
        tv_offerMessage = rootView.findViewById(R.id.tv_offerMessage);
        tvPrice = (TextView) rootView.findViewById(R.id.tvPrice);
        tvDescription = (TextView) rootView.findViewById(R.id.tvDescription);
        tvBtnSubscribe.setOnClickListener(this);

        initValues();
        showOfferCard();
        // When the sync reports completion, the product is looked up again and both fill steps run
        // a second time, so the screen shows the data read after the sync.
        new PurchaseManager().syncAllMicroProducts(new PurchaseManager.SyncProductListener() {
            @Override
            public void onSyncComplete() {
                product = (new PurchaseManager()).getMicroProductByType(Product_Type);
                initValues();
                showOfferCard();
            }
        });
        return rootView;
    }

    /**
     * The struck-through price appears only for a loaded product with a nonzero strike price;
     * otherwise its visibility is left as the layout sets it.
     */
    private void showOfferCard() {
        if (product != null && product.getStrikeThroughPrice() != 0) {
            tvStrikePrice.setVisibility(View.VISIBLE);
            tvStrikePrice.setText("₹" + product.getStrikeThroughPrice());
            // OR-ing the flag keeps the paint flags the view already had and adds the
            // strike-through line.
            tvStrikePrice.setPaintFlags(tvStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    private void applySlideAnim(View view) {
        Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_to_center);
        view.startAnimation(slideAnimation);
    }
    /**
     * Does nothing while the product is null. Type 3 selects the combined icon and type 4 the math
     * icon; any other type keeps the layout's images but still gets its text, price and button
     * filled in.
     */
    private void initValues() {
        if (product != null) {

            if( product.getProductType()== 3)
            {
                ivIcon.setImageResource(R.drawable.ic_olympiad_combined_1);
                iv_top.setImageResource(R.drawable.olympiad);
            }
            else if( product.getProductType()== 3)
            {
                ivIcon.setImageResource(R.drawable.ic_olympiad_science);
                iv_top.setImageResource(R.drawable.olympiad);
            }
            else if (product.getProductType() == 4)
            {
                ivIcon.setImageResource(R.drawable.ic_olympiad_math);
                iv_top.setImageResource(R.drawable.olympiad);
            }

            // The product description is HTML, so it is parsed rather than set as raw text.
            tvDescription.setText(Html.fromHtml(product.getProductDesc()));

            tvBtnSubscribe.setText("Buy Now");
            tvBtnSubscribe.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color.color_primary));

            // Both price views show the same price with a rupee prefix, e.g. a price of 499 reads
            // "₹499".
            tvSubscriptionRate.setText("₹" + product.getPrice());
            tvPrice.setText("₹" + product.getPrice());
            tvSubscriptionName.setText(product.getProductName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7707: request code used when starting CreateOrderActivity
        if (requestCode == 7707) {
            handlePaymentResponse(resultCode, data);
        }
    }

    /**
     * Result code 4 shows payment dialog 2. Result code 3 shows dialog 1 and then opens
     * OlympiadActivity. Other codes do nothing. The casts require the host activity to be a
     * BaseActivity.
     */
    private void handlePaymentResponse(int resultCode, Intent data) {
        switch (resultCode) {
            case 4:
                ((BaseActivity) getActivity()).showPaymentDialog(2);
                break;
            case 3:
                ((BaseActivity) getActivity()).showPaymentDialog(1);

                ((BaseActivity) getActivity()).openActivity(OlympiadActivity.class , null);
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBtnSubscribe:
                // Clicks are ignored until a product has been loaded.
                if (product != null) {

                    Utils.showPaymentOption(getActivity().getSupportFragmentManager()
                            , OlympiadPayFragment.this
                            , product.getProductType());

                    // Price is passed as a BigDecimal in INR; the empty-string concatenations turn
                    // the name, type label and id into strings.
                    AddToCartEvent addToCartEvent = (new AddToCartEvent()).putItemPrice(BigDecimal.valueOf(product.getPrice()))
                            .putCurrency(Currency.getInstance("INR"))
                            .putItemName("" + product.getProductName())
                            .putItemType("" + Utils.getProductType(product.getProductType()))
                            .putItemId("" + product.getProductId());
                    Answers.getInstance().logAddToCart(addToCartEvent);
                }
                break;
        }
    }

    @Override
    public void onPaymentOptionSelection(int selectedOption) {
        // Uses the product held at the moment the option arrives and sends its id with the
        // selected option; the result comes back to onActivityResult under 7707.
        Intent intent = new Intent(getActivity(), CreateOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("productId", product.getProductId());
        bundle.putInt("paymentOption", selectedOption);
        intent.putExtras(bundle);
        startActivityForResult(intent, 7707, null);
    }
}
