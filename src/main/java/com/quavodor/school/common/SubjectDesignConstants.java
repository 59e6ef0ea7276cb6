/*
 * Lookup tables that tie each school subject to its display name, numeric id, icon drawable and
 * line color resource. Subject names and ids are public constants. Five static maps are filled
 * once when the class loads: icons by id and by name, colors by name and by id, and names by id.
 * Callers typically go from an id to a name or straight to an icon or color. The maps are plain
 * HashMaps, so a missing key returns null rather than a fallback value.
 */
package com.quavodor.school.common;

import com.quavodor.school.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static data; no instance state or methods.
 */
public class SubjectDesignConstants {

    /**
     * These strings are map keys, so a lookup must match them exactly, including case and spaces;
     * for example, "math" or "Maths" finds nothing.
     */
    public static final String MATH = "Math";
    public static final String SCIENCE = "Science";
    public static final String ENGLISH = "English";
    public static final String SOCIAL_SCIENCE = "Social Science";
    public static final String HINDI = "Hindi";
    public static final String PHYSICS = "Physics";
    public static final String CHEMISTRY = "Chemistry";
    public static final String BIOLOGY = "Biology";
    public static final String ACCOUNTANCY = "Accountancy";
    public static final String GK = "GK";
    /**
     * The key is the short form "Pol Science", not the constant's longer spelling. A caller
     * passing "Political Science" gets null from both name-keyed maps.
     */
    public static final String POLITICAL_SCIENCE = "Pol Science";
    public static final String BUSINESS_STUDIES = "Business Studies";
    public static final String SANSKRIT = "Sanskrit";
    public static final String PROF_TEST = "Proficiency Test";
    public static final String VEDIC_MATH = "Vedic Math";
    public static final String PSA_TESTS = "PSA Tests";
    public static final String OLYMPIAD = "Olympiad";
    public static final String NTSE = "NTSE";
    public static final String BOTANY = "Botany";
    public static final String ZOOLOGY = "Zoology";
    public static final String EVS = "EVS";
    public static final String HOTEL_MANAGEMENT = "Hotel Management";
    public static final String BBA = "BBA";
    public static final String ECONOMICS = "Economics";
    public static final String SOCIOLOGY = "Sociology";
    public static final String CPT = "CPT";
    public static final String PSYCHOLOGY = "Psychology";
    public static final String HISTORY = "History";

    /**
     * Name used as the fallback key in the name-keyed maps. Callers must ask for it explicitly
     * when a subject is not found.
     */
    public static final String DEFAULT = "default";

    /**
     * Ids are not sequential and have gaps (1 to 9, then 11, 12 and up to 48), so they cannot be
     * used as array indexes. Code must go through the maps.
     */
    public static final int MATH_ID = 1;
    public static final int SCIENCE_ID = 2;
    public static final int ENGLISH_ID = 7;
    public static final int SOCIAL_SCIENCE_ID = 8;
    public static final int HINDI_ID = 3;
    public static final int SANSKRIT_ID = 11;
    public static final int PROF_TEST_ID = 15;
    public static final int VEDIC_MATH_ID = 29;
    public static final int PSA_TESTS_ID = 33;
    public static final int OLYMPIAD_ID = 9;
    public static final int NTSE_ID = 28;
    public static final int PHYSICS_ID = 4;
    public static final int CHEMISTRY_ID = 5;
    public static final int BIOLOGY_ID = 6;
    public static final int ACCOUNTANCY_ID = 17;
    public static final int GK_ID = 20;
    public static final int POLITICAL_SCIENCE_ID = 27;
    public static final int BUSINESS_STUDIES_ID = 18;
    public static final int BOTANY_ID = 12;
    public static final int ZOOLOGY_ID = 13;
    public static final int EVS_ID = 14;
    public static final int HOTEL_MANAGEMENT_ID = 31;
    public static final int BBA_ID = 21;
    public static final int ECONOMICS_ID = 16;
    public static final int SOCIOLOGY_ID = 22;
    public static final int CPT_ID = 25;
    public static final int PSYCHOLOGY_ID = 23;
    public static final int HISTORY_ID = 40;
    /**
     * Id 0 is the fallback key in the id-keyed maps.
     */
    public static final int DEFAULT_ID = 0;
    /**
     * French has an id but no name constant. It appears only in the id-to-icon map, so color and
     * name lookups for 48 return null.
     */
    public static final int FRENCH_ID = 48;

