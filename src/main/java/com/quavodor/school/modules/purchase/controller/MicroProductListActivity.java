/*
 * Shows micro products in a vertical list, either olympiad products only or the application's full
 * list, chosen by an intent flag. It fills the list at once and rebuilds it when
 * syncAllMicroProducts calls back. Tapping a product, via the adapter's callback, opens
 * ProductDetailActivity for result with that product's id. A success or failed payment result
 * coming back is handed to this screen's own caller before it finishes.
 */
package com.quavodor.school.modules.purchase.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.purchase.AskForPaymentCallback;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

public class MicroProductListActivity extends BaseActivity implements AskForPaymentCallback {

    private RecyclerView rclvSubscription;
    private List<MicroProduct> productArrayList = new ArrayList<>();
    /**
     * Read once in onCreate; it picks both the list source and the toolbar title.
     */
    private Boolean olympiad = false;
    private int productIdTemp;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("My Subscriptions"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        olympiad = getIntent().getBooleanExtra("isOlympiadProductOnly", false);

        // initializeUi must run first because it sets the content view that setupToolbar and the
        // list need; the stored list is shown before the sync returns.
        initializeUi();
        setupToolbar();
        getProductList();
        syncProductsAndPrices();
    }

    private void syncProductsAndPrices() {
        // When the sync completes, the list is reloaded and a fresh adapter is set.
        new PurchaseManager().syncAllMicroProducts(new PurchaseManager.SyncProductListener() {
            @Override
            public void onSyncComplete() {
                getProductList();
            }
        });
    }

    /**
     * Each call replaces the field with the list from the chosen source and attaches a new adapter
     * built on it.
     */
    private void getProductList() {
        productArrayList.clear();
        if (olympiad) {
            productArrayList = new PurchaseManager().getProductListOlympiad();
        } else {
            productArrayList = QuavodorApplication.getInstance().getMicroProductList();
        }
        setAdapter(productArrayList);
    }

    private void initializeUi() {
        setContentView(R.layout.micro_product_list_activity);
        rclvSubscription = (RecyclerView) findViewById(R.id.rclvSubscription);
        setLayoutManager();
    }

    private void setLayoutManager() {
        rclvSubscription.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rclvSubscription.setLayoutManager(linearLayoutManager);
        rclvSubscription.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (olympiad) {
            toolbar.setTitle("Olympiad");
        } else {
            toolbar.setTitle("Products");
        }
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setAdapter(List<MicroProduct> list) {
        // The activity is passed both as the context and as the tap callback.
        MicroProductListAdapter microProductListAdapter = new MicroProductListAdapter(this, list, this);
        rclvSubscription.setAdapter(microProductListAdapter);
    }

    @Override
    public void askForPayment(Bundle bundle) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // The adapter's bundle already holds "productId"; "isRedirected" is added before it goes
        // to the detail screen.
        bundle.putBoolean("isRedirected",true);
        intent.putExtras(bundle);
        startActivityForResult(intent, CreateOrderActivity.REQUEST_CODE_FOR_PAYMENT,null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The progress dialog is hidden for every returning result. Only the success and failed
        // codes are forwarded with their intent before finishing, so a cancelled payment leaves
        // the list open.
        hideProgressDialog();
        switch (requestCode) {
            case CreateOrderActivity.REQUEST_CODE_FOR_PAYMENT:
                if ((resultCode == CreateOrderActivity.RESULT_CODE_PAYMENT_SUCCESS
                        || resultCode == CreateOrderActivity.RESULT_CODE_PAYMENT_FAILED)) {
                    setResult(resultCode, data);
                    finish();
                }
        }
    }
}
