/*
 * Card transaction that exposes its detail's PIN, serial and vendor, each returned as null when no
 * detail is set.
 */
package vn.belretro.app360.sdk.payment.data;

import java.io.Serializable;

public class CardTransaction extends Transaction<CardTransactionDetail> implements Serializable{


    /**
     * The card code is the detail's pin field.
     */
    public String getCardCode(){
        return detail == null ? null : detail.getPin();
    }

    public String getCardSerial(){
        return detail == null ? null : detail.getSerial();
    }

    /**
     * Parses on every call, so an unlisted card_type makes this getter throw.
     */
    public CardVendor getCardVendor(){
        return detail == null ? null : CardVendor.parseString(detail.getCardType());
    }


    public enum CardVendor {
        VINAPHONE, MOBIFONE, VIETTEL, GATE, VCOIN, ZING, BIT;

        /**
         * Matches case-insensitively, e.g. "Viettel" gives VIETTEL; any unlisted name throws
         * IllegalArgumentException, and a null name throws NullPointerException from toLowerCase.
         */
        public static CardVendor parseString(String vendorName){
            switch (vendorName.toLowerCase()){
                case "vinaphone":
                    return VINAPHONE;
                case "viettel":
                    return VIETTEL;
                case "mobifone":
                    return MOBIFONE;
                case "gate":
                    return GATE;
                case "vcoin":
                    return VCOIN;
                case "zing":
                    return ZING;
                case "bit":
                    return BIT;
                default:
                    throw new IllegalArgumentException("Unidentified card vendor: " + vendorName);
            }
        }
    }
}
