/*
 * SMS transaction that reads amount, short-code recipient, message syntax and service list from
 * its detail, returning 0 or null when no detail is set. SmsService describes one entry of the
 * services list, and SMSVendor turns carrier names into constants.
 */
package vn.belretro.app360.sdk.payment.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SmsTransaction extends Transaction<SmsTransactionDetail> implements Serializable{

    public int getAmount(){
        return detail == null ? 0 : detail.getAmount();
    }

    public String getRecipient(){
        return detail == null ? null : detail.getRecipient();
    }

    public List<SmsService> getServices(){
        return detail == null ? null : detail.getServices();
    }

    public String getSyntax(){
        return detail == null ? null : detail.getSyntax();
    }

    /**
     * One entry of the "services" array in the details object; Gson fills it from the keys amount,
     * to and text.
     */
    public static class SmsService implements Serializable{

        @SerializedName("amount")
        @Expose
        private String amount;

        @SerializedName("to")
        @Expose
        private String recipient;

        @SerializedName("text")
        @Expose
        private String text;

        /**
         * The amount arrives as a string and is parsed on every call, e.g. "10000" gives 10000; a
         * null or non-numeric value throws NumberFormatException.
         */
        public int getAmount(){
            return Integer.parseInt(amount);
        }

        public String getRecipient(){
            return recipient;
        }

        public String getSyntax(){
            return text;
        }

        @Override
        public String toString() {
            return "SMSService[amount " + amount + " ,recipient " + recipient + " , text " + text +"]";
        }
    }

    public enum SMSVendor {
        VINAPHONE, MOBIFONE, VIETTEL;

        /**
         * Matches case-insensitively, e.g. "MOBIFONE" gives MOBIFONE; any other name throws
         * IllegalArgumentException.
         */
        public static SMSVendor getSmsVendorFromString(String vendorName) {
            switch (vendorName.toLowerCase()) {
                case "vinaphone":
                    return VINAPHONE;
                case "mobifone":
                    return MOBIFONE;
                case "viettel":
                    return VIETTEL;
                default:
                    throw new IllegalArgumentException("Unsupported vendor name " + vendorName);
            }
        }
    }

}
