package com.quavodor.school.modules.mnOffline.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.mnOffline.controller.ProductActivationActivity;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.model.data.OfflineError;
import com.quavodor.school.modules.mnOffline.model.data.PurchaseDetailData;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.model.manager.OfflineManager;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Offline (SD card or tablet) content checks shared by the app: who may read the content on the
 * device, the ids of the screen being opened, errors to report and the device identity that an
 * activation is bound to.
 */
public class OfflineUtils {

    /**
     * The result of the last validateUser call. Content requests are answered from the device only
     * while it is true.
     */
    public static boolean isValidOfflineUser = false;

    /**
     * True only when an offline product was activated on this device, the offline content folder
     * is present, its key file names the logged-in user, and the user owns an activated offline
     * product that is inside its validity window. With nothing bought it is false.
     */
    public static boolean validateUser() {
        boolean valid = false;
        if (SharedPrefUtils.isProductActivated() && FileManager.getInstance().isRootDirExist()) {
            String userId = "" + QuavodorApplication.getInstance().getLoggedInUserId();
            if (OfflineManager.isThisValidUser(userId)) {
                PurchaseDetailData product = new ProductManager().geOfflineProductOfAnyGrade();
                valid = product != null && !TextUtils.isEmpty(product.getAlohaKey());
            }
        }
        isValidOfflineUser = valid;
        return valid;
    }

    /**
     * Records which content the next offline request is for. Pass -1 for ids that do not apply.
     */
    public static void putOfflineData(int subjectId, int textbookId, int chapterId, int gradeId, int boardId,
                                      String feature, int topicId, int testId) {
        OfflineData offlineData = new OfflineData();
        offlineData.setSubjectId(subjectId);
        offlineData.setTextbookId(textbookId);
        offlineData.setChapterId(chapterId);
        offlineData.setGradeId(gradeId);
        offlineData.setBoardId(boardId);
        offlineData.setFeature(feature);
        offlineData.setTopicId(topicId);
        offlineData.setTestId(testId);
        QuavodorApplication.getInstance().setOfflineData(offlineData);
    }

    /**
     * Stores the error as "OfflineError"; the dashboard then opens the error report screen. A later
     * error replaces an earlier one.
     */
    public static void setOfflineError(int code, String message) {
        try {
            new ProductManager().saveSerializedBeanObject(QuavodorApplication.getInstance().getApplicationContext(),
                    "OfflineError", new OfflineError(code, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A purchased offline product for this board and grade is on the device but was not activated
     * yet, so the user should be taken to the activation screen.
     */
    public static boolean isNavigateToOfflineProdctActivation(int boardId, int gradeId, int productId) {
        if (SharedPrefUtils.isProductActivated() || !FileManager.getInstance().isRootDirExist()) {
            return false;
        }
        return new ProductManager().getOfflineProductForNavigation(boardId, gradeId, productId) != null;
    }

    public static void startNavigation(Activity activity, int boardId, int gradeId, int productId) {
        Bundle bundle = new Bundle();
        bundle.putInt("boardId", boardId);
        bundle.putInt("gradeId", gradeId);
        bundle.putInt("productId", productId);
        Intent intent = new Intent(activity, ProductActivationActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * The Wi-Fi hardware address as "aa:bb:cc:dd:ee:ff". Where the system hides it, the device's
     * unique id stands in, so the value stays the same for this device.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonUtils.getUniqueDeviceId(QuavodorApplication.getInstance().getApplicationContext());
    }

    public static String getMacAddressMd5() {
        return md5(getMacAddress());
    }

    /**
     * AES encryption of data with the first 16 characters of key, used for the activation file
     * written on the device.
     */
    public static byte[] encrypt(String data, String key) {
        try {
            byte[] keyBytes = new byte[16];
            byte[] source = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(source, 0, keyBytes, 0, Math.min(source.length, keyBytes.length));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    private static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
