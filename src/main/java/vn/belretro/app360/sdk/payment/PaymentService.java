/*
 * Retrofit interface for the payment API. Each method is a form-encoded POST whose last argument
 * is a callback, so the call returns at once and the result arrives through that callback. Request
 * payloads travel in the state field.
 */
package vn.belretro.app360.sdk.payment;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import vn.belretro.app360.sdk.payment.data.BankTransaction;
import vn.belretro.app360.sdk.payment.data.CardTransaction;
import vn.belretro.app360.sdk.payment.data.SmsTransaction;

interface PaymentService {
    /**
     * Retrofit sends the boolean sync flag as the text true or false.
     */
    @FormUrlEncoded
    @POST("/card")
    void submitCard(@Field("card_code") String cardCode,
                    @Field("card_serial") String cardSerial,
                    @Field("vendor") String vendor,
                    @Field("state") String state,
                    @Field("sync") boolean sync,
                    TransactionCallback<CardTransaction> callback);

    @FormUrlEncoded
    @POST("/sms")
    void submitSms(@Field("amount") String amount,
                   @Field("state") String state,
                   @Field("telco") String vendor,
                   TransactionCallback<SmsTransaction> callback);

    /**
     * Same path as submitSms but without the telco field; SmsRequest uses it when no vendor is
     * set.
     */
    @FormUrlEncoded
    @POST("/sms")
    void submitSmsWithoutTelco(@Field("amount") String amount,
                               @Field("state") String state,
                               TransactionCallback<SmsTransaction> callback);

    @FormUrlEncoded
    @POST("/bank")
    void submitBank(@Field("amount") String amount,
                    @Field("state") String state,
                    TransactionCallback<BankTransaction> callback);

    /**
     * Status replies are read as raw JSON by JsonTransactionCallback, not through the ApiResponse
     * envelope.
     */
    @FormUrlEncoded
    @POST("/status")
    void checkStatus(@Field("transaction_id") String transactionId,
                     JsonTransactionCallback callback);
}
