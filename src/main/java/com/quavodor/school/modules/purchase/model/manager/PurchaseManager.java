package com.quavodor.school.modules.purchase.model.manager;

import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.parser.PurchaseParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * The products on sale (kept in the "MicroProduct" table, refreshed from the server) and the
 * purchase requests: address, order, payment verification and unsubscribe, and the NUU phone
 * offer. Replies are parsed by PurchaseParser.
 */
public class PurchaseManager extends Manager {

    private static final String PURCHASE_API = "https://www.learning-portal.example/purchaseapi/v1/";

    /** Product types of the olympiads (science, maths, and both). */
    private static final int[] OLYMPIAD_TYPES = {3, 4, 5};
    private static final int CHAPTER_TYPE = 1;
    private static final int CTP_TYPE = 7;
    private static final int BOARD_EXAM_PREP_TYPE = 8;
    private static final int AITS_JEE_TYPE = 9;
    private static final int AITS_NEET_TYPE = 10;

    /** Told when a refresh of the products from the server has ended, whether or not it succeeded. */
    public interface SyncProductListener {
        void onSyncComplete();
    }

    public PurchaseManager() {
        super();
    }

    public PurchaseManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    /* ---------------- requests ---------------- */

    /** Every product on sale with the user's purchase state; the reply replaces the stored products. */
    public void getAllMicroProducts(String tag) {
        getData(PURCHASE_API + "microProducts?userId=" + getUserId(), null, tag);
    }

    /** One product by id; the reply updates the stored product. */
    public void getProductDetail(String tag, int productId) {
        getData(PURCHASE_API + "microProducts?userId=" + getUserId() + "&productId=" + productId, null, tag);
    }

    public void syncAllMicroProducts(final SyncProductListener listener) {
        initWebService(new PurchaseParser(), new SyncResponseListener(listener));
        getAllMicroProducts("GET_ALL_MICRO_PRODUCTS");
    }

    /** Refreshes the product that sells a single chapter, which the application keeps apart. */
    public void syncSingleChapterProductAndPrices(final SyncProductListener listener) {
        initWebService(new PurchaseParser(), new SyncResponseListener(listener));
        getData(PURCHASE_API + "microProducts?userId=" + getUserId() + "&productType=" + CHAPTER_TYPE, null,
                "GET_SINGLE_CHAPTER_PRODUCT");
    }

