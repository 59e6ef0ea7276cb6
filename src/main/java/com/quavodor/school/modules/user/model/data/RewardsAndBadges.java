/*
 * Holds one DetailedBadges object, which carries the gold, silver and bronze totals and a tier for
 * each badge position. BADGE_NAMES is a shared array of seven badge names.
 */
package com.quavodor.school.modules.user.model.data;

import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;

/**
 * A user's points, rank and badges.
 */
public class RewardsAndBadges extends AppData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The badges in the order the badge screens draw them.
     */
    public static final String[] BADGE_NAMES = {"Dedicated", "Studious", "Enthusiast", "Fun Learner",
            "Well Connected", "Enlightened", "Autobiographer"};

    private DetailedBadges detailedBadges;

    public RewardsAndBadges(DetailedBadges detailedBadges) {
        this.detailedBadges = detailedBadges;
    }

    public DetailedBadges getDetailedBadges() {
        return detailedBadges;
    }

    /**
     * Medal counts and the tier of each badge: 0 gold, 1 silver, 2 bronze, 3 not earned.
     */
    public static class DetailedBadges implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Returned for any badge position past the end of the level array, so such badges read as
         * not earned.
         */
        public static final int NOT_EARNED = 3;

        private int totalGold;
        private int totalSilver;
        private int totalBronze;
        /**
         * Tiers from 0 to 3, indexed by badge position and stored as given, not copied.
         */
        private int[] badgeLevels;

        public DetailedBadges(int totalGold, int totalSilver, int totalBronze, int[] badgeLevels) {
            this.totalGold = totalGold;
            this.totalSilver = totalSilver;
            this.totalBronze = totalBronze;
            this.badgeLevels = badgeLevels;
        }

        public int getTotalGold() {
            return totalGold;
        }

        public int getTotalSilver() {
            return totalSilver;
        }

        public int getTotalBronze() {
            return totalBronze;
        }

        public int getBadgeLevel(int badgeIndex) {
            // Positions past the end read as not earned instead of throwing: with a five-entry
            // array, getBadgeLevel(6) returns 3. A negative position still throws, and so does a
            // null array.
            return badgeIndex < badgeLevels.length ? badgeLevels[badgeIndex] : NOT_EARNED;
        }
    }
}
