package com.quavodor.school.modules.dashboard.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.user.model.data.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The user's subscriptions. "Upgrade" on one looks up what it can be upgraded to and, when there
 * is something, opens UpgradeCourseActivity for it.
 */
public class ViewSubscriptionActivity extends BaseActivity implements OnAPIResponseListener {

    private static final String TAG_UPGRADED_PRODUCT_LIST = "get_upgraded_product_list";
    private static final String TAG_UPGRADED_PRODUCT_INFO = "get_upgraded_product_info";

    private int clickedProductId;
    private int pbmId;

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
        List<ProductInfo> products = new AccountManager().getProductList();
        if (products == null || products.isEmpty()) {
            tvNoSubscription.setVisibility(View.VISIBLE);
            rvSubscriptions.setVisibility(View.GONE);
        } else {
            tvNoSubscription.setVisibility(View.GONE);
            rvSubscriptions.setAdapter(new SubscriptionAdapter(products));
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
     * The ids are kept for UpgradeCourseActivity, which opens once the upgrade options arrive.
     */
    private void upgrade(ProductInfo product) {
        clickedProductId = product.getProductId();
        pbmId = product.getAssociated_order_detail_id();
        showProgressDialog(this);
        new AccountManager(new UserApiParser(), this).getUpgradedProducts(TAG_UPGRADED_PRODUCT_LIST, clickedProductId + "");
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        if (data == null || !data.isSucceeded() || data.getData() == null) {
            hideProgressDialog();
            handleCommonErrors(data);
            return;
        }
        switch (tag) {
            case TAG_UPGRADED_PRODUCT_LIST:
                ProductInfo productInfo = (ProductInfo) data.getData();
                if ("0".equals(productInfo.getLinkedProductIds())) {
                    hideProgressDialog();
                    showShortToast("No Products To Upgrade");
                } else {
                    new AccountManager(new UserApiParser(productInfo.getProductId()), this)
                            .getUpgradedProductInfo(TAG_UPGRADED_PRODUCT_INFO, productInfo.getLinkedProductIds());
                }
                break;
            case TAG_UPGRADED_PRODUCT_INFO:
                hideProgressDialog();
                List<ProductInfo> options = (List<ProductInfo>) data.getData();
                if (options.isEmpty()) {
                    showShortToast("No Products To Upgrade");
                } else {
                    Intent intent = new Intent(this, UpgradeCourseActivity.class);
                    intent.putExtra("clickedProductId", clickedProductId);
                    intent.putExtra("pbmId", pbmId);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
    }

    private class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {

        private final List<ProductInfo> products;

        SubscriptionAdapter(List<ProductInfo> products) {
            this.products = new ArrayList<>(products);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_subscription_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ProductInfo product = products.get(position);
            holder.tvName.setText(product.getProductName());
            holder.btnUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgrade(product);
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName;
            final Button btnUpgrade;

            ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvSubscriptionName);
                btnUpgrade = itemView.findViewById(R.id.btnUpgradeSubscription);
            }
        }
    }
}
