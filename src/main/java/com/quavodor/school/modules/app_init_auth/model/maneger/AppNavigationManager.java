/*
 * Picks the next screen after sign-in from a profile record and opens it from the given activity,
 * finishing that activity on every branch except the offline multi-grade conversion one. The
 * method navigate walks a fixed chain of checks, and the first one that matches wins. The chain
 * runs through profile fetched, email present, mobile verified or international user, user-type
 * verification, school chosen, parent contacts for subscribed users, a build-specific offer,
 * offline product activation, multi-grade offline conversion, free live class onboarding and,
 * last, the dashboard. Two fields set before the call, clearTask through its chainable setter and
 * dashBoardBundle, only change how that final dashboard launch is made. The private predicates
 * read profile fields, shared preferences and locally stored offline products.
 */
package com.quavodor.school.modules.app_init_auth.model.maneger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.controller.UserTypeVerificationActivity;
import com.quavodor.school.modules.app_init_auth.controller.AskForEmailActivity;
import com.quavodor.school.modules.app_init_auth.controller.AskForSchoolActivity;
import com.quavodor.school.modules.app_init_auth.controller.AskToActivateAppActivity;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.app_init_auth.controller.VerifyMobileActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.live_class.freemium.controller.activities.FreemiumLiveClassCourseEnrolmentActivity;
import com.quavodor.school.modules.mnOffline.controller.ConvertOfflineMultiGradeProductsActivity;
import com.quavodor.school.modules.mnOffline.model.data.PurchaseDetailData;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.nuu_mobile.controller.NUUOfferActivity;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.List;

public class AppNavigationManager extends Manager {

    /**
     * When true, the dashboard is opened with openActivityClearTask even if no bundle was
     * supplied. It defaults to false.
     */
    private boolean clearTask = false;
    /**
     * Extras for the dashboard launch. A non-null value also forces the clear-task path. Once
     * navigate creates an empty bundle here, it stays on this instance, so later navigate calls on
     * the same manager also clear the task.
     */
    private Bundle dashBoardBundle;

    public AppNavigationManager(ApiParser mParser, OnAPIResponseListener mListener) {
        super(mParser, mListener);
    }

    public AppNavigationManager() {
        super();
    }

    public AppNavigationManager(Dao dao) {
        super(dao);
    }