    /** Stores the delivery address of an order; the reply is the address id. */
    public void postAddress(String tag, String country, String pinCode, String address) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + getUserId());
        params.put("country", country == null ? "" : country);
        params.put("pinCode", pinCode == null ? "" : pinCode);
        params.put("address", address == null ? "" : address);
        postData(PURCHASE_API + "address", null, params, tag);
    }

    /**
     * Creates an unpaid order of the product for the address. The caller's string and number extras
     * (the chapter being bought, for example) go with it; the server prices the order itself.
     */
    public void createPurchaseOrder(String tag, String addressId, MicroProduct product, Bundle extras) {
        Map<String, String> params = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String || value instanceof Number) {
                    params.put(key, String.valueOf(value));
                }
            }
        }
        params.put("userId", "" + getUserId());
        params.put("productId", "" + product.getProductId());
        params.put("addressId", addressId);
        postData(PURCHASE_API + "orders", null, params, tag);
    }

    /** Asks the server whether the payment made for the order went through; the reply is true or false. */
    public void verifyPayment(String tag, String orderPaymentId, String paymentId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + getUserId());
        params.put("orderPaymentId", orderPaymentId == null ? "" : orderPaymentId);
        params.put("paymentId", paymentId == null ? "" : paymentId);
        postData(PURCHASE_API + "orders/verify", null, params, tag);
    }

    /** Stops the monthly renewal of a subscription; the reply is the server's message. */
    public void unScribe(String tag, String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + getUserId());
        params.put("productId", productId);
        postData(PURCHASE_API + "unsubscribe", null, params, tag);
    }

    /** The NUU phone offer of this user on this device, with its coupon once it is activated. */
    public void checkNuuOffer(String tag, String deviceId) {
        getData(PURCHASE_API + "nuuOffer?userId=" + getUserId() + "&deviceId=" + deviceId, null, tag);
    }

    /** Activates the NUU phone offer on this device; the reply carries the coupon. */
    public void activateNuuOffer(String tag, String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + getUserId());
        params.put("deviceId", deviceId);
        postData(PURCHASE_API + "nuuOffer", null, params, tag);
    }

    private int getUserId() {
        return QuavodorApplication.getInstance().getLoggedInUserId();
    }

    /* ---------------- stored products ---------------- */

    private Dao<MicroProduct, Integer> getMicroProductDao() throws SQLException {
        ConnectionSource connectionSource = getHelper().getConnectionSource();
        TableUtils.createTableIfNotExists(connectionSource, MicroProduct.class);
        return DaoManager.createDao(connectionSource, MicroProduct.class);
    }

    /**
     * Replaces the stored products with those of the server's full list, keeping the open order of a
     * payment in progress.
     */
    public void saveAllMicroProducts(final List<MicroProduct> products) {
        try {
            final Dao<MicroProduct, Integer> dao = getMicroProductDao();
            // One transaction: the replies are stored on Volley's threads, and a screen reading the
            // products meanwhile must not find the table cleared by another sync.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Map<Integer, String> openOrders = new HashMap<>();
                    for (MicroProduct stored : dao.queryForAll()) {
                        openOrders.put(stored.getProductId(), stored.getOrderId());
                    }
                    TableUtils.clearTable(getHelper().getConnectionSource(), MicroProduct.class);
                    for (MicroProduct product : products) {
                        if (product.getOrderId() == null) {
                            product.setOrderId(openOrders.get(product.getProductId()));
                        }
                        dao.createOrUpdate(product);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetApplicationProducts();
    }

    public void updateProduct(MicroProduct product) {
        try {
            getMicroProductDao().createOrUpdate(product);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        resetApplicationProducts();
    }

    /** The application's cached product lists are read again from the table on their next use. */
    private static void resetApplicationProducts() {
        QuavodorApplication application = QuavodorApplication.getInstance();
        application.setMicroProducts(null);
        application.setChapterMicroProduct(null);
    }

    private List<MicroProduct> getAllStoredProducts() {
        try {
            return getMicroProductDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** The products the product list offers; the chapter product is bought from a chapter instead. */
    public List<MicroProduct> getProductList() {
        List<MicroProduct> products = new ArrayList<>();
        for (MicroProduct product : getAllStoredProducts()) {
            if (product.getProductType() != CHAPTER_TYPE) {
                products.add(product);
            }
        }
        return products;
    }

    public List<MicroProduct> getProductListOlympiad() {
        List<MicroProduct> products = new ArrayList<>();
        for (MicroProduct product : getAllStoredProducts()) {
            if (isOlympiadType(product.getProductType())) {
                products.add(product);
            }
        }
        return products;
    }

    public MicroProduct getMicroProductById(int productId) {
        try {
            return getMicroProductDao().queryForId(productId);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public MicroProduct getProductByProductId(int productId) {
        return getMicroProductById(productId);
    }

    /** The first stored product of the type, or null. */
    public MicroProduct getMicroProductByType(int productType) {
        try {
            List<MicroProduct> products = getMicroProductDao().queryForEq("productType", productType);
            return products.isEmpty() ? null : products.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /* ---------------- what the user bought ---------------- */

    public boolean hasOlympiadProduct() {
        for (int type : OLYMPIAD_TYPES) {
            if (hasActiveProduct(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCTPProduct() {
        return hasActiveProduct(CTP_TYPE);
    }

    public boolean hasBoardExamPrepProduct() {
        return hasActiveProduct(BOARD_EXAM_PREP_TYPE);
    }

    public boolean hasAitsJeeProduct() {
        return hasActiveProduct(AITS_JEE_TYPE);
    }

    public boolean hasAitsNeetProduct() {
        return hasActiveProduct(AITS_NEET_TYPE);
    }

    /** Bought and not yet ended. */
    private boolean hasActiveProduct(int productType) {
        for (MicroProduct product : getAllStoredProducts()) {
            if (product.getProductType() == productType && product.getIsPurchased() == 1
                    && (product.getEndDateTimeStamp() == 0 || product.getEndDateTimeStamp() > System.currentTimeMillis())) {
                return true;
            }
        }
        return false;
    }

    /** The first of the courses that the user's purchases open, or -1 when none is. */
    public int isUserPaidForDailyDose(List<Integer> courseIds) {
        ProductManager productManager = new ProductManager();
        for (Integer courseId : courseIds) {
            if (productManager.getProductStatus(String.valueOf(courseId))) {
                return courseId;
            }
        }
        return -1;
    }

    private static boolean isOlympiadType(int productType) {
        for (int type : OLYMPIAD_TYPES) {
            if (type == productType) {
                return true;
            }
        }
        return false;
    }

    /** The parser stores what a refresh brings; the listener is only told that it ended. */
    private static class SyncResponseListener implements OnAPIResponseListener {

        private final SyncProductListener listener;

        SyncResponseListener(SyncProductListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAPIResponse(AppData appData, String tag) {
            listener.onSyncComplete();
        }

        @Override
        public void onInternalServerError(String message, String tag) {
            listener.onSyncComplete();
        }

        @Override
        public void onAPIParsingException(JSONException e, String tag) {
            listener.onSyncComplete();
        }
    }
}
