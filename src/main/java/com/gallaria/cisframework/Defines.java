/*
 * Holds the integer-coded enums and a device-identifier holder used across the framework. Each
 * enum stores its code in a final field and exposes it through getValue(), which is what the
 * protocol layer writes into messages instead of the enum itself.
 */
package com.gallaria.cisframework;

public class Defines {
    public enum AndroidPermissionStatus {
        /**
         * getValue() returns these codes. Granted is 0, Cancel is -1805 and Denied is -1.
         */
        Granted(0), Cancel(-1805), Denied(-1);

        private final int value;

        public int getValue() {
            return value;
        }

        AndroidPermissionStatus(int value) {
            this.value = value;
        }
    }

    /**
     * A non-static inner class, so creating one needs an enclosing Defines instance. Its fields
     * are plain public strings with no checks.
     */
    public class CISNativeDeviceInfo {
        public String AdID;
        public String IMEI;
        public String IDFA;
        public String IDFV;
        public String SSAID;
    }

    public enum LocationQueryStatus {
        /**
         * Codes run 0 to 3 in declaration order, matching ordinal().
         */
        Success(0), Failed(1), PermissionRequired(2), Timeout(3);

        private final int value;

        public int getValue() {
            return value;
        }

        LocationQueryStatus(int value) {
            this.value = value;
        }
    }

    public enum AnalyticsSpecialEvent {
        None(0), AchieveLevel(1), AdClick(2), AdImpression(3), CompletedTutorial(4), UnlockedAchievement(5);

        private final int value;

        public int getValue() {
            return value;
        }

        AnalyticsSpecialEvent(int value) {
            this.value = value;
        }
    }

    public enum CISIAPRetCode {
        /**
         * Failure codes are 9001 to 9005 and success is 0, so any non-zero value means the
         * purchase did not simply succeed.
         */
        Success(0), ProductNotFound(9001), SDKNotSupported(9002), PurchaseFailed(9003), PurchaseCancel(9004), PurchasePending(9005);

        private final int value;

        public int getValue() {
            return value;
        }

        CISIAPRetCode(int value) {
            this.value = value;
        }
    }
}