    /**
     * Returns this so the flag can be set inline before navigate, as in new
     * AppNavigationManager().setClearTask(true).navigate(activity, profile).
     */
    public AppNavigationManager setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
        return this;
    }

    public void setDashBoardBundle(Bundle dashBoardBundle) {
        this.dashBoardBundle = dashBoardBundle;
    }

    /**
     * A null activity or profile makes this return without opening anything. The activity must be
     * a BaseActivity, because every branch casts it. An email that is empty, or the literal text
     * "null" in any case, counts as missing and routes to AskForEmailActivity.
     */
    public void navigate(Activity activity, NewProfileData newProfileData) {
        if (activity == null || newProfileData == null) {
            return;
        }
        // Profile details not loaded yet: the onboarding status is set, and the post-auth screen
        // replaces the whole task, so nothing remains to go back to.
        if (!newProfileData.isProfileDetailFetched()) {
            SharedPrefUtils.setOnBoardingStatus(true);
            ((BaseActivity) activity).openActivityClearTask(NewPostAuthActivity.class, null);
            activity.finish();
        } else if (TextUtils.isEmpty(newProfileData.getEmail()) || newProfileData.getEmail().equalsIgnoreCase("null")) {
            ((BaseActivity) activity).openActivity(AskForEmailActivity.class, null);
            activity.finish();
        } else if (newProfileData.isInternationalUser() || newProfileData.getIsMobileVerified() == 1) {
            // The first true check wins. User-type verification comes first, then a school id of
            // 0, then subscription status 1 with no complete contact, then an NUU build whose
            // offer status is 0 or 3.
            if (isShowUserTypeScreen(newProfileData)) {
                ((BaseActivity) activity).openActivity(UserTypeVerificationActivity.class, null);
                activity.finish();
            } else if (newProfileData.getSchoolId() == 0) {
                ((BaseActivity) activity).openActivity(AskForSchoolActivity.class, null);
                activity.finish();
            } else if (newProfileData.getSubscriptionStatus() == 1 && (isParentInfoNotPresent(newProfileData))) {
                ((BaseActivity) activity).openActivity(AskToActivateAppActivity.class, null);
                activity.finish();
            } else if (Utils.isNuuMobileBuild(activity) &&
                    (newProfileData.getNuuOfferStatus() == 0 || newProfileData.getNuuOfferStatus() == 3)) {
                ((BaseActivity) activity).openActivity(NUUOfferActivity.class, null);
                activity.finish();
            } else {
                // Clears the static offline-user flag before calling validateUser. The board and
                // grade ids below come from the application's cached profile, not from the
                // newProfileData argument.
                OfflineUtils.isValidOfflineUser = false;
                OfflineUtils.validateUser();
                int boardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
                int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
                // The product may be null. The first check guards against that before reading its
                // id, and isActivateOfflineMultiGradeProducts also returns false for it.
                PurchaseDetailData productData = new ProductManager().geOfflineProductOfAnyGrade();
                if (productData != null && OfflineUtils.isNavigateToOfflineProdctActivation(boardId,
                        gradeId, productData.getProductId())) {
                    OfflineUtils.startNavigation(activity, boardId, gradeId, productData.getProductId());
                    activity.finish();
                } else if (isActivateOfflineMultiGradeProducts(productData)) {
                    ((BaseActivity) activity).openActivity(ConvertOfflineMultiGradeProductsActivity.class,
                            null);
                } else if(showFreeLiveOnBoarding(newProfileData)) {
                    ((BaseActivity) activity).openActivity(FreemiumLiveClassCourseEnrolmentActivity.class);
                    activity.finish();
                } else {
                    // A plain launch happens only when no bundle was given and clearTask is false.
                    // Otherwise the dashboard replaces the task, with an empty bundle if none was
                    // supplied.
                    if (dashBoardBundle == null && !clearTask) {
                        Intent intent = new Intent(activity, BottomTabParentActivity.class);
                        ((BaseActivity) activity).openActivity(intent);
                        activity.finish();
                    } else {
                        if (dashBoardBundle == null) {
                            dashBoardBundle = new Bundle();
                        }
                        ((BaseActivity) activity).openActivityClearTask(BottomTabParentActivity.class, dashBoardBundle);
                        activity.finish();
                    }
                }
            }
        } else {
            ((BaseActivity) activity).openActivity(VerifyMobileActivity.class, null);
            activity.finish();
        }
    }

    /**
     * True only when the preference allows it, the live-class onboarding count is 0, and
     * subscription status is 0.
     */
    private boolean showFreeLiveOnBoarding(NewProfileData newProfileData) {
        return SharedPrefUtils.shouldShowFreemiumOnBoarding() && newProfileData.getNumberOfTimeLiveClassOnBoarded() == 0
                && newProfileData.getSubscriptionStatus() == 0;
    }

    /**
     * True only when none of the three contacts is complete, where complete means name, mobile and
     * email are all non-empty. For example, a father with all three filled makes the first group
     * false, so the result is false even if mother and guardian are blank.
     */
    private boolean isParentInfoNotPresent(NewProfileData needParentDetail) {
        return (TextUtils.isEmpty(needParentDetail.getFatherName()) ||
                TextUtils.isEmpty(needParentDetail.getFatherMobileNumber()) ||
                TextUtils.isEmpty(needParentDetail.getFatherEmail())) &&
                (TextUtils.isEmpty(needParentDetail.getMotherName()) ||
                        TextUtils.isEmpty(needParentDetail.getMotherMobileNumber()) ||
                        TextUtils.isEmpty(needParentDetail.getMotherEmail())) &&
                (TextUtils.isEmpty(needParentDetail.getGuardianName()) ||
                        TextUtils.isEmpty(needParentDetail.getGuardianMobileNumber()) ||
                        TextUtils.isEmpty(needParentDetail.getGuardianEmail()));


    }

    /**
     * Returns false at once when the simultaneous preference is set. Otherwise it is true only if
     * more than one multi-grade product is stored, the product-activated preference is set, the
     * root directory exists, and the given product is non-null with a non-empty getAlohaKey value.
     */
    private boolean isActivateOfflineMultiGradeProducts(PurchaseDetailData productData) {
        if (SharedPrefUtils.getIsSimultaenous()) {
            return false;
        } else {
            List<PurchaseDetailData> productDataList = new ProductManager().getMultiGradeProducts();

            if (productDataList != null && productDataList.size() > 1 && SharedPrefUtils.isProductActivated()
                    && FileManager.getInstance().isRootDirExist() &&
                    productData != null && !TextUtils.isEmpty(productData.getAlohaKey())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * True when the verification value is 0 or below and the user type is 1 or 2. Users of any
     * other type never get this screen.
     */
    private boolean isShowUserTypeScreen(NewProfileData newProfileData) {
        return newProfileData.getUserTypeVerification() <= 0 && (newProfileData.getUserType() == 1 || newProfileData.getUserType() == 2);
    }

    /**
     * An intent extra key and its two flow values. The method navigate does not read them.
     */
    public interface NAVIGATION_FLOW {
        String TYPE = "flow_type";
        int NORMAL = 0;
        int RETURN_RESULT = 1;
    }
}
