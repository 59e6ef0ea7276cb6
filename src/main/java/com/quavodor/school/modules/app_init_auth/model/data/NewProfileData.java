/*
 * Holds one user's profile as a flat set of fields. Every field is a column of UserProfile except
 * password. AuthParser.fillProfile copies each reply section onto the setters, and AuthManager
 * saves or updates the row by userId. Because the class extends AppData, the profile object itself
 * is returned as the parse result. Besides plain accessors, it derives a display name, a ten-digit
 * mobile number and a parent contact from the stored fields. It is Serializable but not
 * Parcelable.
 */
package com.quavodor.school.modules.app_init_auth.model.data;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;

/**
 * The signed-in user's profile as the user API returns it (profile, school, rewards, friend count,
 * parent and subscription sections), stored in table "UserProfile" keyed by userId. Only the rows
 * flagged isUserLoggedIn belong to the current session.
 */
@DatabaseTable(tableName = "UserProfile")
public class NewProfileData extends AppData implements Serializable {

    /**
     * Must stay the same for Java serialization to read back profiles written earlier.
     */
    private static final long serialVersionUID = 4518703377325513091L;

    /**
     * The primary key, taken from the profile section's "user_id" rather than generated. This is
     * why the parser looks for an existing row before choosing between update and save.
     */
    @DatabaseField(id = true)
    private int userId;

    /**
     * Filled from the profile section's "username". When the key is missing or JSON null, the
     * previous value is kept.
     */
    @DatabaseField
    private String username;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private String lastName;

    @DatabaseField
    private String email;

    @DatabaseField
    private String alternateEmail;

    /**
     * Lives only in memory. persisted = false keeps it out of the table, so a profile read back
     * from the database has it null.
     */
    @DatabaseField(persisted = false)
    private String password;

    /**
     * Raw text of the profile's "mobile", possibly with an ISD prefix or separators. getMobile10
     * strips these.
     */
    @DatabaseField
    private String mobileNumber;

    @DatabaseField
    private String isdCode;

    /**
     * The profile's "is_mobile_verified", kept as the int the reply sends rather than as a
     * boolean. "is_email_verified" below is kept the same way.
     */
    @DatabaseField
    private int isMobileVerified;

    @DatabaseField
    private int isEmailVerified;

    @DatabaseField
    private String gender;

    /**
     * Whatever UserParser.parseDob derives from the "dob" text. The previous value is passed in as
     * its fallback.
     */
    @DatabaseField
    private long dateOfBirth;

    /**
     * From "user_type". The next field comes from "user_type_verification".
     */
    @DatabaseField
    private int userType;

    @DatabaseField
    private int userTypeVerification;

    /**
     * Filled from the profile's "curriculum_id", and the name below from "curriculum_name".
     */
    @DatabaseField
    private int boardId;

    @DatabaseField
    private String boardName;

    /**
     * From "grade_id", and the name below from "grade_name".
     */
    @DatabaseField
    private int gradeId;

    @DatabaseField
    private String gradeName;

    /**
     * The profile's own "country_id". The same key in the school section goes to schoolCountryId
     * instead.
     */
    @DatabaseField
    private int mnCountryId;

    @DatabaseField
    private String countryName;

    @DatabaseField
    private int mnStateId;

    @DatabaseField
    private String stateName;

    @DatabaseField
    private int mnCityId;

    @DatabaseField
    private String cityName;

    @DatabaseField
    private String address;

    /**
     * From "pincode". It is kept as text, so leading zeros survive.
     */
    @DatabaseField
    private String pinCode;

    @DatabaseField
    private String section;

    /**
     * Set from the profile's "user_image", and replaced again when a profile picture upload reply
     * carries "user_image".
     */
    @DatabaseField
    private String userImageUrlOriginal;

    /**
     * The "created" value as text, stored exactly as the reply sends it.
     */
    @DatabaseField
    private String created;

    @DatabaseField
    private String updateStatus;

    /**
     * From "push_notification".
     */
    @DatabaseField
    private int pushNotificationChoice;

    /**
     * From "nuu_offer_status".
     */
    @DatabaseField
    private int nuuOfferStatus;

    /**
     * From "live_class_onboarded".
     */
    @DatabaseField
    private int numberOfTimeLiveClassOnBoarded;

    /**
     * Comes from the "status" key inside the "subscription" section. This is not the reply's
     * top-level status.
     */
    @DatabaseField
    private int subscriptionStatus;

    /**
     * This field and the school fields below are filled only from the "school" section. The
     * school's name is read from its "name" key.
     */
    @DatabaseField
    private int schoolId;

    @DatabaseField
    private String schoolName;

    @DatabaseField
    private String schoolAddress;

    @DatabaseField
    private int schoolCityId;

    @DatabaseField
    private String schoolCityName;