    /**
     * Name to color resource id, an R.color value, not an ARGB int. It has to be resolved through
     * Resources before drawing.
     */
    public static final Map<String, Integer> SUBJECT_LINE_MAP = new HashMap<String, Integer>();
    /**
     * Name to drawable resource id. It holds all 28 name constants plus the default key, 29
     * entries in all.
     */
    public static final Map<String, Integer> SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP = new HashMap<String, Integer>();
    /**
     * Id to drawable resource id. It holds 30 entries, the only map that includes French.
     */
    public static final Map<Integer, Integer> SUBJECT_ID_IMAGE_MAP = new HashMap<Integer, Integer>();

    /**
     * Id to color resource id, the numeric counterpart of SUBJECT_LINE_MAP. The same subjects map
     * to the same colors.
     */
    public static final Map<Integer, Integer> SUBJECT_ID_COLOR_MAP = new HashMap<Integer, Integer>();

    /**
     * Id to display name. Proficiency Test, PSA Tests, NTSE and French have no entry, so get
     * returns null for ids 15, 33, 28 and 48.
     */
    public static final Map<Integer, String> SUBJECT_NAME_MAP = new HashMap<Integer, String>();

    static{
        // Each put maps an id to its icon. Unboxing a missing key's null into an int throws
        // NullPointerException. For example, `int icon = SUBJECT_ID_IMAGE_MAP.get(99)` fails;
        // callers should check for null or fall back to DEFAULT_ID.
        SUBJECT_ID_IMAGE_MAP.put(MATH_ID, R.drawable.ic_math_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(SCIENCE_ID, R.drawable.ic_science_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(ENGLISH_ID, R.drawable.ic_english_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(SOCIAL_SCIENCE_ID, R.drawable.ic_social_science_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(HINDI_ID, R.drawable.ic_hindi_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(SANSKRIT_ID, R.drawable.ic_sanskrit_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(PROF_TEST_ID, R.drawable.ic_proficiency_test_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(VEDIC_MATH_ID, R.drawable.ic_vedic_maths_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(PSA_TESTS_ID, R.drawable.ic_psa_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(OLYMPIAD_ID, R.drawable.ic_olympiad_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(NTSE_ID, R.drawable.ic_ntse_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(PHYSICS_ID, R.drawable.ic_physics_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(CHEMISTRY_ID, R.drawable.ic_chemistry_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(BIOLOGY_ID, R.drawable.ic_biology_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(BOTANY_ID, R.drawable.ic_botany_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(ZOOLOGY_ID, R.drawable.ic_zoology_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(ACCOUNTANCY_ID, R.drawable.ic_accountancy_icon);
        SUBJECT_ID_IMAGE_MAP.put(GK_ID, R.drawable.ic_gk_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(POLITICAL_SCIENCE_ID, R.drawable.ic_political_science_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(BUSINESS_STUDIES_ID, R.drawable.ic_business_studies_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(EVS_ID, R.drawable.ic_evs_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(HOTEL_MANAGEMENT_ID, R.drawable.ic_hotel_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(BBA_ID, R.drawable.ic_bba_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(ECONOMICS_ID, R.drawable.ic_economics_subj_icon);
        // Sociology uses a drawable whose name lacks the usual suffix, and the name-keyed map
        // repeats it.
        SUBJECT_ID_IMAGE_MAP.put(SOCIOLOGY_ID, R.drawable.ic_sociology);
        SUBJECT_ID_IMAGE_MAP.put(CPT_ID, R.drawable.ic_cpt_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(PSYCHOLOGY_ID, R.drawable.ic_psychology_subj_icon);
        SUBJECT_ID_IMAGE_MAP.put(HISTORY_ID, R.drawable.ic_history_subj_icon);
        // This is the only place French appears in any map.
        SUBJECT_ID_IMAGE_MAP.put(FRENCH_ID, R.drawable.ic_french);
        SUBJECT_ID_IMAGE_MAP.put(DEFAULT_ID, R.drawable.ic_default);

        // The icons match the id-keyed map entry for entry. For example, MATH here and MATH_ID
        // above both give ic_math_subj_icon.
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(MATH, R.drawable.ic_math_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(SCIENCE, R.drawable.ic_science_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(ENGLISH, R.drawable.ic_english_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(SOCIAL_SCIENCE, R.drawable.ic_social_science_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(HINDI, R.drawable.ic_hindi_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(SANSKRIT, R.drawable.ic_sanskrit_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(PROF_TEST, R.drawable.ic_proficiency_test_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(VEDIC_MATH, R.drawable.ic_vedic_maths_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(PSA_TESTS, R.drawable.ic_psa_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(OLYMPIAD, R.drawable.ic_olympiad_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(NTSE, R.drawable.ic_ntse_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(PHYSICS, R.drawable.ic_physics_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(CHEMISTRY, R.drawable.ic_chemistry_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(BIOLOGY, R.drawable.ic_biology_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(BOTANY, R.drawable.ic_botany_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(ZOOLOGY, R.drawable.ic_zoology_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(GK, R.drawable.ic_gk_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(ACCOUNTANCY, R.drawable.ic_accountancy_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(POLITICAL_SCIENCE, R.drawable.ic_political_science_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(BUSINESS_STUDIES, R.drawable.ic_business_studies_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(EVS, R.drawable.ic_evs_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(BBA, R.drawable.ic_bba_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(HOTEL_MANAGEMENT, R.drawable.ic_hotel_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(ECONOMICS, R.drawable.ic_economics_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(SOCIOLOGY, R.drawable.ic_sociology);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(CPT, R.drawable.ic_cpt_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(PSYCHOLOGY, R.drawable.ic_psychology_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(HISTORY, R.drawable.ic_history_subj_icon);
        SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP.put(DEFAULT, R.drawable.ic_default);

        // Each subject gets its own color resource. The key must be one of the name constants.
        SUBJECT_LINE_MAP.put(MATH, R.color.math);
        SUBJECT_LINE_MAP.put(SCIENCE, R.color.science);
        SUBJECT_LINE_MAP.put(ENGLISH, R.color.english);
        SUBJECT_LINE_MAP.put(SOCIAL_SCIENCE, R.color.social_science);
        SUBJECT_LINE_MAP.put(HINDI, R.color.hindi);
        SUBJECT_LINE_MAP.put(SANSKRIT, R.color.sanskrit);
        SUBJECT_LINE_MAP.put(PROF_TEST, R.color.proficiency_test);
        SUBJECT_LINE_MAP.put(VEDIC_MATH, R.color.vedic_math);
        SUBJECT_LINE_MAP.put(PSA_TESTS, R.color.psa_tests);
        SUBJECT_LINE_MAP.put(OLYMPIAD, R.color.olympiad);
        SUBJECT_LINE_MAP.put(NTSE, R.color.ntse);
        SUBJECT_LINE_MAP.put(PHYSICS, R.color.physics);
        SUBJECT_LINE_MAP.put(CHEMISTRY, R.color.chemistry);
        SUBJECT_LINE_MAP.put(BIOLOGY, R.color.biology);
        SUBJECT_LINE_MAP.put(BOTANY, R.color.botany);
        SUBJECT_LINE_MAP.put(ZOOLOGY, R.color.zoology);
        SUBJECT_LINE_MAP.put(GK, R.color.gk);
        SUBJECT_LINE_MAP.put(ACCOUNTANCY, R.color.accountancy);
        SUBJECT_LINE_MAP.put(POLITICAL_SCIENCE, R.color.political_science);
        SUBJECT_LINE_MAP.put(BUSINESS_STUDIES, R.color.business_studies);
        SUBJECT_LINE_MAP.put(EVS, R.color.evs);
        SUBJECT_LINE_MAP.put(BBA, R.color.bba);
        SUBJECT_LINE_MAP.put(HOTEL_MANAGEMENT, R.color.hotel_management);
        SUBJECT_LINE_MAP.put(ECONOMICS, R.color.economics);
        SUBJECT_LINE_MAP.put(SOCIOLOGY, R.color.sociology);
        SUBJECT_LINE_MAP.put(CPT, R.color.cpt);
        SUBJECT_LINE_MAP.put(PSYCHOLOGY, R.color.psychology);
        // DEFAULT is "default", so this entry and the one below share one key. The later put
        // replaces this one.
        SUBJECT_LINE_MAP.put(DEFAULT, R.color.default_line);
        SUBJECT_LINE_MAP.put(HISTORY, R.color.history);
        // This put wins, so looking up "default" returns R.color.science, not
        // R.color.default_line. The map ends with 29 entries from 30 puts.
        SUBJECT_LINE_MAP.put("default", R.color.science);


        // The colors mirror SUBJECT_LINE_MAP. For example, id 4 gives R.color.physics, the same
        // value that "Physics" gives there.
        SUBJECT_ID_COLOR_MAP.put(MATH_ID, R.color.math);
        SUBJECT_ID_COLOR_MAP.put(SCIENCE_ID, R.color.science);
        SUBJECT_ID_COLOR_MAP.put(ENGLISH_ID, R.color.english);
        SUBJECT_ID_COLOR_MAP.put(SOCIAL_SCIENCE_ID, R.color.social_science);
        SUBJECT_ID_COLOR_MAP.put(HINDI_ID, R.color.hindi);
        SUBJECT_ID_COLOR_MAP.put(SANSKRIT_ID, R.color.sanskrit);
        SUBJECT_ID_COLOR_MAP.put(PROF_TEST_ID, R.color.proficiency_test);
        SUBJECT_ID_COLOR_MAP.put(VEDIC_MATH_ID, R.color.vedic_math);
        SUBJECT_ID_COLOR_MAP.put(PSA_TESTS_ID, R.color.psa_tests);
        SUBJECT_ID_COLOR_MAP.put(OLYMPIAD_ID, R.color.olympiad);
        SUBJECT_ID_COLOR_MAP.put(NTSE_ID, R.color.ntse);
        SUBJECT_ID_COLOR_MAP.put(PHYSICS_ID, R.color.physics);
        SUBJECT_ID_COLOR_MAP.put(CHEMISTRY_ID, R.color.chemistry);
        SUBJECT_ID_COLOR_MAP.put(BIOLOGY_ID, R.color.biology);
        SUBJECT_ID_COLOR_MAP.put(BOTANY_ID, R.color.botany);
        SUBJECT_ID_COLOR_MAP.put(ZOOLOGY_ID, R.color.zoology);
        SUBJECT_ID_COLOR_MAP.put(GK_ID, R.color.gk);
        SUBJECT_ID_COLOR_MAP.put(ACCOUNTANCY_ID, R.color.accountancy);
        SUBJECT_ID_COLOR_MAP.put(POLITICAL_SCIENCE_ID, R.color.political_science);
        SUBJECT_ID_COLOR_MAP.put(BUSINESS_STUDIES_ID, R.color.business_studies);
        SUBJECT_ID_COLOR_MAP.put(EVS_ID, R.color.evs);
        SUBJECT_ID_COLOR_MAP.put(BBA_ID, R.color.bba);
        SUBJECT_ID_COLOR_MAP.put(HOTEL_MANAGEMENT_ID, R.color.hotel_management);
        SUBJECT_ID_COLOR_MAP.put(ECONOMICS_ID, R.color.economics);
        SUBJECT_ID_COLOR_MAP.put(SOCIOLOGY_ID, R.color.sociology);
        SUBJECT_ID_COLOR_MAP.put(CPT_ID, R.color.cpt);
        SUBJECT_ID_COLOR_MAP.put(PSYCHOLOGY_ID, R.color.psychology);
        // This fallback entry is replaced two lines below, because the same key DEFAULT_ID is put
        // again.
        SUBJECT_ID_COLOR_MAP.put(DEFAULT_ID, R.color.default_line);
        SUBJECT_ID_COLOR_MAP.put(HISTORY_ID, R.color.history);
        // The final value for id 0 is R.color.science, which matches the name-keyed map's default.
        // The map holds 29 entries.
        SUBJECT_ID_COLOR_MAP.put(DEFAULT_ID, R.color.science);

        // mapping from ids to names
        SUBJECT_NAME_MAP.put(MATH_ID, MATH);
        // Chaining works through this map. For example, id 4 gives "Physics" here, and that name
        // then gives R.color.physics from SUBJECT_LINE_MAP. Ids without a name entry break the
        // chain at this step.
        SUBJECT_NAME_MAP.put(SCIENCE_ID, SCIENCE);
        SUBJECT_NAME_MAP.put(ENGLISH_ID, ENGLISH);
        SUBJECT_NAME_MAP.put(SOCIAL_SCIENCE_ID, SOCIAL_SCIENCE);
        SUBJECT_NAME_MAP.put(HINDI_ID, HINDI);
        SUBJECT_NAME_MAP.put(SANSKRIT_ID, SANSKRIT);
        SUBJECT_NAME_MAP.put(VEDIC_MATH_ID, VEDIC_MATH);
        SUBJECT_NAME_MAP.put(OLYMPIAD_ID, OLYMPIAD);
        SUBJECT_NAME_MAP.put(PHYSICS_ID, PHYSICS);
        SUBJECT_NAME_MAP.put(CHEMISTRY_ID, CHEMISTRY);
        SUBJECT_NAME_MAP.put(BIOLOGY_ID, BIOLOGY);
        SUBJECT_NAME_MAP.put(BOTANY_ID, BOTANY);
        SUBJECT_NAME_MAP.put(ZOOLOGY_ID, ZOOLOGY);
        SUBJECT_NAME_MAP.put(ACCOUNTANCY_ID, ACCOUNTANCY);
        SUBJECT_NAME_MAP.put(GK_ID, GK);
        SUBJECT_NAME_MAP.put(POLITICAL_SCIENCE_ID, POLITICAL_SCIENCE);
        SUBJECT_NAME_MAP.put(BUSINESS_STUDIES_ID, BUSINESS_STUDIES);
        SUBJECT_NAME_MAP.put(EVS_ID, EVS);
        SUBJECT_NAME_MAP.put(HOTEL_MANAGEMENT_ID, HOTEL_MANAGEMENT);
        SUBJECT_NAME_MAP.put(BBA_ID, BBA);
        SUBJECT_NAME_MAP.put(ECONOMICS_ID, ECONOMICS);
        SUBJECT_NAME_MAP.put(SOCIOLOGY_ID, SOCIOLOGY);
        SUBJECT_NAME_MAP.put(CPT_ID, CPT);
        SUBJECT_NAME_MAP.put(PSYCHOLOGY_ID, PSYCHOLOGY);
        // Id 0 maps to an empty name, not to the DEFAULT key. Passing the result on to
        // SUBJECT_LINE_MAP therefore finds no entry.
        SUBJECT_NAME_MAP.put(DEFAULT_ID, "");
        SUBJECT_NAME_MAP.put(HISTORY_ID, HISTORY);
    }
}
