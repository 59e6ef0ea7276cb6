/*
 * Locates the offline course tree on external or removable storage and resolves file paths inside
 * it. A storage root is found once and cached. Each board and grade then gets a folder named
 * offline_c_<board>_g_<grade>_<version>, and the per-feature path builders below append subject,
 * term, chapter, topic and feature segments to it. The data version comes from the product key
 * file or from that folder's name and is cached in a shared field. A version of 2 or more inserts
 * a course_<courseId> segment after the board/grade folder. The *JsonFilePath lookups return a
 * path only when the file exists on disk, otherwise null.
 */
package com.quavodor.school.modules.mnOffline.model.manager;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.CUtils;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.mnOffline.model.data.BoardData;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.mnOffline.utils.StorageUtils;
import com.quavodor.school.modules.mnOffline.utils.StorageUtils.StorageInfo;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton reached through getInstance. The mount point, SD card path, data version
 * and user md5 are cached in plain instance fields and shared by every caller, so a value cached
 * for one board or grade stays in effect until it is overwritten.
 */
public class FileManager extends Manager implements Serializable {

    private static final String LOG = "FileManager";

    /**
     * Name of the offline folder looked for under each app-specific external files directory, and
     * the last segment of rootDirName.
     */
    private String offlineFolder = "offline_mn";

    /**
     * Cached storage root found by getExternalSdcardPath. It is only re-probed while it is still
     * empty.
     */
    private String externalSdcardPth;

    /**
     * Path of the offline root relative to a storage mount. It is built once when the singleton is
     * constructed, using the application's package name.
     */
    private String rootDirName = "/Android/data/"
            + QuavodorApplication.getInstance().getApplicationContext()
                    .getPackageName() + "/files/" + offlineFolder;

    /**
     * Prefix of every board/grade folder name. Splitting such a name on "_" puts the board id at
     * index 2, the grade id at index 4 and the data version, if present, at index 5.
     */
    private String rootFolderPrefix = "offline_c_";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile FileManager instance;

    private String tempDir;

    private String tempPdfDir;

    /**
     * Set on every getInstance call to the path of a testOfflineDbPath folder directly under
     * external storage.
     */
    public static String testOfflineDbPath;

    /**
     * Mount point of the storage volume where the offline root was last found.
     * getExternalSdcardPath reuses it while the offline root still exists under it.
     */
    private String mount;

    private FileManager() {}

