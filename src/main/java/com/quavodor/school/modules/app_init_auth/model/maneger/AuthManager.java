/*
 * Keeps the local ORMLite tables used around sign-in and builds the matching server requests.
 * Board, grade and board-grade mapping tables are replaced wholesale on save and read back as
 * lists. Profile rows carry an isUserLoggedIn flag that the login queries read and the logout
 * helpers reset. Each request method builds a URL and a parameter map and passes them, with the
 * caller's tag, to the inherited getData, postData or uploadFiles. Database errors are printed and
 * swallowed, so callers get an empty list, an empty string, null, -1 or false instead of an
 * exception.
 */
package com.quavodor.school.modules.app_init_auth.model.maneger;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;
import com.quavodor.school.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.utils.CommonUtils;

import java.io.File;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthManager extends Manager {

    public AuthManager(ApiParser mParser, OnAPIResponseListener mListener) {
        super(mParser, mListener);
    }

    public AuthManager() {
        super();
    }

    public AuthManager(Dao dao) {
        super(dao);
    }

    // Board Table//
    public ArrayList<BoardData> getBoardList() {

        // Never returns null. An empty table or a failed query both yield an empty list.
        ArrayList<BoardData> boardDataList = new ArrayList<>();
        try {
            List<BoardData> temp = getHelper().getBoardDao().queryForAll();
            if (temp != null && temp.size() > 0) {
                boardDataList.addAll(temp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return boardDataList;
    }

    /**
     * A null or empty list leaves the table untouched. Otherwise the table is cleared first and
     * each row is inserted separately, so a failing insert is logged while the remaining rows are
     * still saved.
     */
    public void saveBoardList(ArrayList<BoardData> boardDataList) {
        if (boardDataList != null && boardDataList.size() > 0) {
            clearBoardsTable();
            for (BoardData boardData : boardDataList) {
                try {
                    getHelper().getBoardDao().create(boardData);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes every row but keeps the table.
     */
    public void clearBoardsTable() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), BoardData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on the gradeId column and returns the first row's name. With no match or a failed
     * query, it returns an empty string.
     */
    public String getGradeName(int gradeId) {

        String gradeName = "";

        List<GradeData> list;
        try {
            list = getHelper().getGradeDao().queryForEq("gradeId", gradeId);
            if (list != null && list.size() > 0) {
                return list.get(0).getGradeName();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return gradeName;
    }
    //Grade Table//

    public ArrayList<GradeData> getGradeList() {
        // Same contract as getBoardList: an empty list, never null.
        ArrayList<GradeData> gradeDataList = new ArrayList<>();
        try {
            List<GradeData> temp = getHelper().getGradeDao().queryForAll();
            if (temp != null && temp.size() > 0) {
                gradeDataList.addAll(temp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return gradeDataList;
    }

    /**
     * Same replace-all behaviour as saveBoardList, applied to the grade table.
     */
    public void saveGradeList(ArrayList<GradeData> gradeDataList) {
        if (gradeDataList != null && gradeDataList.size() > 0) {
            clearGradeTable();
            for (GradeData gradeData : gradeDataList) {
                try {
                    getHelper().getGradeDao().create(gradeData);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearGradeTable() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), GradeData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs two queries: the board's mapping rows give the grade ids, then the grades with those
     * ids are fetched. For example, mappings for grades 4, 6 and 8 give the ids [6, 8]. Returns
     * null when the board has no mappings or a query fails.
     */
    public List<GradeData> getAllGradesOfABoard(int boardId) {
        try {
            QueryBuilder<BoardGradeMappingData, Integer> queryBuilder;
            List<GradeData> gradeDatas = null;
            queryBuilder = getHelper().getBoardGradeMappingDao().queryBuilder();
            queryBuilder.where().eq("boardId", boardId);
            List<BoardGradeMappingData> boardGradeMappingList = queryBuilder.query();
            if (boardGradeMappingList != null && boardGradeMappingList.size() > 0) {
                List<Integer> gradeIdList = new ArrayList<>();

                for (int i = 0; i < boardGradeMappingList.size(); i++) {
                    // only grades 6 and above are listed
                    if(boardGradeMappingList.get(i).getGradeId()>=6)
                        gradeIdList.add(boardGradeMappingList.get(i).getGradeId());

                }
                // Grade ids that have no row in the grade table are simply absent from the result.
                QueryBuilder<GradeData, Integer> queryBuilder2 = getHelper().getGradeDao().queryBuilder();
                queryBuilder2.where().in("gradeId", gradeIdList);
                gradeDatas = queryBuilder2.query();
            }
            return gradeDatas;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // board grade mapping table//
    public void saveBoardGradeMapping(ArrayList<BoardGradeMappingData> boardGradeMappingDataList) {

        // The clear and the inserts run on one thread connection under a savepoint, which is
        // committed in finally. A null or empty list still opens the connection but leaves the
        // table as it was.
        DatabaseConnection connection = null;
        Savepoint savePoint = null;

        try {
            connection = getHelper().getBoardGradeMappingDao().startThreadConnection();
            savePoint = connection.setSavePoint(null);
            if (boardGradeMappingDataList != null && boardGradeMappingDataList.size() > 0) {
                clearBoardGradeMappingTable();
                for (BoardGradeMappingData boardGradeMappingData : boardGradeMappingDataList) {
                    try {
                        // Failed inserts are ignored without logging, unlike the board and grade
                        // saves.
                        getHelper().getBoardGradeMappingDao().create(boardGradeMappingData);
                    } catch (SQLException ignored) {

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Commits whenever the savepoint was set, even after an exception in the try
                // block, and then ends the thread connection.
                if (savePoint != null) {
                    connection.commit(savePoint);
                }
                getHelper().getBoardGradeMappingDao().endThreadConnection(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearBoardGradeMappingTable() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), BoardGradeMappingData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests only curricula marked selectable and active, with no headers or parameters.
     */
    public void pullBoardFromServer(String tag) {

        String url = "https://www.learning-portal.example/contentapi/v1/curriculum?filters[isSelectable]=1&filters[isActive]=1";
        getData(url, null, tag);
    }

    /**
     * The curriculumId is appended to the query string as given, without encoding.
     */
    public void pullGradeFromServer(String tag, String curriculumId) {
        String url = "https://www.learning-portal.example/contentapi/v1/grades?filters[curriculumId]=" + curriculumId;
        getData(url, null, tag);
    }

    //User Profile Table//
    public NewProfileData getUserProfile(int userId) {

        // -1 is what getLoggedInUserId returns when nobody is logged in, so that case returns null
        // without a query.
        if (userId == -1) {
            return null;
        }
        NewProfileData user = null;
        try {
            // Stays null when no row has this id or the query fails.
            user = getHelper().getProfileDataDao().queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Inserts a new row, then caches it on the application and sets up the per-user directories.
     * If the insert throws, neither of the later steps runs.
     */
    public void saveUserProfile(NewProfileData newProfileData) {
        try {
            getHelper().getProfileDataDao().create(newProfileData);
            QuavodorApplication.getInstance().setNewProfileData(newProfileData);
            QuavodorApplication.getInstance().getCacheManager().setUpUserDirectories(newProfileData.getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates by id. The application's cached profile is refreshed only when the update does not
     * throw.
     */
    public void updateUserProfile(NewProfileData newProfileData) {
        try {
            getHelper().getProfileDataDao().update(newProfileData);
            QuavodorApplication.getInstance().setNewProfileData(newProfileData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows whose isUserLoggedIn is true. A failed query leaves the count at -1, which reads
     * as logged out.
     */
    public boolean isUserLoggedIn() {

        long count = -1;
        try {
            QueryBuilder<NewProfileData, Integer> queryBuilder = getHelper().getProfileDataDao().queryBuilder();
            count = queryBuilder.where().eq("isUserLoggedIn", true).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return (count > 0);
    }

    /**
     * Returns the first logged-in row's user id, or -1 when there is none or the query fails. If
     * several rows are flagged, which one comes first depends on the query order.
     */
    public int getLoggedInUserId() {

        int id = -1;
        try {
            List<NewProfileData> list = getHelper().getProfileDataDao().queryForEq("isUserLoggedIn", true);
            if (list != null && list.size() > 0) {
                return list.get(0).getUserId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Sets the flag to false on every row except userId. That user's own row is left as stored,
     * not set to true.
     */
    public void updateLoggedInUserInUserProfileTable(int userId) {
        try {
            UpdateBuilder<NewProfileData, Integer> updateBuilder = getHelper().getProfileDataDao().updateBuilder();
            updateBuilder.updateColumnValue("isUserLoggedIn", false);
            updateBuilder.where().not().eq("userId", userId);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets both flags on all rows, then drops the cached profile. The cache is only cleared if
     * the update succeeded.
     */
    public void updateAllProfileLoggedOut() {
        try {
            UpdateBuilder<NewProfileData, Integer> updateBuilder = getHelper().getProfileDataDao().updateBuilder();
            updateBuilder.updateColumnValue("isUserLoggedIn", false);
            updateBuilder.updateColumnValue("isProfileDetailFetched", false);
            updateBuilder.update();
            QuavodorApplication.getInstance().setNewProfileData(null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**************************
     * API REQUEST
     **************/

    public void doLogin(String tag, String mobileNo, String password) {

        // The mobile number goes in as username, with login fixed at 1 and the current network
        // type added.
        String url = "https://www.learning-portal.example/userapi/users/authenticate";

        Map<String, String> params = new HashMap<>();
        params.put("username", mobileNo);
        params.put("password", password);
        params.put("login", "1");
        params.put("networkType", Utils.getAvailableNetworkType(QuavodorApplication.getInstance().getApplicationContext()));

        postData(url, null, params, tag);
    }

    /**
     * Posts to the logout endpoint with no parameters.
     */
    public void logout(String tag) {
        logout(tag, null);
    }

    private void logout(String tag, Map<String, String> data) {
        String url = "https://www.learning-portal.example/userapi/users?op_code=logout";
        postData(url, null, data, tag);
    }

    /**
     * A null tag falls back to "LOGOUT". Otherwise this sends the same request as logout(tag).
     */
    public void logoutUser(String tag) {
        if (tag == null) {
            tag = "LOGOUT";
        }
        logout(tag);
    }

    /**
     * Sends device and app details with isLogOut 1 and pushNotificationStatus 0. The deviceType is
     * Tab or Phone depending on CommonUtils.isTablet.
     */
    public void logoutApp(Context context, String tag) {

        Map<String, String> data = new HashMap<>();
        // Read from the application state at call time, not passed in by the caller.
        data.put("userId", QuavodorApplication.getInstance().getLoggedInUserId() + "");
        data.put("appId", "com.quavodor.homework");
        data.put("deviceId", CommonUtils.getUniqueDeviceId(context));
        data.put("source", "1");
        data.put("osVersion", "Android " + Build.VERSION.RELEASE);
        data.put("appVersion", CommonUtils.getVersion(context));
        if (CommonUtils.isTablet(context)) {
            data.put("deviceType", "Tab");
        } else {
            data.put("deviceType", "Phone");
        }
        data.put("isLogOut", "1");
        data.put("pushNotificationStatus", "0");

        // The token can be null before Firebase has issued one, so it is added only when
        // non-empty.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (!TextUtils.isEmpty(token))
            data.put("deviceAccessToken", token);

        logout(tag, data);

    }

    public void getUserProfileData(String tag, int userId) {

        // One request asks for the profile together with the school, rewards, friend count, parent
        // and subscription sections.
        String url = "https://www.learning-portal.example/userapi/users/" + userId
                + "?type=profile,school,rewards,friend_count,parent,subscription";
        getData(url, null, tag);
    }

    public void facebookLogin(String tag, String token) {

        String url = "https://www.learning-portal.example/userapi/thirdpartyauth/facebook?op_code=connect";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("networkType", Utils.getAvailableNetworkType(QuavodorApplication.getInstance().getApplicationContext()));
        postData(url, null, params, tag);

    }

    public void meRequest(String tag) {
        String url = "https://www.learning-portal.example/userapi/users/me";
        getData(url, null, tag);
    }

    /**
     * Writes networkType into the caller's map, so that map is changed. A null map throws here.
     */
    public void doRegister(String tag, Map<String, String> requestParams) {
        String url = "https://www.learning-portal.example/userapi/users";

        requestParams.put("networkType", Utils.getAvailableNetworkType(QuavodorApplication.getInstance().getApplicationContext()));

        postData(url, null, requestParams, tag);
    }

    /**
     * Posts the caller's fields to this user's resource unchanged.
     */
    public void updateProfileValue(String tag, int userId, Map<String, String> requestParams) {
        String url = "https://www.learning-portal.example/userapi/users/" + userId;

        postData(url, null, requestParams, tag);

    }

    /**
     * Sends the image as the file field user_image with an empty data map. The path is not checked
     * here.
     */
    public void updateProfilePicture(String tag, int userId, String imagePath) {
        String url = "https://www.learning-portal.example/userapi/users/" + userId + "?version=2";

        Map<String, String> data = new HashMap<>();
        Map<String, File> fileData = new HashMap<>();
        fileData.put("user_image", new File(imagePath));

        uploadFiles(url, null, data, fileData, tag);
    }

    /**
     * The number is sent as username, the same key doLogin uses.
     */
    public void forgotPassword(String tag, String mobileNo) {

        String url = "https://www.learning-portal.example/userapi/users?op_code=forgot_password";

        Map<String, String> params = new HashMap<>();
        params.put("username", mobileNo);
        postData(url, null, params, tag);
    }

    /**
     * Only non-empty values are sent, so blank fields are left out rather than cleared. For
     * example, a profile with just a mother's name and mobile produces two parameters.
     */
    public void saveParentContactInfo(String tag, NewProfileData needParentDetail) {

        Map<String, String> requestParams = new HashMap<>();


        if (!TextUtils.isEmpty(needParentDetail.getMotherName())) {
            requestParams.put("mother_name", needParentDetail.getMotherName());
        }

        if (!TextUtils.isEmpty(needParentDetail.getMotherMobileNumber())) {
            requestParams.put("mother_mobile", needParentDetail.getMotherMobileNumber());
        }

        if (!TextUtils.isEmpty(needParentDetail.getMotherEmail())) {
            requestParams.put("mother_email", needParentDetail.getMotherEmail());
        }


        if (!TextUtils.isEmpty(needParentDetail.getFatherName())) {
            requestParams.put("father_name", needParentDetail.getFatherName());
        }

        if (!TextUtils.isEmpty(needParentDetail.getFatherMobileNumber())) {
            requestParams.put("father_mobile", needParentDetail.getFatherMobileNumber());
        }

        if (!TextUtils.isEmpty(needParentDetail.getFatherEmail())) {
            requestParams.put("father_email", needParentDetail.getFatherEmail());
        }

        if (!TextUtils.isEmpty(needParentDetail.getGuardianName())) {
            requestParams.put("guardian_name", needParentDetail.getGuardianName());
        }

        if (!TextUtils.isEmpty(needParentDetail.getGuardianMobileNumber())) {
            requestParams.put("guardian_mobile", needParentDetail.getGuardianMobileNumber());
        }

        if (!TextUtils.isEmpty(needParentDetail.getGuardianEmail())) {
            requestParams.put("guardian_email", needParentDetail.getGuardianEmail());
        }

        // The URL targets the logged-in user's id, not the user id held by the needParentDetail
        // argument.
        String url = "https://www.learning-portal.example/userapi/users/"
                + QuavodorApplication.getInstance().getLoggedInUserId() + "?type=parent&version=2";

        postData(url, null, requestParams, tag);
    }

    /**
     * Targets the logged-in user and sends the email as given, without checking it here.
     */
    public void updateEmail(String tag, String email) {
        String updateUrl = "https://www.learning-portal.example/userapi/users/"
                + QuavodorApplication.getInstance().getLoggedInUserId() + "?version=2";

        Map<String, String> data = new HashMap<>();
        data.put("email", email);

        postData(updateUrl, null, data, tag);
    }
}
