/*
 * Binds a list of products to rows whose layout and view ids the caller chooses, so two screens
 * can share it with different row designs. The holder finds the name and the button by those ids.
 * Only the button is wired: a tap hands that row's product to the callback, and taps elsewhere on
 * the row do nothing.
 */
package com.quavodor.school.modules.dashboard.controller.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.modules.user.model.data.ProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of products, each its name and a button, for the subscription and upgrade screens.
 */
class ProductButtonAdapter extends RecyclerView.Adapter<ProductButtonAdapter.ViewHolder> {

    interface OnProductClick {
        void onProductClick(ProductInfo product);
    }

    private final List<ProductInfo> products;
    private final int layoutId, nameId, buttonId;
    private final OnProductClick onProductClick;

    ProductButtonAdapter(List<ProductInfo> products, int layoutId, int nameId, int buttonId, OnProductClick onProductClick) {
        // The caller's list is copied, so later changes to it do not reach the adapter. A null
        // list fails here.
        this.products = new ArrayList<>(products);
        this.layoutId = layoutId;
        this.nameId = nameId;
        this.buttonId = buttonId;
        this.onProductClick = onProductClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductInfo product = products.get(position);
        holder.tvName.setText(product.getProductName());
        // Holders are reused, so the listener is set again on each bind to capture this position's
        // product.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductClick.onProductClick(product);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final Button button;

        ViewHolder(View itemView) {
            super(itemView);
            // If the row layout lacks either id, findViewById gives null and binding fails.
            tvName = itemView.findViewById(nameId);
            button = itemView.findViewById(buttonId);
        }
    }
}