    /**
     * Creates the single instance at most once using double-checked locking. Each call, not only
     * the first, also makes sure the testOfflineDbPath folder exists and refreshes the static
     * field with its path.
     */
    public static FileManager getInstance() {
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    instance = new FileManager();
                }
            }
        }

        String sdcardPth = Environment.getExternalStorageDirectory().getPath();
        File dir = new File(sdcardPth + "/testOfflineDbPath");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        testOfflineDbPath = dir.getPath();
        return instance;
    }

    /**
     * Returns the offline root as mountPoint + rootDirName, or null when no storage volume holds
     * the offline folder. The returned File may not exist, so callers check exists() themselves.
     * Once a mount path has been cached, later calls skip the storage probe entirely.
     */
    public File getRootDir() {
        if (TextUtils.isEmpty(externalSdcardPth)) {
            externalSdcardPth = getExternalSdcardPath();
        }
        if (TextUtils.isEmpty(externalSdcardPth)) {
            return null;
        } else {
            File dir = new File(externalSdcardPth + File.separator
                    + rootDirName);
            MLog.d(LOG, "Sdcard path \t" + externalSdcardPth
                    + "\tdir.exists()\t" + dir.exists()
                    + "\tdir.isDirectory()\t" + dir.isDirectory());
            return dir;
        }
    }

    /**
     * Logs each attached USB device and returns the name of the last one in the map's iteration
     * order, or null when the map is empty.
     */
    private String showDevices() {
        String name = null;
        for (UsbDevice usb : mUsbManager.getDeviceList().values()) {
            MLog.d("usb", "name: " + usb.getDeviceName() + ", ID: " + usb.getDeviceId());
            name = usb.getDeviceName();
        }

        return name;
    }

    private UsbManager mUsbManager;

    /**
     * Returns the cached mount directly only if the offline root still exists beneath it, so a
     * removed card forces a fresh probe. The probe uses getExternalFilesDirs on KitKat and later,
     * and the StorageUtils volume list on earlier releases.
     */
    public String getExternalSdcardPath() {
        if (mount != null && checkMnOfflineFolder(mount))
            return mount;
        String mPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mPath = getAboveKitKatPath();
        } else {
            mPath = getBelowKitKatPath();
        }
        return mPath;
    }

    /**
     * Walks the app-specific external files directories and stops at the first one that contains
     * the offline folder. The mount point is the text before "/Android". For example,
     * /storage/card/Android/data/pkg/files/offline_mn gives /storage/card, which is cached in
     * mount. If no directory matches, mPath still holds the last candidate, but ismounted stays
     * false, so the pre-KitKat lookup is used instead.
     */
    private String getAboveKitKatPath() {
        File[] f = QuavodorApplication.getInstance()
                .getApplicationContext().getExternalFilesDirs(null);
        if (f == null) {
            return getBelowKitKatPath();
        }
        boolean ismounted = false;
        String mPath = "";
        for (int i = 0; i < f.length; i++) {
            if (f[i] != null) {
                mPath = f[i].getAbsolutePath() + File.separator
                        + offlineFolder;
                File tempd = new File(mPath);
                if (tempd.exists()) {
                    ismounted = true;
                    break;
                }
            }
        }
        if (ismounted) {
            String arr[] = mPath.split("/Android");
            if (arr.length > 0) {
                mount = arr[0];
                return arr[0];
            } else {
                return getBelowKitKatPath();
            }
        } else {
            return getBelowKitKatPath();
        }
    }

    /**
     * Falls back to scanning every storage volume for rootDirName. It also clears or refreshes the
     * cached mount, so a failed probe does not leave a stale mount behind.
     */
    private String getBelowKitKatPath() {
        StorageInfo storageInfo = readExternalStorage(rootDirName);
        if (storageInfo == null) {
            mount = null;
            return null;
        }
        mount = storageInfo.path;
        return storageInfo.path;
    }

    /**
     * True when the offline root exists under the given mount path. getExternalSdcardPath uses it
     * to validate the cached mount.
     */
    private boolean checkMnOfflineFolder(String mPath) {
        File tempd = new File(mPath + File.separator + rootDirName);
        boolean ismounted = false;
        if (tempd.exists()) {
            ismounted = true;
        }
        return ismounted;
    }

    /**
     * Resolves index.json.mnpoc inside the topic folder built by getStudyMaterialDirPath. It
     * returns null when the folder or the file is missing, or when no storage root is available.
     */
    public String getStudyMaterialJsonFilePath(int boardId, int gradeId,
            int subjectId, int termId, int chapterId, int topicId) {
        File file = null;
        if (isStudyMaterialDirExists(boardId, gradeId, subjectId, termId,
                chapterId, topicId)) {
            String path = getStudyMaterialDirPath(boardId, gradeId, subjectId,
                    termId, chapterId, topicId);

            file = new File(path + File.separator + FileType.INDEX
                    + FileType.JSON);
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }

    /**
     * Same lookup for the test-prep listing folder. testType chooses the feature folder as
     * described in getTestPrepTestListDirPath.
     */
    public String getTestPrepTestListingJsonFilePath(int boardId, int gradeId,
            String testType) {
        File file = null;
        if (isTestPrepTestListDirExists(boardId, gradeId, testType)) {
            String path = getTestPrepTestListDirPath(boardId, gradeId, testType);

            file = new File(path + File.separator + "index"
                    + FileType.JSON);
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }

    public String getTestListingJsonFilePath(int boardId, int gradeId,
            int subjectId, int termId, int chapterId) {
        File file = null;
        if (isTestListDirExists(boardId, gradeId, subjectId, termId, chapterId)) {
            String path = getTestListDirPath(boardId, gradeId, subjectId,
                    termId, chapterId);

            file = new File(path + File.separator + "index"
                    + FileType.JSON);
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }

    public String getSampleTestListingJsonFilePath(int boardId, int gradeId,
            int subjectId) {
        File file = null;
        if (isSampleTestListDirExists(boardId, gradeId, subjectId)) {
            String path = getSampleTestListDirPath(boardId, gradeId, subjectId);

            file = new File(path + File.separator + "index"
                    + FileType.JSON);
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }

    /**
     * isIndex takes priority over isVideo. When both are false, the candidate stays the questions
     * folder itself, so the folder's own path is returned, because isChapterTestQuesDirExists has
     * already confirmed that it exists.
     */
    public String getChapterTestQuestionsJsonFilePath(int boardId, int gradeId,
            int subjectId, int termId, int chapterId, int questionsId,
            boolean isIndex, boolean isVideo) {
        File file = null;
        if (isChapterTestQuesDirExists(boardId, gradeId, subjectId, termId,
                chapterId, questionsId)) {
            String path = getChapterTestQuesDirPath(boardId, gradeId, subjectId,
                    termId, chapterId, questionsId);

            file = new File(path);
            if (isIndex) {
                file = new File(path + File.separator + "index"
                        + FileType.JSON);
            } else if (isVideo) {
                file = new File(path + File.separator + "video"
                        + FileType.JSON);
            }

            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }

    /**
     * Same index/video/folder choice as the chapter test lookup, applied to a sample-test
     * questions folder under a subject.
     */
    public String getTestSampleQuestionsJsonFilePath(int boardId, int gradeId,
            int subjectId, int questionsId, boolean isIndex, boolean isVideo) {
        File file = null;
        if (isSampleQuesDirExists(boardId, gradeId, subjectId, questionsId)) {
            String path = getSampleTestQuesDirPath(boardId, gradeId, subjectId,
                    questionsId);

            file = new File(path);
            if (isIndex) {
                file = new File(path + File.separator + "index" + FileType.JSON);
            } else if (isVideo) {
                file = new File(path + File.separator + "video" + FileType.JSON);
            }
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }
    
    
    /**
     * Test-prep variant with no subject segment. The questions folder sits directly under
     * sample_test_feature_5.
     */
    public String getTestPrepTestSampleQuestionsJsonFilePath(int boardId, int gradeId,
            int questionsId, boolean isIndex, boolean isVideo) {
        File file = null;
        if (isTestPrepSampleQuesDirExists(boardId, gradeId, questionsId)) {
            String path = getTestPrepSampleTestQuesDirPath(boardId, gradeId, questionsId);

            file = new File(path);
            if (isIndex) {
                file = new File(path + File.separator + "index" + FileType.JSON);
            } else if (isVideo) {
                file = new File(path + File.separator + "video" + FileType.JSON);
            }
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }
    
    /**
     * Test-prep solved paper variant. The questions folder sits under solved_paper_feature_3, with
     * the same isIndex over isVideo priority.
     */
    public String getTestPrepTestsolvedPapersJsonFilePath(int boardId, int gradeId,
            int questionsId, boolean isIndex, boolean isVideo) {
        File file = null;
        if (isTestPrepSolvedPaperDirExists(boardId, gradeId, questionsId)) {
            String path = getTestPrepSolvedPaperQuesDirPath(boardId, gradeId, questionsId);

            file = new File(path);
            if (isIndex) {
                file = new File(path + File.separator + "index" + FileType.JSON);
            } else if (isVideo) {
                file = new File(path + File.separator + "video" + FileType.JSON);
            }
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }

    /**
     * The topic test index lives one level below the topic folder, at
     * <topic>/questions/index.json.mnpoc.
     */
    public String getStudyMaterialTopicTestJsonFilePath(int boardId,
            int gradeId, int subjectId, int termId, int chapterId, int topicId) {
        File file = null;
        if (isStudyMaterialDirExists(boardId, gradeId, subjectId, termId,
                chapterId, topicId)) {
            String path = getStudyMaterialDirPath(boardId, gradeId, subjectId,
                    termId, chapterId, topicId);

            file = new File(path + "/questions" + File.separator + "index"
                    + FileType.JSON);
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }

    
    /**
     * The video listing is a file named video.json.mnpoc inside the topic folder, not a separate
     * folder.
     */
    public String getStudyMaterialVideoJsonFilePath(int boardId,
            int gradeId, int subjectId, int termId, int chapterId, int topicId) {
        File file = null;
        if (isStudyMaterialDirExists(boardId, gradeId, subjectId, termId,
                chapterId, topicId)) {
            String path = getStudyMaterialDirPath(boardId, gradeId, subjectId,
                    termId, chapterId, topicId);

            file = new File(path + "/video" + FileType.JSON);
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }
    
    
    /**
     * The subject listing index is index.json.mnpoc at the top of the board/grade folder itself.
     */
    public String getListingJsonFilePath(int boardId, int gradeId) {

        File file = null;
        if (issubjectlistingDirExists(boardId, gradeId)) {
            String path = getSubjectListingDirPath(boardId, gradeId);

            file = new File(path + File.separator + "index" + FileType.JSON);
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }

    /**
     * Returns Revision Notes Json File Path
     */
    public String getRevisionNotesJsonFilePath(int boardId, int gradeId,
            int subjectId, int termId, int revisionNotesId) {
        File file = null;
        if (isSRevisionNotesDirExists(boardId, gradeId, subjectId, termId,
                revisionNotesId)) {
            String path = getRevisionNotesDirPath(boardId, gradeId, subjectId,
                    termId, revisionNotesId);

            file = new File(path + File.separator + "index" + FileType.JSON);
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }

    /**
     * Returns Ncert Solution Json File Path
     */
    public String getNcertSolutionJsonFilePath(int boardId, int gradeId,
            int subjectId, int termId, int textbookSolutionId) {
        File file = null;
        if (isNcertSolutionDirExists(boardId, gradeId, subjectId, termId,
                textbookSolutionId)) {
            String path = getNcertDirPath(boardId, gradeId, subjectId, termId,
                    textbookSolutionId);

            file = new File(path + File.separator + "index" + FileType.JSON);
            if (file.exists()) {
                String str = file.getPath();
                return str;
            }
        }
        return null;
    }

    /**
     * Reads the file line by line and appends "\n" after every line, including the last one. Any
     * exception, such as a missing file, makes it return null. The whole content is written to the
     * debug log.
     */
    public String readFile(String mPath) {
        File f = new File(mPath);
        StringBuilder data = new StringBuilder();
        try {
            FileReader fileReader = new FileReader(f);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                data.append(str).append("\n");
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        MLog.d(LOG, "data\t" + data);
        return data.toString();
    }

    /**
     * Like the other *DirExists helpers, this checks isDirectory on the built path. When no
     * storage root exists, the path is relative and is normally not a directory, so the helper
     * returns false.
     */
    private boolean isStudyMaterialDirExists(int boardId, int gradeId,
            int subjectId, int termId, int chapterId, int topicId) {

        File root = new File(getStudyMaterialDirPath(boardId, gradeId,
                subjectId, termId, chapterId, topicId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isSampleTestListDirExists(int boardId, int gradeId,
            int subjectId) {

        File root = new File(getSampleTestListDirPath(boardId, gradeId, subjectId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }
    

    /**
     * The result depends on testType in the same way as getTestPrepTestListDirPath.
     */
    public boolean isTestPrepTestListDirExists(int boardId, int gradeId,
            String testType) {

        File root = new File(getTestPrepTestListDirPath(boardId, gradeId, testType));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }


    public boolean isTestListDirExists(int boardId, int gradeId, int subjectId,
            int termId, int chapterId) {

        File root = new File(getTestListDirPath(boardId, gradeId, subjectId,
                termId, chapterId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isChapterTestQuesDirExists(int boardId, int gradeId,
            int subjectId, int termId, int chapterId, int questionsId) {

        File root = new File(getChapterTestQuesDirPath(boardId, gradeId,
                subjectId, termId, chapterId, questionsId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSampleQuesDirExists(int boardId, int gradeId,
            int subjectId, int questionsId) {

        File root = new File(getSampleTestQuesDirPath(boardId, gradeId,
                subjectId, questionsId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isTestPrepSampleQuesDirExists(int boardId, int gradeId,
            int questionsId) {

        File root = new File(getTestPrepSampleTestQuesDirPath(boardId, gradeId,
                questionsId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }
    public boolean isTestPrepSolvedPaperDirExists(int boardId, int gradeId,
            int questionsId) {

        File root = new File(getTestPrepSolvedPaperQuesDirPath(boardId, gradeId,
                questionsId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isSRevisionNotesDirExists(int boardId, int gradeId,
            int subjectId, int termId, int revisionNotesId) {

        File root = new File(getRevisionNotesDirPath(boardId, gradeId,
                subjectId, termId, revisionNotesId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the NCERT solution directory exists
     */
    private boolean isNcertSolutionDirExists(int boardId, int gradeId,
            int subjectId, int termId, int textbookSolutionId) {

        File root = new File(getNcertDirPath(boardId, gradeId, subjectId,
                termId, textbookSolutionId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds <boardGrade>[/course_<courseId>]/subject_<s>/t_<t>/ch_<c>/tp_<tp>.
     * getBoardGradeDirPath runs before getDataVersion, so any version lookup it triggers is
     * already cached when the course segment is decided. For example, board 3, grade 9, version 2,
     * course 7, subject 4, term 1, chapter 5 and topic 8 give
     * root/offline_c_3_g_9_2/course_7/subject_4/t_1/ch_5/tp_8.
     */
    public String getStudyMaterialDirPath(int boardId, int gradeId,
            int subjectId, int termId, int chapterId, int topicId) {
        StringBuilder studyMaterialDirPath = new StringBuilder();
        studyMaterialDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String sId = File.separator + "subject_" + subjectId;
        String tId = File.separator + "t_" + termId;
        String cId = File.separator + "ch_" + chapterId;
        String topicTestId = File.separator + "tp_" + topicId;
        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            studyMaterialDirPath.append(courseId);
            studyMaterialDirPath.append(sId);
            studyMaterialDirPath.append(tId);
            studyMaterialDirPath.append(cId);
            studyMaterialDirPath.append(topicTestId);

        } else {
            studyMaterialDirPath.append(sId);
            studyMaterialDirPath.append(tId);
            studyMaterialDirPath.append(cId);
            studyMaterialDirPath.append(topicTestId);
        }
        return studyMaterialDirPath.toString();
    }
    
    /**
     * testType "5" maps to sample_test_feature_ and "3" to solved_paper_feature_, and the testType
     * itself is then appended as the suffix, giving for example /sample_test_feature_5. Any other
     * value adds no feature prefix, so the testType is appended directly to the previous segment
     * with no separator.
     */
    public String getTestPrepTestListDirPath(int boardId, int gradeId,
            String testType) {
        StringBuilder testListDirPath = new StringBuilder();
        testListDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String featureId ="";
        if (testType.equalsIgnoreCase("5")) {
            featureId = File.separator+"sample_test_feature_";
        } else if (testType.equalsIgnoreCase("3")) {
            featureId = File.separator+"solved_paper_feature_";
        }
        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            testListDirPath.append(courseId);
            testListDirPath.append(featureId);

        } else {
            testListDirPath.append(featureId);
        }
        testListDirPath.append(testType);
        return testListDirPath.toString();
    }

    /**
     * Chapter test listing:
     * <boardGrade>[/course_<id>]/subject_<s>/t_<t>/ch_<c>/chapter_test_feature_1.
     */
    public String getTestListDirPath(int boardId, int gradeId, int subjectId,
            int termId, int chapterId) {
        StringBuilder testListDirPath = new StringBuilder();
        testListDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String sId = File.separator + "subject_" + subjectId;
        String tId = File.separator + "t_" + termId;
        String cId = File.separator + "ch_" + chapterId;
        String featureId = File.separator + "chapter_test_feature_1";

        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            testListDirPath.append(courseId);
            testListDirPath.append(sId);
            testListDirPath.append(tId);
            testListDirPath.append(cId);
            testListDirPath.append(featureId);

        } else {
            testListDirPath.append(sId);
            testListDirPath.append(tId);
            testListDirPath.append(cId);
            testListDirPath.append(featureId);


        }
        return testListDirPath.toString();
    }
    
    /**
     * Sample test listing per subject:
     * <boardGrade>[/course_<id>]/subject_<s>/sample_test_feature_5.
     */
    public String getSampleTestListDirPath(int boardId, int gradeId, int subjectId) {
        StringBuilder testListDirPath = new StringBuilder();
        testListDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String sId = File.separator + "subject_" + subjectId;
        String featureId = File.separator + "sample_test_feature_5";

        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            testListDirPath.append(courseId);
            testListDirPath.append(sId);
            testListDirPath.append(featureId);
        } else {
            testListDirPath.append(sId);
            testListDirPath.append(featureId);
        }
        return testListDirPath.toString();
    }
    
    /**
     * Builds the same path as getBoardPaperDataDirPath: subject, board_paper_feature_4 and
     * questions_<id>, with the course segment included for version 2 or later.
     */
    public String getBoardPaaperSolutionsDirPath(int boardId, int gradeId, int subjectId, int questionsId) {
        StringBuilder testListDirPath = new StringBuilder();
        testListDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String sId = File.separator + "subject_" + subjectId;
        String featureId = File.separator + "board_paper_feature_4";
        String qId = File.separator + "questions_" + questionsId;

        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            testListDirPath.append(courseId);
            testListDirPath.append(sId);
            testListDirPath.append(featureId);
            testListDirPath.append(qId);
        } else {
            testListDirPath.append(sId);
            testListDirPath.append(featureId);
            testListDirPath.append(qId);
        }
        return testListDirPath.toString();
    }

    /**
     * Extends the chapter test listing path with questions_<questionsId>. That folder holds
     * index.json.mnpoc and video.json.mnpoc.
     */
    public String getChapterTestQuesDirPath(int boardId, int gradeId,
            int subjectId, int termId, int chapterId, int questionsId) {
        StringBuilder testQuesDirPath = new StringBuilder();
        testQuesDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String sId = File.separator + "subject_" + subjectId;
        String tId = File.separator + "t_" + termId;
        String cId = File.separator + "ch_" + chapterId;
        String featureId = File.separator + "chapter_test_feature_1";
        String qId = File.separator + "questions_" + questionsId;

        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            testQuesDirPath.append(courseId);
            testQuesDirPath.append(sId);
            testQuesDirPath.append(tId);
            testQuesDirPath.append(cId);
            testQuesDirPath.append(featureId);
            testQuesDirPath.append(qId);
        } else {
            testQuesDirPath.append(sId);
            testQuesDirPath.append(tId);
            testQuesDirPath.append(cId);
            testQuesDirPath.append(featureId);
            testQuesDirPath.append(qId);
        }
        return testQuesDirPath.toString();
    }

    public String getSampleTestQuesDirPath(int boardId, int gradeId,
            int subjectId, int questionsId) {
        StringBuilder testQuesDirPath = new StringBuilder();
        testQuesDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String sId = File.separator + "subject_" + subjectId;
        String featureId = File.separator + "sample_test_feature_5";
        String qId = File.separator + "questions_" + questionsId;

        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            testQuesDirPath.append(courseId);
            testQuesDirPath.append(sId);
            testQuesDirPath.append(featureId);
            testQuesDirPath.append(qId);

        } else {
            testQuesDirPath.append(sId);
            testQuesDirPath.append(featureId);
            testQuesDirPath.append(qId);
        }
        return testQuesDirPath.toString();
    }
    
    /**
     * No subject, term or chapter segment. Test-prep sample questions hang directly off the
     * board/grade folder, or off the course folder for version 2 or later.
     */
    public String getTestPrepSampleTestQuesDirPath(int boardId, int gradeId,
            int questionsId) {
        StringBuilder testQuesDirPath = new StringBuilder();
        testQuesDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String featureId = File.separator + "sample_test_feature_5";
        String qId = File.separator + "questions_" + questionsId;

        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            testQuesDirPath.append(courseId);
            testQuesDirPath.append(featureId);
            testQuesDirPath.append(qId);

        } else {
            testQuesDirPath.append(featureId);
            testQuesDirPath.append(qId);
        }
        return testQuesDirPath.toString();
    }
    
    public String getTestPrepSolvedPaperQuesDirPath(int boardId, int gradeId,
            int questionsId) {
        StringBuilder testQuesDirPath = new StringBuilder();
        testQuesDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String featureId = File.separator + "solved_paper_feature_3";
        String qId = File.separator + "questions_" + questionsId;

        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            testQuesDirPath.append(courseId);
            testQuesDirPath.append(featureId);
            testQuesDirPath.append(qId);

        } else {
            testQuesDirPath.append(featureId);
            testQuesDirPath.append(qId);
        }
        return testQuesDirPath.toString();
    }

    /**
     * Revision notes live at <boardGrade>[/course_<id>]/subject_<s>/t_<t>/rn_<id>.
     */
    private String getRevisionNotesDirPath(int boardId, int gradeId,
            int subjectId, int termId, int revisionNotesId) {
        StringBuilder revisionNotesDirPath = new StringBuilder();
        revisionNotesDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String sId = File.separator + "subject_" + subjectId;
        String tId = File.separator + "t_" + termId;
        String rId = File.separator + "rn_" + revisionNotesId;

        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            revisionNotesDirPath.append(courseId);
            revisionNotesDirPath.append(sId);
            revisionNotesDirPath.append(tId);
            revisionNotesDirPath.append(rId);

        } else {
            revisionNotesDirPath.append(sId);
            revisionNotesDirPath.append(tId);
            revisionNotesDirPath.append(rId);
        }
        return revisionNotesDirPath.toString();
    }

    private boolean issubjectlistingDirExists(int boardId, int gradeId) {

        File root = new File(getSubjectListingDirPath(boardId, gradeId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The subject listing folder is the board/grade folder unchanged. The method only logs and
     * returns it.
     */
    private String getSubjectListingDirPath(int boardId, int gradeId) {

        StringBuilder studyMaterialDirPath = new StringBuilder();
        studyMaterialDirPath.append(getBoardGradeDirPath(boardId, gradeId));

        MLog.d(LOG, "studyMaterialDirPath\t" + studyMaterialDirPath);
        return studyMaterialDirPath.toString();
    }

    /**
     * Returns NCERTSolution DirPath
     */
    private String getNcertDirPath(int boardId, int gradeId, int subjectId,
            int termId, int textbookSolutionId) {
        StringBuilder ncertDirPath = new StringBuilder();
        ncertDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String sId = File.separator + "subject_" + subjectId;
        String tId = File.separator + "t_" + termId;
        String ntbId = File.separator + "textbook_solution_" + textbookSolutionId;

        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            ncertDirPath.append(courseId);
            ncertDirPath.append(sId);
            ncertDirPath.append(tId);
            ncertDirPath.append(ntbId);
        } else {
            ncertDirPath.append(sId);
            ncertDirPath.append(tId);
            ncertDirPath.append(ntbId);
        }
        MLog.d(LOG, "getNcertDirPath\t" + ncertDirPath);
        return ncertDirPath.toString();
    }

    /**
     * Returns root/offline_c_<board>_g_<grade>_<version>, or an empty string when the root is
     * missing, which makes every path built on it relative. The version suffix comes from
     * getOfflineDataDataVersion, which fills the shared dataVersion cache. For example, board 3,
     * grade 9 and version "2" give root/offline_c_3_g_9_2.
     */
    public String getBoardGradeDirPath(int boardId, int gradeId) {
        return (getRootDir() != null && getRootDir().exists() ? getRootDir()
                .getPath()
                + File.separator
                + rootFolderPrefix
                + boardId
                + "_g_"
                + gradeId
                + "_" + getOfflineDataDataVersion() : "");
    }

    /**
     * False when no storage root was found or the root folder does not exist on disk.
     */
    public boolean isRootDirExist() {
        if (getRootDir() == null || TextUtils.isEmpty(getRootDir().getPath())) {
            return false;
        }
        return new File(getRootDir().getPath()).exists();
    }

    /**
     * The product file sits in the app's internal files directory and is named "aloha.md" followed
     * by the product id. getProductIdFilePath builds the same location.
     */
    public boolean isProductFileExist() {
        String productId = getProductId();
        if (TextUtils.isEmpty(productId)) {
            return false;
        } else {

            File filesDir = QuavodorApplication.getInstance()
                    .getApplicationContext().getFilesDir();
            String path = filesDir + "/aloha.md" + productId;
            return new File(path).exists();
        }
    }

    /**
     * Returns the internal-storage path of the product file for the current profile's product id,
     * or null when no product id can be read. The file is not created here.
     */
    public String getProductIdFilePath() {
        String productId = getProductId();
        String filePath = null;
        if (TextUtils.isEmpty(productId)) {
            return null;
        } else {
            File filesDir = QuavodorApplication.getInstance()
                    .getApplicationContext().getFilesDir();
            String fileNameWithPath = "aloha.md" + productId;

            File parent = new File(filesDir.getPath());
            File f = new File(parent.getPath(), fileNameWithPath);
            filePath = f.getPath();

        }
        return filePath;
    }

    /**
     * Reads productkey.txt from the current profile's board/grade folder and extracts the product
     * id. This also sets the shared userIdMd5 and dataVersion fields as a side effect. It returns
     * null when the profile has no positive board and grade ids, when the board/grade folder is
     * missing, or when the key file is missing, in which case error 500 is recorded. An empty id
     * records error 502 and is still returned.
     */
    public String getProductId() {
        int gradeId = 0, boardId = 0;
        NewProfileData profile = QuavodorApplication.getInstance()
                .getNewProfileData();
        String productId = null;
        if (profile != null && profile.getBoardId() > 0
                && profile.getGradeId() > 0) {
            gradeId = profile.getGradeId();
            boardId = profile.getBoardId();

            String boardGradeDir = FileManager.getInstance().getBoardGradeDirPath(
                    boardId, gradeId);
            if (TextUtils.isEmpty(boardGradeDir)
                    || !new File(boardGradeDir).exists()) {
                return null;
            }
            File dir = new File(boardGradeDir + File.separator
                    + FileType.PRODUCT_ACTIVATION_KEY_FILE);
            if (!dir.exists()) {
                OfflineUtils.setOfflineError(
                        500,
                        "PRODUCT_KEY_FILE_MISSING missing  "
                                + dir.getPath());
                return null;
            }
            // Newlines are stripped before parsing, so a key file split across lines is treated as
            // one string.
            String fileContent = readFile(dir.getPath()).replace("\n", "")
                    .trim();
            productId = extractProductIdAndDataVersion(fileContent,
                    "c_" + profile.getBoardId() + "g_" + profile.getGradeId());
            if (TextUtils.isEmpty(productId)) {
                OfflineUtils.setOfflineError(502,
                        "PRODUCT_ID_MISSING missing  " + dir.getPath());
            }
        }
        return productId;
    }

    /**
     * Filled by extractProductIdAndDataVersion and the version scans below. getProductIds compares
     * userIdMd5 right after each extraction, and getDataVersion and getBoardGradeDirPath read
     * dataVersion.
     */
    private String userIdMd5, dataVersion;

    /**
     * The key file holds "userMd5_productId_dataVersion", or in the older form
     * a 32 character user md5 directly followed by the product id.
     */
    private String extractProductIdAndDataVersion(String str, String boardGrade) {
        String productId = "";
        String strArr[] = str.split("_");

        if (strArr != null && strArr.length > 2) {
            userIdMd5 = strArr[0];
            productId = strArr[1];
            dataVersion = strArr[2];
            if (TextUtils.isEmpty(dataVersion)) {
                OfflineUtils.setOfflineError(503, boardGrade);
            }
        } else {
            dataVersion = "";
            userIdMd5 = str.substring(0, 32);
            productId = str.substring(32);
        }
        productId = productId.replaceAll("_", "");
        return productId;
    }

    /**
     * Uses the same split rules as extractProductIdAndDataVersion and also updates the shared
     * dataVersion. It returns the user md5 without storing it in the userIdMd5 field.
     */
    public String extractUserMd5(String str) {
        String userIdMd5 = "";
        String strArr[] = str.split("_");

        if (strArr != null && strArr.length > 2) {
            userIdMd5 = strArr[0];
            dataVersion = strArr[2];
        } else {
            dataVersion = "";
            userIdMd5 = str.substring(0, 32);
        }
        return userIdMd5;
    }

    /**
     * Truncates the file first, then writes the full byte array. Failures are only printed, so the
     * caller cannot tell whether the write succeeded.
     */
    public void writeToProductFile(byte[] content, String filePath) {
        File file = new File(filePath.trim());
        clearFile(file);
        try {
            FileOutputStream productFile = new FileOutputStream(
                    file.toString());
            productFile.write(content);
            productFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     

    /**
     * Sizes the buffer from file.length() and fills it with a single read call. It returns null on
     * any exception, including a missing file.
     */
    public byte[] readEncryptedData(String filePathName) {
        File file = new File(filePathName);
        byte[] encodedContent = null;
        try {
            FileInputStream productKeyFile = new FileInputStream(file);
            encodedContent = new byte[(int) file.length()];
            productKeyFile.read(encodedContent);
            productKeyFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return encodedContent;
    }

    /**
     * Opening a FileWriter with append set to false truncates the file to zero length. The
     * PrintWriter flush writes nothing. IO errors are printed and otherwise ignored.
     */
    public void clearFile(File file) {

        FileWriter fwOb;
        try {
            fwOb = new FileWriter(file, false);
            PrintWriter pwOb = new PrintWriter(fwOb, false);
            pwOb.flush();
            pwOb.close();
            fwOb.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an image URL to the textbook solution image folder. The subject comes from the current
     * OfflineData and the board and grade from the profile. Only the text after the last '/' is
     * kept, and whitespace and '%' are replaced with '_'. For example, img/my pic%2.png becomes
     * .../textbook_solution_<id>/img/my_pic_2.png. The method returns null when there is no
     * OfflineData, when the URL has no '/', or when the file does not exist.
     */
    public String getImagePath(String imgUrl, String termId, String textbookSolutionId) {
        OfflineData od = QuavodorApplication.getInstance().getOfflineData();
        StringBuilder sb = new StringBuilder();
        String filePath = "";
        if (od != null) {
            int subjectId = od.getSubjectId();
            String bgDir = getBoardGradeDirPath(QuavodorApplication.getInstance()
                    .getNewProfileData().getBoardId(), QuavodorApplication
                    .getInstance().getNewProfileData().getGradeId());
            String s_Id = File.separator + "subject_" + subjectId;
            String t_Id = File.separator + "t_" + termId;
            String textbookSolution = File.separator + "textbook_solution_"
                    + textbookSolutionId;
            String img = getImages(imgUrl);
            if (TextUtils.isEmpty(getImages(imgUrl))) {
                return null;
            }
            img = img.replaceAll("[\\s\\%]", "_");
            // getBoardGradeDirPath has already run for bgDir, so the version it cached decides
            // whether the course segment is inserted here.
            if (getDataVersion() >= 2) {
                String courseId = File.separator + FileType.COURSE + "_"
                        + QuavodorApplication.getInstance().getCourseId();
                filePath = sb.append(bgDir).append(courseId).append(s_Id)
                        .append(t_Id).append(textbookSolution).append("/img/")
                        .append(img).toString();
            } else {
                filePath = sb.append(bgDir).append(s_Id).append(t_Id)
                        .append(textbookSolution).append("/img/").append(img)
                        .toString();
            }
            MLog.d(LOG, "image-filePath\t" + filePath);
            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                return imgFile.getPath();
            }
        }
        return null;
    }

    /**
     * The key selects the image folder. "board_paper_data" uses the board paper questions folder
     * for the OfflineData subject and test id, and "get_test_questions_tag" uses the folder
     * returned by OfflineManager.decodeTestQuestions. Any other key leaves filePath empty, and
     * since new File("") does not exist, the method returns null.
     */
    public String getImagePath(int boardId, int gradeId, String imgUrl, String key) {
        OfflineData od = QuavodorApplication.getInstance().getOfflineData();
        StringBuilder sb = new StringBuilder();
        String filePath = "";
        int subjectId = 0;
        int questionId = 0;
        if (od != null) {
            subjectId = od.getSubjectId();
            questionId = od.getTestId();
            String bgDir = getBoardGradeDirPath(boardId, gradeId);
            String s_Id = File.separator + "subject_" + subjectId;
            String featureId = File.separator + "board_paper_feature_4";
            String questionsId = File.separator + "questions_" + questionId;
            String img = getImages(imgUrl);
            if (TextUtils.isEmpty(getImages(imgUrl))) {
                return null;
            }
            img = img.replaceAll("[\\s\\%]", "_");
            if (key.equals("board_paper_data")) {
                if (getDataVersion() >= 2) {
                    String courseId = File.separator + FileType.COURSE + "_"
                            + QuavodorApplication.getInstance().getCourseId();
                    filePath = sb.append(bgDir).append(courseId).append(s_Id)
                            .append(featureId).append(questionsId)
                            .append("/img/").append(img).toString();
                } else {
                    filePath = sb.append(bgDir).append(s_Id).append(featureId)
                            .append(questionsId).append("/img/").append(img)
                            .toString();
                }
            } else if (key.equals("get_test_questions_tag")) {
                // A fresh OfflineManager is created for each call to obtain the test questions
                // base path. "/img/" and the sanitized file name are then appended to it.
                String tempStr = new OfflineManager().decodeTestQuestions(false, false);
                filePath = sb.append(tempStr).append("/img/").append(img)
                        .toString();
            }
            MLog.d(LOG, "image-filePath\t" + filePath);
            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                return imgFile.getPath();
            }
        }
        return null;
    }

    /**
     * Only checks that imgUrl contains a '/'. After sanitizing, the whole URL is appended right
     * after "/questions". For example, /img/a b.png resolves to .../tp_8/questions/img/a_b.png, so
     * the URL supplies its own leading separator.
     */
    public String getTopicTestImagePath(int boardId, int gradeId,
            String imgUrl, String termId, String chapterId, String topicId) {
        OfflineData od = QuavodorApplication.getInstance().getOfflineData();
        StringBuilder sb = new StringBuilder();
        String filePath = "";
        if (od != null) {
            int subjectId = od.getSubjectId();
            String bgDir = getBoardGradeDirPath(boardId, gradeId);
            String s_Id = File.separator + "subject_" + subjectId;
            String t_Id = File.separator + "t_" + termId;
            String c_Id = File.separator + "ch_" + chapterId;
            String tp_Id = File.separator + "tp_" + topicId;
            if (TextUtils.isEmpty(getImages(imgUrl))) {
                return null;
            }
            imgUrl = imgUrl.replaceAll("[\\s\\%]", "_");
            if (getDataVersion() >= 2) {
                String courseId = File.separator + FileType.COURSE + "_"
                        + QuavodorApplication.getInstance().getCourseId();
                filePath = sb.append(bgDir).append(courseId).append(s_Id)
                        .append(t_Id).append(c_Id).append(tp_Id)
                        .append("/questions").append(imgUrl).toString();
            } else {
                filePath = sb.append(bgDir).append(s_Id).append(t_Id)
                        .append(c_Id).append(tp_Id).append("/questions")
                        .append(imgUrl).toString();
            }
            MLog.d(LOG, "image-filePath\t" + filePath);
            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                return imgFile.getPath();
            }
        }
        return null;
    }

    /**
     * Returns the text after the last '/', which may be empty for a trailing slash, or null when
     * there is no '/'. Callers treat both cases as having no image.
     */
    public String getImages(final String str) {
        int indexOfSep = str.lastIndexOf('/');
        if (indexOfSep == -1)
            return null;
        return str.substring(indexOfSep + 1);
    }

    /**
     * Scans every board/grade folder under the root and skips folders whose name contains
     * Expired_Product. It returns product id to grade id only for key files whose user md5 matches
     * the logged-in user. The map key is the product id, so a repeated id keeps the last grade
     * seen. It returns null when the root is missing or empty, and an empty map when nothing
     * matches.
     */
    public HashMap<String, Integer> getProductIds() {
        File dir = null;
        if (getInstance().getRootDir() == null
                || TextUtils.isEmpty(getInstance().getRootDir().getPath())) {
            return null;
        }
        dir = new File(getInstance().getRootDir().getPath());
        HashMap<String, Integer> productIds = null;
        int boardId, gradeId;
        File prepDir = null;

        File[] listFile = dir.listFiles();
        if (listFile != null && listFile.length != 0) {
            productIds = new HashMap<String, Integer>();
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    String gradeBoardDirName = listFile[i].getName();
                    if (gradeBoardDirName.contains("Expired_Product")) {
                        continue;
                    }
                    String arr[] = gradeBoardDirName.split("_");
                    // Names follow offline_c_<board>_g_<grade>_<version>. For example,
                    // offline_c_3_g_9_2 split on "_" gives board 3 at index 2 and grade 9 at index
                    // 4.
                    gradeId = Integer.parseInt(arr[4]);
                    boardId = Integer.parseInt(arr[2]);
                    // The key file path is rebuilt from the parsed ids. Its version suffix
                    // therefore comes from getOfflineDataDataVersion, not from the listed folder
                    // name.
                    String tId = getInstance().getBoardGradeDirPath(boardId,
                            gradeId);
                    prepDir = new File(tId + File.separator + FileType.PRODUCT_ACTIVATION_KEY_FILE);
                    if (TextUtils.isEmpty(prepDir.getPath())
                            || !prepDir.exists()) {
                        OfflineUtils.setOfflineError(
                                500,
                                "PRODUCT_KEY_FILE_MISSING missing  "
                                        + prepDir.getPath());
                        continue;
                    }
                    String fileContent = readFile(prepDir.getPath())
                            .replace("\n", "").trim();
                    // This call overwrites the shared userIdMd5, which the comparison below reads
                    // for this folder.
                    String productId = extractProductIdAndDataVersion(
                            fileContent, gradeBoardDirName);
                    if (TextUtils.isEmpty(productId)) {
                        OfflineUtils.setOfflineError(502, "PRODUCT_ID_MISSING missing  "
                                + prepDir.getPath());
                    }
                    // Hashes the logged-in user id with CUtils.mnMdN and compares the result,
                    // case-insensitively, with the md5 stored in the key file.
                    String currentUserIdMd5 = CUtils.getInstance().mnMdN(
                            String.valueOf(QuavodorApplication.getInstance()
                                    .getLoggedInUserId()));
                    if (!TextUtils.isEmpty(userIdMd5)
                            && userIdMd5.equalsIgnoreCase(currentUserIdMd5)) {
                        productIds.put(productId, gradeId);
                    }
                }
            }
        }
        return productIds;
    }

    /**
     * Reads the user md5 from the key file of the first directory in the root listing.
     * File.listFiles returns entries in no guaranteed order, and expired folders are not skipped
     * here. It returns null when there is no root, no directory or no key file.
     */
    public String getUserId() {
        File dir = null;
        if (getInstance().getRootDir() == null
                || TextUtils.isEmpty(getInstance().getRootDir().getPath())) {
            return null;
        }
        dir = new File(getInstance().getRootDir().getPath());
        String gradeBoardDirName = null;
        int boardId = 0, gradeId = 0;

        File[] listFile = dir.listFiles();
        if (listFile != null && listFile.length != 0) {
            outerloop: for (File aListFile : listFile) {
                if (aListFile.isDirectory()) {
                    gradeBoardDirName = aListFile.getName();
                    String arr[] = gradeBoardDirName.split("_");
                    gradeId = Integer.parseInt(arr[4]);
                    boardId = Integer.parseInt(arr[2]);
                    break outerloop;
                }
            }
            if (gradeBoardDirName != null) {
                String tId = getInstance().getBoardGradeDirPath(boardId, gradeId);
                File prepDir = new File(tId + File.separator + FileType.PRODUCT_ACTIVATION_KEY_FILE);
                if (!TextUtils.isEmpty(prepDir.getPath()) && prepDir.exists()) {
                    String fileContent = readFile(prepDir.getPath())
                            .replace("\n", "").trim();
                    return extractUserMd5(fileContent);
                }
            }
        }
        return null;
    }
    
    /**
     * Board paper listing lookup. It returns subject/board_paper_feature_4/index.json.mnpoc only
     * when both the folder and the file exist.
     */
    public String getBoadPaperListingJsonFilePath(int boardId, int gradeId,
            int subjectId) {
        File file = null;
        if (isBoardPaperListDirExists(boardId, gradeId, subjectId)) {
            String path = getBoardPaperListDirPath(boardId, gradeId, subjectId);

            file = new File(path + File.separator + "index"
                    + FileType.JSON);
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }
    
    public boolean isBoardPaperListDirExists(int boardId, int gradeId,
            int subjectId) {

        File root = new File(getBoardPaperListDirPath(boardId, gradeId, subjectId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getBoardPaperListDirPath(int boardId, int gradeId,
            int subjectId) {
        StringBuilder boardPaperListDirPath = new StringBuilder();
        boardPaperListDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String sId = File.separator + "subject_" + subjectId;
        String featureId = File.separator + "board_paper_feature_4";
        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            boardPaperListDirPath.append(courseId);
            boardPaperListDirPath.append(sId);
            boardPaperListDirPath.append(featureId);
        } else {
            boardPaperListDirPath.append(sId);
            boardPaperListDirPath.append(featureId);
        }
        return boardPaperListDirPath.toString();
    }
    
    /**
     * Per-paper lookup. qId selects the questions_<qId> folder below the board paper feature
     * folder.
     */
    public String getBoadPaperDataJsonFilePath(int boardId, int gradeId, int subjectId, int qId) {
        File file = null;
        if (isBoardPaperDataDirExists(boardId, gradeId, subjectId, qId)) {
            String path = getBoardPaperDataDirPath(boardId, gradeId, subjectId, qId);

            file = new File(path + File.separator + "index"
                    + FileType.JSON);
            if (file.exists()) {
                return file.getPath().toString();
            }
        }
        return null;
    }
    
    public boolean isBoardPaperDataDirExists(int boardId, int gradeId,
            int subjectId, int qId) {

        File root = new File(getBoardPaperDataDirPath(boardId, gradeId, subjectId, qId));
        if (root.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getBoardPaperDataDirPath(int boardId, int gradeId,
            int subjectId, int qId) {
        StringBuilder boardPaperDataDirPath = new StringBuilder();
        boardPaperDataDirPath.append(getBoardGradeDirPath(boardId, gradeId));
        String sId = File.separator + "subject_" + subjectId;
        String featureId = File.separator + "board_paper_feature_4";
        String qIdStr = File.separator + "questions_" + qId;
        if (getDataVersion() >= 2) {
            String courseId = File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId();
            boardPaperDataDirPath.append(courseId);
            boardPaperDataDirPath.append(sId);
            boardPaperDataDirPath.append(featureId);
            boardPaperDataDirPath.append(qIdStr);
        } else {
            boardPaperDataDirPath.append(sId);
            boardPaperDataDirPath.append(featureId);
            boardPaperDataDirPath.append(qIdStr);
        }
        return boardPaperDataDirPath.toString();
    }

    /**
     * Empties both temporary folders. Only their direct children are deleted, and File.delete
     * removes a subdirectory only if it is already empty.
     */
    public void clearFolder() {
        clearTempDir(getTempDir());
        clearTempDir(getTempPdfDir());
    }

    private void clearTempDir(String dirPath) {
        File tempDir = new File(dirPath);
        if (tempDir.isDirectory()) {
            File[] temps = tempDir.listFiles();
            if (temps == null) {
                return;
            }
            for (File temp : temps) {
                temp.delete();
            }
        }
    }

    /**
     * Lazily set to a hidden .temp folder inside the app's internal files directory. The folder is
     * not created here.
     */
    public String getTempDir() {
        if (tempDir == null || TextUtils.isEmpty(tempDir)) {
            tempDir = QuavodorApplication.getInstance()
                    .getApplicationContext().getFilesDir()
                    + "/.temp";
        }
        return tempDir;
    }
    
    /**
     * Lazily set to a hidden .temp folder at the top of shared external storage, which is separate
     * from getTempDir.
     */
    public String getTempPdfDir() {
        if (tempPdfDir == null || TextUtils.isEmpty(tempPdfDir)) {
            tempPdfDir = Environment.getExternalStorageDirectory()
                    + "/.temp";
        }
        return tempPdfDir;
    }

    /**
     * Returns the first storage volume from StorageUtils under which fileToRead exists, or null.
     * externalStorage is reset after every miss, so a loop that finds nothing ends with null.
     */
    private StorageInfo readExternalStorage(String fileToRead) {
        List<StorageInfo> storageList = StorageUtils
                .getStorageList(QuavodorApplication.getInstance()
                        .getApplicationContext());
        StorageInfo externalStorage = null;
        for (int i = 0; i < storageList.size(); i++) {
            externalStorage = storageList.get(i);
            File dataFile = new File(externalStorage.path + File.separator
                    + fileToRead);
            if (dataFile.exists()) {
                break;
            } else {
                externalStorage = null;
            }
        }
        return externalStorage;
    }

    /**
     * File extensions for video content.
     */
    public static class VideoFileType {
        public static String SWF = ".swf";
        public static String MP4 = ".mp4";
        public static String OGG = ".ogg";
    }


    /**
     * File names and extensions used inside the offline tree. For example, INDEX + JSON gives
     * index.json.mnpoc.
     */
    public static class FileType {
        public static String INDEX = "index";
        public static String TEXT = ".txt";
        public static String JSON = ".json.mnpoc";
        public static String COURSE = "course";
        public static String JPG = ".jpg.mnpoc";
        public static String PNG = ".png.mnpoc";
        public static String MNPOC = ".mnpoc";
        public static String MP4 = ".mp4.mnpoc";
        public static String SPLIT_DELEMETER = "MNATION";
        public static String PRODUCT_ACTIVATION_KEY_FILE = "productkey.txt";
    }

    /**
     * Only turns the offline switch mode off and marks the user as not a valid offline user. No
     * files are touched here.
     */
    public void deleteContent() {
        SharedPrefUtils.setSwitchMode(false);
        OfflineUtils.isValidOfflineUser = false;
    }

    /**
     * Builds the zip path for the current OfflineData subject. No separator is placed before the
     * file name, so subject 4 gives .../subject_4mn_offline.zip. createNewFile makes an empty file
     * only when none exists, and the same path is returned either way. It throws IOException when
     * the parent folder is missing.
     */
    public String getDirectoriesName() throws IOException {
        int subjectId, gradeId, boardId;
        OfflineData od = QuavodorApplication.getInstance().getOfflineData();
        if (od != null) {
            subjectId = od.getSubjectId();
            gradeId = od.getGradeId();
            boardId = od.getBoardId();
            String filePath = "";
            if (getDataVersion() >= 2) {
                filePath = getBoardGradeDirPath(boardId, gradeId)
                        + File.separator + FileType.COURSE + "_"
                        + QuavodorApplication.getInstance().getCourseId() + File.separator + "subject_" + subjectId
                        + "mn_offline.zip";
            } else {
                filePath = getBoardGradeDirPath(boardId, gradeId)
                        + File.separator + "subject_" + subjectId
                        + "mn_offline.zip";
            }
            File file = new File(filePath);
            File file1 = file.createNewFile() ? file : file;
            return file1.getPath();
        }
        return null;
    }

    /**
     * Always includes the course segment, whatever the data version. File drops the trailing
     * separator from the returned path.
     */
    public String FolderName() throws IOException {
        int gradeId;
        OfflineData od = QuavodorApplication.getInstance().getOfflineData();
        if (od != null) {
            gradeId = od.getGradeId();
            String filePath = getBoardGradeDirPath(od.getBoardId(), gradeId)
                    + File.separator + FileType.COURSE + "_"
                    + QuavodorApplication.getInstance().getCourseId() + File.separator;
            File file = new File(filePath);
            return file.getPath();
        }
        return null;
    }

    /**
     * A courseId of zero or less looks for course.json.mnpoc at the top of the board/grade folder.
     * A positive id looks inside course_<courseId>.
     */
    public String getCourseJsonFilePath(int boardId, int gradeId, int courseId) {
        File file;

        String boardGradeDir = getBoardGradeDirPath(boardId, gradeId);
        if (courseId <= 0) {
            file = new File(boardGradeDir + File.separator + FileType.COURSE
                    + FileType.JSON);

        } else {
            String courseDir = boardGradeDir + File.separator + FileType.COURSE
                    + "_" + courseId;
            file = new File(courseDir + File.separator + FileType.COURSE
                    + FileType.JSON);
        }
        if (file.exists()) {
            return file.getPath().toString();
        }
        return null;
    }


    /**
     * Reads an asset as UTF-8, joining lines with "\n" and trimming the result.
     */
    private String readAssetsFileContent(Activity activity, String fileName) {
        StringBuilder buf = new StringBuilder();
        BufferedReader in = null;
        try {
            InputStream json = activity.getAssets().open(fileName);
            in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str = null;
            while ((str = in.readLine()) != null) {
                buf.append(str);
                buf.append("\n");
            }
        } catch (IOException e) {
            // on a read error the content read so far is returned
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return buf.toString().trim();
    }

    /**
     * Creates or overwrites path/fileNameWithExt with the string's bytes in the platform default
     * charset. It returns the file path, or null when opening or writing fails.
     */
    public static String writeContentToFile(String fileData, String path,
            String fileNameWithExt) {
        FileOutputStream fOut = null;
        String filePath = null;
        try {
            File root = new File(path, fileNameWithExt);
            fOut = new FileOutputStream(root);
            fOut.write(fileData.getBytes());
            filePath = root.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }

    /**
     * When the current profile's board/grade folder exists, this makes sure index.json.mnpoc
     * exists at its top and truncates it to empty.
     */
    public void writeFile(byte[] content) {
        NewProfileData profile = QuavodorApplication.getInstance()
                .getNewProfileData();
        int gradeId = profile.getGradeId();
        File file = new File(getBoardGradeDirPath(profile.getBoardId(),
                gradeId));
        if (file.exists()) {
            file = new File(file.getPath() + File.separator
                    + FileType.INDEX + FileType.JSON);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                clearFile(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null path, a missing file or any read error. Otherwise it returns the
     * bytes from a single read into a buffer the size of the file.
     */
    public byte[] readFileContent(String filePath) {
        byte[] fileContent;

        if (filePath != null) {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            FileInputStream productKeyFile;
            try {
                productKeyFile = new FileInputStream(file);
                fileContent = new byte[(int) file.length()];
                productKeyFile.read(fileContent);
                productKeyFile.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return fileContent;
        } else {
            return null;
        }
    }
    
    /**
     * Parses the cached version string. An empty or unset cache is treated as version 1, which
     * selects the layout without a course segment.
     */
    public int getDataVersion() {
        if (!TextUtils.isEmpty(dataVersion)) {
            return Integer.valueOf(dataVersion);
        } else {
            return 1;
        }
    }
    
    /**
     * Returns the cached version when it is set. Otherwise it scans the root for the folder
     * matching the profile's board and grade, caches the sixth part of its name and returns it. A
     * name with only five parts throws on arr[5], and that exception is caught to cache and return
     * "". It returns null when there is no root or no matching folder, and in that case nothing is
     * cached.
     */
    public String getOfflineDataDataVersion() {
        if (!TextUtils.isEmpty(dataVersion)) {
            return dataVersion;
        } else {
            File dir = null;
            if (getInstance().getRootDir() == null
                    || TextUtils.isEmpty(getInstance().getRootDir().getPath())) {
                return null;
            }
            dir = new File(getInstance().getRootDir().getPath());
            int boardId, gradeId;
            File[] listFile = dir.listFiles();
            if (listFile != null && listFile.length != 0) {
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].isDirectory()) {
                        String gradeBoardDirName = listFile[i].getName();
                        if (gradeBoardDirName.contains("Expired_Product")) {
                            continue;
                        }
                        String arr[] = gradeBoardDirName.split("_");
                        if (arr != null && arr.length >= 5) {
                            boardId = Integer.parseInt(arr[2]);
                            gradeId = Integer.parseInt(arr[4]);
                            if (boardId == QuavodorApplication
                                    .getInstance().getNewProfileData().getBoardId()
                                    && gradeId == QuavodorApplication
                                            .getInstance().getNewProfileData().getGradeId()) {
                                try {
                                    dataVersion = arr[5];
                                    return dataVersion;
                                } catch (Exception e) {
                                    dataVersion = "";
                                    return dataVersion;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }
    
    /**
     * Same scan as getOfflineDataDataVersion but for the given board and grade. The length check
     * replaces the caught exception. A non-empty cached version is returned whatever ids are
     * passed.
     */
    public String getOfflineDataDataVersionBoardGradeWise(int boardId, int gradeId) {
        if (!TextUtils.isEmpty(dataVersion)) {
            return dataVersion;
        } else {
            File dir = null;
            if (getInstance().getRootDir() == null
                    || TextUtils.isEmpty(getInstance().getRootDir().getPath())) {
                return null;
            }
            dir = new File(getInstance().getRootDir().getPath());
            int mBoardId, mGradeId;
            File[] listFile = dir.listFiles();
            if (listFile != null && listFile.length != 0) {
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].isDirectory()) {
                        String gradeBoardDirName = listFile[i].getName();
                        if (gradeBoardDirName.contains("Expired_Product")) {
                            continue;
                        }
                        String arr[] = gradeBoardDirName.split("_");
                        if (arr != null && arr.length >= 5) {
                            mBoardId = Integer.parseInt(arr[2]);
                            mGradeId = Integer.parseInt(arr[4]);
                            if (mBoardId == boardId
                                    && mGradeId == gradeId) {
                                dataVersion = arr.length > 5 ? arr[5] : "";
                                return dataVersion;
                            }
                        }
                    }
                }
            }
            return null;
        }
    }
    
    /**
     * Ignores and does not update the cache. It returns the version suffix of the first
     * non-expired folder in the listing whose name has at least five parts, "" when that folder
     * has no suffix, or null when none qualifies.
     */
    public String getOfflineDataDataVersionOfAnyGrade() {
            File dir = null;
            if (getInstance().getRootDir() == null
                    || TextUtils.isEmpty(getInstance().getRootDir().getPath())) {
                return null;
            }
            dir = new File(getInstance().getRootDir().getPath());
            int boardId, gradeId;
            File[] listFile = dir.listFiles();
            if (listFile != null && listFile.length != 0) {
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].isDirectory()) {
                        String gradeBoardDirName = listFile[i].getName();
                        if (gradeBoardDirName.contains("Expired_Product")) {
                            continue;
                        }
                        String arr[] = gradeBoardDirName.split("_");
                        if (arr != null && arr.length >= 5) {
                            boardId = Integer.parseInt(arr[2]);
                            gradeId = Integer.parseInt(arr[4]);
                            return arr.length > 5 ? arr[5] : "";
                        }
                    }
                }
            }
            return null;
    }
  
    /**
     * Lists the board and grade ids, as strings, of every non-expired board/grade folder. It
     * returns null when the root is missing or its listing is empty, and an empty list when no
     * folder name has enough parts.
     */
    public ArrayList<BoardData> getAllOfflineDataDataVersion() {
        if (getInstance().getRootDir() == null
                || TextUtils.isEmpty(getInstance().getRootDir().getPath())) {
            return null;
        }
        HashMap<String, String> mapData= new HashMap<String, String>();
        ArrayList<BoardData> array=new ArrayList<BoardData>();
        File dir = new File(getInstance().getRootDir().getPath());
        int boardId, gradeId;
        File[] listFile = dir.listFiles();
        if (listFile != null && listFile.length != 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    String gradeBoardDirName = listFile[i].getName();
                    if (gradeBoardDirName.contains("Expired_Product")) {
                        continue;
                    }
                    String arr[] = gradeBoardDirName.split("_");
                    if (arr != null && arr.length >= 5) {
                        boardId = Integer.parseInt(arr[2]);
                        gradeId = Integer.parseInt(arr[4]);
                        BoardData data=new BoardData();
                        data.setCurriculum(""+boardId);
                        data.setGrade(""+gradeId);
                        array.add(data);
                        mapData.put(""+boardId, ""+gradeId);
                    }
                }
            }
            return array;
        }
        return null;
    }
  
}
