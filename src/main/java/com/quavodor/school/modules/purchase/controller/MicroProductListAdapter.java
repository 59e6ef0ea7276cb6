/*
 * Binds each MicroProduct to a card showing an icon chosen by product type, the price, the name
 * and an optional struck-through price. Taps go back through AskForPaymentCallback with a bundle
 * holding the product id. ViewHolder finds the card's views once when it is created, and each bind
 * fills them for one position.
 */
package com.quavodor.school.modules.purchase.controller;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.modules.purchase.AskForPaymentCallback;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;

import java.util.ArrayList;
import java.util.List;

public class MicroProductListAdapter extends RecyclerView.Adapter<MicroProductListAdapter.ViewHolder> {

    private List<MicroProduct> productList = new ArrayList<>();
    private Context context;
    private AskForPaymentCallback askForPaymentCallback;

    public MicroProductListAdapter(Context context, List<MicroProduct> productList, AskForPaymentCallback askForPaymentCallback) {
        this.context = context;
        // Replaces the initial empty list with the caller's list; item count and binding read from
        // it.
        this.productList = productList;
        this.askForPaymentCallback = askForPaymentCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_litview_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setData(holder, position);
    }

    private void setData(ViewHolder holder, int position) {
        MicroProduct microProduct = getItem(position);
        // icon by product type
        if (microProduct.getProductType() == 2) {
            holder.ivIcon.setImageResource(R.drawable.category_ask_answer);
        } else if (microProduct.getProductType() == 6) {
            holder.ivIcon.setImageResource(R.drawable.category_test_generator);
        } else if (microProduct.getProductType() == 5) {
            holder.ivIcon.setImageResource(R.drawable.olympiad_maths_science);
        } else if (microProduct.getProductType() == 3) {
            holder.ivIcon.setImageResource(R.drawable.olympiad_science);
        } else if (microProduct.getProductType() == 4) {
            holder.ivIcon.setImageResource(R.drawable.olympiad_maths);
        }
        String price = "";
        // A subscription type of "0" shows a plain price; any other value adds "/month", for
        // example price 99 with type "1" gives "₹99/month". getSubscriptionType() must not be
        // null, since equals is called on it.
        if (microProduct.getSubscriptionType().equals("0")) {
            price = "₹" + microProduct.getPrice();
        } else {
            price = "₹" + microProduct.getPrice() + "/month";
        }
        holder.tvPrice.setText(price);
        holder.tvSubscriptionName.setText(microProduct.getProductName());
        showOfferCard(holder, microProduct);
    }

    private void showOfferCard(ViewHolder holder, final MicroProduct microProduct) {
        // A strike-through price of 0 hides the view. Any other value is shown with the same
        // suffix rule, and the strike flag is ORed into the existing paint flags.
        if (microProduct.getStrikeThroughPrice() != 0) {
            holder.tvStrikePrice.setVisibility(View.VISIBLE);
            String price = "";
            if (microProduct.getSubscriptionType().equals("0")) {
                price = "₹" + microProduct.getStrikeThroughPrice();
            } else {
                price = "₹" + microProduct.getStrikeThroughPrice() + "/month";
            }
            holder.tvStrikePrice.setText(price);
            holder.tvStrikePrice.setPaintFlags(holder.tvStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.tvStrikePrice.setVisibility(View.GONE);
        }

        // The listener is set on every bind so it captures the product for the current position.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("productId", microProduct.getProductId());
                askForPaymentCallback.askForPayment(bundle);
            }
        });
    }

    private MicroProduct getItem(int position) {
        return productList.get(position);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Views are looked up once per holder so binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSubscriptionName, tvStrikePrice,tvPrice;
        private CardView card_view;
        private ImageView ivIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            tvSubscriptionName = (TextView) itemView.findViewById(R.id.tvSubscriptionName);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvStrikePrice = (TextView) itemView.findViewById(R.id.tvStrikePrice);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