    @DatabaseField
    private int schoolStateId;

    @DatabaseField
    private String schoolStateName;

    @DatabaseField
    private int schoolCountryId;

    @DatabaseField
    private String schoolCountryName;

    /**
     * This field and the reward counts below come from the "rewards" section. Points and rank use
     * the keys "points" and "rank".
     */
    @DatabaseField
    private int points;

    @DatabaseField
    private int rank;

    @DatabaseField
    private int badgeCount;

    /**
     * Read from the keys "gold", "silver" and "bronze" of the rewards section.
     */
    @DatabaseField
    private int goldCount;

    @DatabaseField
    private int silverCount;

    @DatabaseField
    private int bronzeCount;

    /**
     * Read from a top-level "friend_count" number, not from a section. When it is absent, the
     * count is kept.
     */
    @DatabaseField
    private int friendCount;

    /**
     * The parent fields come from the "parent" section. Their e-mails and mobile numbers feed
     * getParentEmailId and getParentMobileNumber.
     */
    @DatabaseField
    private String fatherName;

    @DatabaseField
    private String fatherMobileNumber;

    @DatabaseField
    private String fatherEmail;

    @DatabaseField
    private String motherName;

    @DatabaseField
    private String motherMobileNumber;

    @DatabaseField
    private String motherEmail;

    @DatabaseField
    private String guardianName;

    @DatabaseField
    private String guardianMobileNumber;

    @DatabaseField
    private String guardianEmail;

    @DatabaseField
    private String foundationCourseDetails;

    @DatabaseField
    private boolean internationalUser;

    /**
     * Set false after sign-in and true once the full profile reply has been merged in.
     */
    @DatabaseField
    private boolean isProfileDetailFetched;

    /**
     * Set true by the sign-in parse and by the profile detail parse when it has to create a new
     * profile.
     */
    @DatabaseField
    private boolean isUserLoggedIn;

    /**
     * Every field starts at its Java default: 0, null or false. So on a new profile, fillProfile's
     * fallbacks for absent keys are those defaults.
     */
    public NewProfileData() {
        // Required empty constructor for ormlite db
    }

    /**
     * First and last name joined by a space; either part may be missing.
     */
    public String getFullName() {
        // Null parts become "", and each part is trimmed before joining. Example: first " Ann ",
        // last null gives "Ann " + "", which trims to "Ann". With both missing, the result is "".
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        return (first + " " + last).trim();
    }

