/*
 * Finds upgrade options in two chained requests that share onAPIResponse and are told apart by
 * their tags. The first request returns the subscribed product. If it links other products, a
 * second request fetches those, and the reply fills the list through ProductButtonAdapter. The
 * spinner shown by fetchUpgradeOptions stays up through both requests. It is hidden when the list
 * arrives, when there is nothing to show, or on any failure, and every failure path ends by
 * showing the empty message.
 */
package com.quavodor.school.modules.dashboard.controller.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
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
import com.quavodor.school.modules.purchase.controller.ProductDetailActivity;
import com.quavodor.school.modules.user.model.data.ProductInfo;

import java.util.List;

import org.json.JSONException;

/**
 * Lists the products the user's subscription ("clickedProductId", bought in order detail "pbmId")
 * can be upgraded to. The product is looked up again, then its linked products; choosing one opens
 * its product page, where it is bought as usual.
 */
public class UpgradeCourseActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * These tags both route each reply and serve as the switch cases, so they must stay
     * compile-time constants.
     */
    private static final String TAG_UPGRADED_PRODUCT_LIST = "get_upgraded_product_list";
    private static final String TAG_UPGRADED_PRODUCT_INFO = "get_upgraded_product_info";

    private int clickedProductId;
    private int pbmId;
    private ProgressBar progressBar;
    private TextView tvEmpty;
    private RecyclerView rvOptions;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("upgrade_course"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_course);
        // A missing extra gives 0, which is then sent and passed on to the product page unchanged.
        clickedProductId = getIntent().getIntExtra("clickedProductId", 0);
        pbmId = getIntent().getIntExtra("pbmId", 0);
        progressBar = findViewById(R.id.progressBarUpgrade);
        tvEmpty = findViewById(R.id.tvUpgradeEmpty);
        rvOptions = findViewById(R.id.rvUpgradeOptions);
        rvOptions.setLayoutManager(new LinearLayoutManager(this));
        setupToolbar();
        fetchUpgradeOptions();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Upgrade your course");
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

    private void fetchUpgradeOptions() {
        progressBar.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);
        // The product id is sent as text. The reply comes back to onAPIResponse under the list
        // tag.
        new AccountManager(new UserApiParser(), this).getUpgradedProducts(TAG_UPGRADED_PRODUCT_LIST, clickedProductId + "");
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // A null reply, a failed one, or one with no payload ends the flow the same way, whichever
        // request it answered.
        if (data == null || !data.isSucceeded() || data.getData() == null) {
            progressBar.setVisibility(View.GONE);
            handleCommonErrors(data);
            showEmpty();
            return;
        }
        // A tag matching neither case does nothing, and the spinner stays visible.
        switch (tag) {
            case TAG_UPGRADED_PRODUCT_LIST:
                ProductInfo productInfo = (ProductInfo) data.getData();
                // "0" means there are no linked products. Any other value is passed on as it is to
                // the second request.
                if ("0".equals(productInfo.getLinkedProductIds())) {
                    progressBar.setVisibility(View.GONE);
                    showEmpty();
                } else {
                    // The spinner is left on, because this request's reply will land in the next
                    // case.
                    new AccountManager(new UserApiParser(productInfo.getProductId()), this)
                            .getUpgradedProductInfo(TAG_UPGRADED_PRODUCT_INFO, productInfo.getLinkedProductIds());
                }
                break;
            case TAG_UPGRADED_PRODUCT_INFO:
                progressBar.setVisibility(View.GONE);
                // The cast relies on the parser returning a list of ProductInfo for this tag.
                List<ProductInfo> options = (List<ProductInfo>) data.getData();
                if (options.isEmpty()) {
                    showEmpty();
                } else {
                    // A new adapter replaces any earlier one; a tap opens that option's product
                    // page.
                    rvOptions.setAdapter(new ProductButtonAdapter(options, R.layout.upgrade_course_item,
                            R.id.tvUpgradeProductName, R.id.btnUpgrade, new ProductButtonAdapter.OnProductClick() {
                        @Override
                        public void onProductClick(ProductInfo option) {
                            openUpgrade(option);
                        }
                    }));
                }
                break;
        }
    }

    /**
     * Only the message is shown; an adapter set earlier is not removed.
     */
    private void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText("No Products To Upgrade");
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // The server's message is shown as a toast before the empty text.
        progressBar.setVisibility(View.GONE);
        showShortToast(message);
        showEmpty();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parsing failure shows no message, only the empty text.
        progressBar.setVisibility(View.GONE);
        showEmpty();
    }

    /**
     * Opens the chosen product's page; the ids of the subscription being upgraded go along.
     */
    private void openUpgrade(ProductInfo option) {
        Bundle bundle = new Bundle();
        bundle.putInt("productId", option.getProductId());
        // These travel with the chosen product so its page knows which subscription and order it
        // replaces; both are 0 if the extras were missing.
        bundle.putInt("upgradeFromProductId", clickedProductId);
        bundle.putInt("pbmId", pbmId);
        openActivity(ProductDetailActivity.class, bundle);
    }
}
