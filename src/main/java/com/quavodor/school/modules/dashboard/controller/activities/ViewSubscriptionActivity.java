/*
 * Shows the subscriptions returned by a no-argument AccountManager's getProductList, which hands
 * back the list directly with no reply callback. The list goes to ProductButtonAdapter with this
 * screen's row layout. Tapping a row's button starts UpgradeCourseActivity with that product's id
 * and its order detail id. That activity does the network lookups.
 */
package com.quavodor.school.modules.dashboard.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.user.model.data.ProductInfo;

import java.util.List;

/**
 * The user's subscriptions. "Upgrade" on one opens UpgradeCourseActivity for it.
 */
public class ViewSubscriptionActivity extends BaseActivity {

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("view_subscription"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_subscription);
        setupToolbar();
        RecyclerView rvSubscriptions = findViewById(R.id.rvSubscriptions);
        TextView tvNoSubscription = findViewById(R.id.tvNoSubscription);
        rvSubscriptions.setLayoutManager(new LinearLayoutManager(this));
        // The call returns the list directly, so there is no loading state. A null result is
        // treated the same as an empty list.
        List<ProductInfo> products = new AccountManager().getProductList();
        // With nothing to show, the empty message replaces the list and no adapter is set.
        if (products == null || products.isEmpty()) {
            tvNoSubscription.setVisibility(View.VISIBLE);
            rvSubscriptions.setVisibility(View.GONE);
        } else {
            tvNoSubscription.setVisibility(View.GONE);
            rvSubscriptions.setAdapter(new ProductButtonAdapter(products, R.layout.view_subscription_item,
                    R.id.tvSubscriptionName, R.id.btnUpgradeSubscription, new ProductButtonAdapter.OnProductClick() {
                @Override
                public void onProductClick(ProductInfo product) {
                    upgrade(product);
                }
            }));
        }
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("My subscriptions");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * UpgradeCourseActivity looks up what the subscription can be upgraded to and lists it.
     */
    private void upgrade(ProductInfo product) {
        Intent intent = new Intent(this, UpgradeCourseActivity.class);
        // These keys must match the ones UpgradeCourseActivity reads with getIntExtra. A wrong key
        // or a non-int value would reach it as 0.
        intent.putExtra("clickedProductId", product.getProductId());
        intent.putExtra("pbmId", product.getAssociated_order_detail_id());
        startActivity(intent);
    }
}