    /**
     * The last ten digits of the mobile number, without the ISD code or separators.
     */
    public String getMobile10() {
        // A missing number gives null, not an empty string.
        if (mobileNumber == null) {
            return null;
        }
        // Removes every non-digit, including the "+" of an ISD prefix and any spaces or dashes.
        String digits = mobileNumber.replaceAll("[^0-9]", "");
        // Example: "+91 98765-43210" becomes "919876543210", twelve digits, so the last ten,
        // "9876543210", are returned. Ten digits or fewer are returned as they are.
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /**
     * The first parent e-mail present, in the order father, mother, guardian; null when none is.
     */
    public String getParentEmailId() {
        // An empty string counts as absent, so a father e-mail of "" falls through to the
        // mother's.
        return firstNonEmpty(fatherEmail, motherEmail, guardianEmail);
    }

    /**
     * The first parent mobile number present, in the order father, mother, guardian.
     */
    public String getParentMobileNumber() {
        // Uses the same rule as getParentEmailId: null or "" is skipped. It returns null when all
        // three are missing.
        return firstNonEmpty(fatherMobileNumber, motherMobileNumber, guardianMobileNumber);
    }

    /**
     * TextUtils.isEmpty is true only for null or length zero, so a value of spaces is returned as
     * present. With no arguments, the result is null.
     */
    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAlternateEmail() {
        return alternateEmail;
    }

    public void setAlternateEmail(String alternateEmail) {
        this.alternateEmail = alternateEmail;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(String isdCode) {
        this.isdCode = isdCode;
    }

    public int getIsMobileVerified() {
        return isMobileVerified;
    }

    public void setIsMobileVerified(int isMobileVerified) {
        this.isMobileVerified = isMobileVerified;
    }

    public int getIsEmailVerified() {
        return isEmailVerified;
    }

    public void setIsEmailVerified(int isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserTypeVerification() {
        return userTypeVerification;
    }

    public void setUserTypeVerification(int userTypeVerification) {
        this.userTypeVerification = userTypeVerification;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getMnCountryId() {
        return mnCountryId;
    }

    public void setMnCountryId(int mnCountryId) {
        this.mnCountryId = mnCountryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getMnStateId() {
        return mnStateId;
    }

    public void setMnStateId(int mnStateId) {
        this.mnStateId = mnStateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public int getMnCityId() {
        return mnCityId;
    }

    public void setMnCityId(int mnCityId) {
        this.mnCityId = mnCityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getUserImageUrlOriginal() {
        return userImageUrlOriginal;
    }

    public void setUserImageUrlOriginal(String userImageUrlOriginal) {
        this.userImageUrlOriginal = userImageUrlOriginal;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public int getPushNotificationChoice() {
        return pushNotificationChoice;
    }

    public void setPushNotificationChoice(int pushNotificationChoice) {
        this.pushNotificationChoice = pushNotificationChoice;
    }

    public int getNuuOfferStatus() {
        return nuuOfferStatus;
    }

    public void setNuuOfferStatus(int nuuOfferStatus) {
        this.nuuOfferStatus = nuuOfferStatus;
    }

    public int getNumberOfTimeLiveClassOnBoarded() {
        return numberOfTimeLiveClassOnBoarded;
    }

    public void setNumberOfTimeLiveClassOnBoarded(int numberOfTimeLiveClassOnBoarded) {
        this.numberOfTimeLiveClassOnBoarded = numberOfTimeLiveClassOnBoarded;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public int getSchoolCityId() {
        return schoolCityId;
    }

    public void setSchoolCityId(int schoolCityId) {
        this.schoolCityId = schoolCityId;
    }

    public String getSchoolCityName() {
        return schoolCityName;
    }

    public void setSchoolCityName(String schoolCityName) {
        this.schoolCityName = schoolCityName;
    }

    public int getSchoolStateId() {
        return schoolStateId;
    }

    public void setSchoolStateId(int schoolStateId) {
        this.schoolStateId = schoolStateId;
    }

    public String getSchoolStateName() {
        return schoolStateName;
    }

    public void setSchoolStateName(String schoolStateName) {
        this.schoolStateName = schoolStateName;
    }

    public int getSchoolCountryId() {
        return schoolCountryId;
    }

    public void setSchoolCountryId(int schoolCountryId) {
        this.schoolCountryId = schoolCountryId;
    }

    public String getSchoolCountryName() {
        return schoolCountryName;
    }

    public void setSchoolCountryName(String schoolCountryName) {
        this.schoolCountryName = schoolCountryName;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public int getGoldCount() {
        return goldCount;
    }

    public void setGoldCount(int goldCount) {
        this.goldCount = goldCount;
    }

    public int getSilverCount() {
        return silverCount;
    }

    public void setSilverCount(int silverCount) {
        this.silverCount = silverCount;
    }

    public int getBronzeCount() {
        return bronzeCount;
    }

    public void setBronzeCount(int bronzeCount) {
        this.bronzeCount = bronzeCount;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getFatherMobileNumber() {
        return fatherMobileNumber;
    }

    public void setFatherMobileNumber(String fatherMobileNumber) {
        this.fatherMobileNumber = fatherMobileNumber;
    }

    public String getFatherEmail() {
        return fatherEmail;
    }

    public void setFatherEmail(String fatherEmail) {
        this.fatherEmail = fatherEmail;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getMotherMobileNumber() {
        return motherMobileNumber;
    }

    public void setMotherMobileNumber(String motherMobileNumber) {
        this.motherMobileNumber = motherMobileNumber;
    }

    public String getMotherEmail() {
        return motherEmail;
    }

    public void setMotherEmail(String motherEmail) {
        this.motherEmail = motherEmail;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public String getGuardianMobileNumber() {
        return guardianMobileNumber;
    }

    public void setGuardianMobileNumber(String guardianMobileNumber) {
        this.guardianMobileNumber = guardianMobileNumber;
    }

    public String getGuardianEmail() {
        return guardianEmail;
    }

    public void setGuardianEmail(String guardianEmail) {
        this.guardianEmail = guardianEmail;
    }

    public String getFoundationCourseDetails() {
        return foundationCourseDetails;
    }

    public void setFoundationCourseDetails(String foundationCourseDetails) {
        this.foundationCourseDetails = foundationCourseDetails;
    }

    public boolean isInternationalUser() {
        return internationalUser;
    }

    public void setInternationalUser(boolean internationalUser) {
        this.internationalUser = internationalUser;
    }

    /**
     * Shows whether the stored details came from the full profile reply, or only from sign-in.
     */
    public boolean isProfileDetailFetched() {
        return isProfileDetailFetched;
    }

    public void setProfileDetailFetched(boolean isProfileDetailFetched) {
        this.isProfileDetailFetched = isProfileDetailFetched;
    }

    /**
     * Reflects the flag as last set or read from the row. The sign-in parse sets it before calling
     * AuthManager.
     */
    public boolean isUserLoggedIn() {
        return isUserLoggedIn;
    }

    public void setUserLoggedIn(boolean isUserLoggedIn) {
        this.isUserLoggedIn = isUserLoggedIn;
    }
}
