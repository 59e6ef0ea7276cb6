/*
 * Stores and looks up the logged-in user's purchase records and product-access records in local
 * ORMLite tables, reached through the DAOs that getHelper() returns. Most lookups filter by the
 * user id from QuavodorApplication and take the first matching purchase. That purchase is returned
 * only if validateOfflineProduct finds the current time inside its start/end window; otherwise the
 * lookup gives null. persistProductPurchaseDetail inserts new purchases in one batch, stamps the
 * current time as the start date of the lowest grade/board row, and may set the simultaneous flag
 * in shared preferences. Salt and data-version updates write rows back one at a time, while access
 * records live in a second table and are summarised by course id.
 */
package com.quavodor.school.modules.mnOffline.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.BordGradeCourseMap;
import com.quavodor.school.modules.mnOffline.model.data.ProductAccessData;
import com.quavodor.school.modules.mnOffline.model.data.PurchaseDetailData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Declares no fields of its own, and every method reads the current user id at call time. Results
 * therefore follow whoever is logged in when the call is made.
 */
public class ProductManager extends Manager {
    
    /**
     * Picks the user's first purchase row whose alohaKey is null, meaning one that updateSalt has
     * not yet filled. It returns that row only when validateOfflineProduct accepts its dates; no
     * match, a closed window or an SQLException all give null.
     */
    public PurchaseDetailData getOfflineProductForNavigation(int boardId, int gradeId, int productId) {
        List<PurchaseDetailData> purchaseDetailDatas = null;
        try {
            QueryBuilder queryBuilder = getHelper().getPurchaseDetailDao().queryBuilder();
            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId()).
                    and().isNull("alohaKey");
            purchaseDetailDatas = queryBuilder.query();
            if (purchaseDetailDatas != null && purchaseDetailDatas.size() > 0) {
                PurchaseDetailData purchaseDetailData = purchaseDetailDatas.get(0);
                // Validation has a side effect: if the row's end date is already past,
                // FileManager's deleteContent runs before null is returned.
                boolean result = validateOfflineProduct(purchaseDetailData.getStartDate(), purchaseDetailData.getEndDate());
                if (result) {
                    return purchaseDetailData;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the first row for this user, board and grade is tested. If that row is out of its
     * window the result is null, even when a later row would pass, and a swallowed SQLException
     * also yields null.
     */
    public PurchaseDetailData getOfflineProduct(int boardId, int gradeId, int productId, String startDate, String endDate) {
        List<PurchaseDetailData> purchaseDetailDatas = null;
        try {
            QueryBuilder queryBuilder = getHelper().getPurchaseDetailDao().queryBuilder();
            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId()).
            and().eq("boardId", boardId).
            and().eq("gradeId", gradeId);
            purchaseDetailDatas = queryBuilder.query();
            if (purchaseDetailDatas != null && purchaseDetailDatas.size() > 0) {
                PurchaseDetailData purchaseDetailData = purchaseDetailDatas.get(0);
                boolean result = validateOfflineProduct(purchaseDetailData.getStartDate(), purchaseDetailData.getEndDate());
                if (result) {
                    return purchaseDetailData;
                } else {
                    return null;
                }
            }
        } catch (SQLException ex) {

        }
        return null;
    }

    /**
     * Parses both strings with the pattern yyyy-MM-dd hh:mm:ss and returns true only when now lies
     * strictly between them. An empty start date or a parse failure leaves a date null, so the
     * result is false. Example: with a start one day ago and an end one day ahead the result is
     * true; with an end one day ago, deleteContent is called and false is returned.
     */
    public boolean validateOfflineProduct(String startDate, String endDate) {
        Date startT = null, endT = null, currentT = null;
        // A new formatter is built on each call, so no formatter state is shared between calls.
        DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        if (!TextUtils.isEmpty(startDate)) {
            try {
                startT = timeFormat.parse(startDate);
                // endDate is parsed only when startDate is non-empty. If startDate parses but
                // endDate fails, endT stays null and the window check below gives false.
                endT = timeFormat.parse(endDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        currentT = new Date();
        if (startT != null && endT != null) {
            // Both comparisons are strict, so a current time exactly equal to either bound counts
            // as outside the window.
            if (currentT.after(startT) && currentT.before(endT)) {
                return true;
            }else if(currentT.after(endT)){
                //delete content
                FileManager.getInstance().deleteContent();
            }
        }
        return false;
    }

    /**
     * Called with two end dates by checkIsSimultaneousProduct, not with a start and an end. It
     * returns true only when both strings parse to the same instant; an empty first argument or
     * unparseable text gives false.
     */
    public boolean validateMultigradeOfflineProduct(String startDate, String endDate) {
        Date startT = null, endT = null;
        DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        if (!TextUtils.isEmpty(startDate)) {
            try {
                startT = timeFormat.parse(startDate);
                endT = timeFormat.parse(endDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        if (startT != null && endT != null) {
            if (startT.compareTo(endT) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inside one ORMLite batch, each incoming row is inserted only if the user has no row yet with
     * the same productId, boardId and gradeId. Existing purchases therefore keep their stored
     * dates, salt and version. A failure on one row is logged and the loop goes on, and a failure
     * of the whole batch is also logged. setStartDate and checkIsSimultaneousProduct run
     * afterwards either way.
     */
    public void persistProductPurchaseDetail(final List<PurchaseDetailData> purchaseDetailDataList) {
    	MLog.d("data", "data updated");
        try {
            getHelper().getPurchaseDetailDao().callBatchTasks(new Callable<PurchaseDetailData>() {

                @Override
                public PurchaseDetailData call() throws Exception {
                   for(PurchaseDetailData purchaseDetailDataTable :purchaseDetailDataList) {
                	QueryBuilder queryBuilder = getHelper().getPurchaseDetailDao().queryBuilder();
    	            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId()).
    	                and().eq("productId", purchaseDetailDataTable.getProductId()).
    	                and().eq("boardId", purchaseDetailDataTable.getBoardId()).
    	                and().eq("gradeId", purchaseDetailDataTable.getGradeId());
    	             List<PurchaseDetailData> purchaseDetailDatas = queryBuilder.query();
    	             // createOrUpdate is reached only when no matching row exists for this user.
    	             if (purchaseDetailDatas != null && purchaseDetailDatas.isEmpty()) {
    	                try{
    	                getHelper().getPurchaseDetailDao().createOrUpdate(purchaseDetailDataTable);
    	                }catch(Exception e){
    	                	e.printStackTrace();
    	                }
    	              }
                   }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // set start date of the first product
        setStartDate();
        // The simultaneity check runs over every purchase row in the table, not only the logged-in
        // user's.
        try{
           checkIsSimultaneousProduct(getHelper().getPurchaseDetailDao().queryForAll());
           MLog.d("data", "data");
        }catch(Exception e){
           
        }
    }

    /**
     * Returns all purchase rows without a user filter, or null on any exception.
     */
    public List<PurchaseDetailData> getAllProductList() {
        try {
            List<PurchaseDetailData> purchaseDetailDatas = getHelper().getPurchaseDetailDao().queryForAll();
            MLog.d("data", "data");
            return purchaseDetailDatas;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Filters mappings by user, the application's current course id and the board of the new
     * profile data. Returns null on SQLException.
     */
    public List<BordGradeCourseMap> getMappedProductList() {
        try {
            QueryBuilder queryBuilder = getHelper().getBoardGradeCourseMapDao().queryBuilder();
            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId()).
            and().eq("courseId", QuavodorApplication.getInstance().getCourseId()).
            and().eq("boardId",QuavodorApplication.getInstance().getNewProfileData().getBoardId());
            List<BordGradeCourseMap> purchaseDetailDatas = queryBuilder.query();
            if (purchaseDetailDatas != null) {
                purchaseDetailDatas.size();
            }
            return purchaseDetailDatas;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Compares the first row's end date with each later row's and stops at the first mismatch;
     * zero or one row leaves the flag true. Example: end dates A, A, B give false at index 2. When
     * the flag is true and the user has at least two purchases, setSimultaenousActivated(true) is
     * stored. This method never stores false.
     */
    private void checkIsSimultaneousProduct(List<PurchaseDetailData> purchaseDetailDatas) {
        boolean isSimultaneous = true;
        if (purchaseDetailDatas != null && purchaseDetailDatas.size() > 1) {
            PurchaseDetailData purchaseDetailData = purchaseDetailDatas.get(0);
            for (int i = 1; i < purchaseDetailDatas.size(); i++) {
                isSimultaneous = validateMultigradeOfflineProduct(purchaseDetailData.getEndDate(), purchaseDetailDatas.get(i).getEndDate());
                if(!isSimultaneous){
                    break;
                }
            }
        }
        if(isSimultaneous){
            // A second instance fetches the rows filtered by user, whereas the list checked above
            // came from the whole table.
            ProductManager productManager = new ProductManager();
            List<PurchaseDetailData> multiGradePurchaseDetailDataList = productManager.getMultiGradeProducts();
            if(multiGradePurchaseDetailDataList!=null&&multiGradePurchaseDetailDataList.size()>1){
                SharedPrefUtils.setSimultaenousActivated(isSimultaneous);
            }
        }
    }

    /**
     * Sorts the user's purchases by gradeId and then boardId, both ascending, and overwrites the
     * first row's start date with the current time. Because this runs after every persist call,
     * that row's start date moves to the time of the latest sync.
     */
    private void setStartDate() {
        try {
            QueryBuilder queryBuilder = getHelper().getPurchaseDetailDao().queryBuilder();
            queryBuilder.orderBy("gradeId", true).orderBy("boardId", true).where()
                    .eq("userId", QuavodorApplication.getInstance().getLoggedInUserId());
            List<PurchaseDetailData> purchaseDetailDatas = queryBuilder.query();
            if (purchaseDetailDatas != null && purchaseDetailDatas.size() > 0) {
                PurchaseDetailData purchaseDetailData = purchaseDetailDatas.get(0);
                try {
                    Date currDate = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    // Formatted with the same pattern that validateOfflineProduct parses, so the
                    // stored value can be read back by it.
                    String startDate = sdf.format(currDate);
                    purchaseDetailData.setStartDate(startDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // update writes the whole object back by its id. The logged value is the
                    // number of rows changed.
                    MLog.d("update status", "update status" + getHelper().getPurchaseDetailDao().update(purchaseDetailData));
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }

            }
        } catch (SQLException ex) {

        }
    }

    /**
     * Same check as the navigation lookup but without the alohaKey filter: the user's first
     * purchase row, returned only while its window is open.
     */
    public PurchaseDetailData geOfflineProductOfAnyGrade() {
        List<PurchaseDetailData> purchaseDetailDatas = null;
        try {
            QueryBuilder queryBuilder = getHelper().getPurchaseDetailDao().queryBuilder();
            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId());
            purchaseDetailDatas = queryBuilder.query();
            if (purchaseDetailDatas != null && purchaseDetailDatas.size() > 0) {
                PurchaseDetailData purchaseDetailData = purchaseDetailDatas.get(0);
                boolean result = validateOfflineProduct(purchaseDetailData.getStartDate(), purchaseDetailData.getEndDate());
                if (result) {
                    return purchaseDetailData;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same query and result rules as getOfflineProduct, except that SQL errors are printed.
     */
    public PurchaseDetailData geProductsBoardGradeWise(int boardId, int gradeId) {
        try {
            getHelper().getPurchaseDetailDao();
            QueryBuilder queryBuilder = getHelper().getPurchaseDetailDao().queryBuilder();
            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId()).
            and().eq("boardId", boardId).
            and().eq("gradeId", gradeId);
            List<PurchaseDetailData> purchaseHistoryList = queryBuilder.query();
            if (purchaseHistoryList != null && purchaseHistoryList.size() > 0) {
                PurchaseDetailData purchaseDetailData = purchaseHistoryList.get(0);
                boolean result = validateOfflineProduct(purchaseDetailData.getStartDate(), purchaseDetailData.getEndDate());
                if (result) {
                    return purchaseDetailData;
                } else {
                    return null;
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Uses getOfflineProduct to find the currently valid purchase for the board and grade. The
     * salt and the data version are then written to it as two separate updates. If no valid row
     * exists, nothing changes.
     */
    public void updateOfflineProduct(int boardId, int gradeId, int productId, String salt, String dataVersion) {
        PurchaseDetailData purchaseDetailData = getOfflineProduct(boardId, gradeId, productId, null, null);
        if (purchaseDetailData != null) {
            updateSalt(salt, purchaseDetailData);
            updateDataVersion(dataVersion, purchaseDetailData);
        }
        try {
            getHelper().getPurchaseDetailDao().queryForAll();
            
            MLog.d("data", "data");
        }catch(Exception e){
                    
        }
    }

    /**
     * Stores a non-empty salt in the row's alohaKey and updates the row; an empty or null salt
     * leaves the row untouched.
     */
    private void updateSalt(String salt, PurchaseDetailData purchaseDetailData) {
        if (!TextUtils.isEmpty(salt) && purchaseDetailData != null) {
            purchaseDetailData.setAlohaKey(salt);
            try {
                MLog.d("update status", "update status" + getHelper().getPurchaseDetailDao().update(purchaseDetailData));
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Applies the same salt and data version to every purchase row of the user, issuing up to two
     * updates per row. After a non-empty salt, no row matches the null-alohaKey filter of
     * getOfflineProductForNavigation.
     */
    public void updateSalt(String salt, String dataVersion) {
        try {
            QueryBuilder queryBuilder = getHelper().getPurchaseDetailDao().queryBuilder();
            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId());
            List<PurchaseDetailData> purchaseDetailDatas = queryBuilder.query();
            if (purchaseDetailDatas != null && purchaseDetailDatas.size() > 0) {
                for (PurchaseDetailData purchaseDetailData : purchaseDetailDatas) {
                    updateSalt(salt, purchaseDetailData);
                    updateDataVersion(dataVersion, purchaseDetailData);
                }
            }
            //check salt
           queryBuilder.query();
           MLog.d("data", "data updated");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * dataVersion must be a decimal integer string, for example "3" stores 3. Other non-empty text
     * makes Integer.parseInt throw NumberFormatException, which this method does not catch.
     */
    private void updateDataVersion(String dataVersion, PurchaseDetailData purchaseDetailData) {
        if (!TextUtils.isEmpty(dataVersion) && purchaseDetailData != null) {
            purchaseDetailData.setDataVersion(Integer.parseInt(dataVersion));
            try {
                MLog.d("update status", "update status" + getHelper().getPurchaseDetailDao().update(purchaseDetailData));
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Writes each access record with createOrUpdate in one batch, so a record whose id already
     * exists is replaced. There is no lookup by user, board or grade first. Failures on single
     * records are logged and skipped.
     */
    public void persistProductAccessDetail(final List<ProductAccessData> productAccessDataList) {
        MLog.d("data", "data updated");
        try {
            getHelper().getProductAccessDao().callBatchTasks(new Callable<ProductAccessData>() {

                @Override
                public ProductAccessData call() throws Exception {
                   for(ProductAccessData purchaseDetailDataTable :productAccessDataList) {
                       try{
                    getHelper().getProductAccessDao().createOrUpdate(purchaseDetailDataTable);
                       }catch(Exception e){
                           e.printStackTrace();
                   }
                   }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public List<ProductAccessData> getProductAccessList() {
        try {
            // Groups access rows by courseId across all users. Returns null on any failure.
            return getHelper().getProductAccessDao().queryBuilder().groupBy("courseId").query();
        } catch (Exception e) {
            return null;
        }
        
    }

    /**
     * True when the user has at least one access record for courseId; any exception gives false.
     */
    public boolean getProductStatus(String courseId) {
        try {
            QueryBuilder queryBuilder = getHelper().getProductAccessDao().queryBuilder();
            // Grouping by courseId under these filters reduces the result to at most one row for
            // the course.
            queryBuilder.groupBy("courseId").where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId()).
                    and().eq("courseId", courseId);
            List<ProductAccessData> productAccessDatas =queryBuilder.query();
            if(productAccessDatas!=null&&productAccessDatas.size()>0){
                return true;
            }
        } catch (Exception e) {
            
        }
        return false;
    }
    
    /**
     * Same query as getProductStatus, returning the first grouped row instead of a boolean.
     */
    public ProductAccessData getPaidProductCourseWise(String courseId) {
        try {
            QueryBuilder queryBuilder = getHelper().getProductAccessDao().queryBuilder();
            queryBuilder.groupBy("courseId").where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId()).
                    and().eq("courseId", courseId);
            List<ProductAccessData> productAccessDatas =queryBuilder.query();
            if(productAccessDatas!=null&&productAccessDatas.size()>0){
                return productAccessDatas.get(0);
            }
        } catch (Exception e) {
            
        }
        return null;
    }
    
    /**
     * Each course id from the grouped access list is added as a string, and the strings are joined
     * with commas. Example: grouped rows for courses 4 and 7 give "4,7". A null or empty list
     * gives an empty string.
     */
    public String getAllPaidCourseIds(){
        List<ProductAccessData> accessDatas = getProductAccessList();
        List<String> courseidsList = new ArrayList<>();
        String getAllPaidCourseIds = "";
        if(accessDatas!=null&&accessDatas.size()>0){
            for(ProductAccessData productAccessData : accessDatas ){
                if(!courseidsList.contains(productAccessData.getCourseId())){
                    courseidsList.add(""+productAccessData.getCourseId());
                }
            }
            getAllPaidCourseIds = TextUtils.join(",", courseidsList);
        }
        return getAllPaidCourseIds;
    }
    
    /**
     * Returns the user's first access record matching the board and grade. Null is returned when
     * none matches or on SQLException.
     */
    public ProductAccessData geProductBoardGradeWise(int boardId, int gradeId,int courseId){
        try {
            QueryBuilder queryBuilder = getHelper().getProductAccessDao().queryBuilder();
            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId()).
            and().eq("boardId", boardId).
            and().eq("gradeId", gradeId);
            List<ProductAccessData> productAccessList = queryBuilder.query();
            if (productAccessList != null && productAccessList.size() > 0) {
                return productAccessList.get(0);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Returns all purchase rows of the user, or null when there are none, so callers test for null
     * rather than for an empty list.
     */
    public List<PurchaseDetailData> getMultiGradeProducts(){
        try {
            QueryBuilder queryBuilder = getHelper().getPurchaseDetailDao().queryBuilder();
            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId());
            List<PurchaseDetailData> purchaseDetailDatas = queryBuilder.query();
            if (purchaseDetailDatas != null && purchaseDetailDatas.size() > 0) {
                return purchaseDetailDatas;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes only a row whose id, user, board, grade and product all match the given object. A
     * row of another user, or one whose keys have changed, is left alone. The deleted count is
     * logged and any error, including a null argument, is caught and printed.
     */
    public void deleteProduct(PurchaseDetailData purchaseDetailData) {
        try {
            DeleteBuilder<PurchaseDetailData, Integer> deleteBuilder = getHelper().getPurchaseDetailDao().deleteBuilder();
            deleteBuilder.where().eq("id", purchaseDetailData.getId()).
                      and().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId())
                     . and().eq("boardId",purchaseDetailData.getBoardId())
                      . and().eq("gradeId", purchaseDetailData.getGradeId())
                      . and().eq("productId", purchaseDetailData.getProductId());
            int delete = deleteBuilder.delete();
            MLog.d("status",""+delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
