/*
 * Retrofit callback for the raw-JSON status endpoint. The body is serialized back to text, turned
 * into a Transaction by Transaction.getTransaction and passed to onSuccess. Transport and HTTP
 * errors are mapped by App360RequestException before they reach onFailure.
 */
package vn.belretro.app360.sdk.payment;

import com.google.gson.JsonElement;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.belretro.app360.sdk.App360RequestException;
import vn.belretro.app360.sdk.payment.data.Transaction;
import vn.belretro.app360.sdk.payment.interfaces.TransactionHandler;

abstract class JsonTransactionCallback implements Callback<JsonElement>, TransactionHandler<Transaction> {
    @Override
    public void success(JsonElement jsonObject, Response response) {
        handleJson(jsonObject, response);
    }

    @Override
    public void failure(RetrofitError error) {
        onFailure(App360RequestException.getErrorInstanceFromRetrofitError(error));
    }

    public void handleJson(JsonElement jsonObject, Response response) {
        // Re-serialized because getTransaction parses from a string.
        String json = jsonObject.toString();
        try {
            Transaction trans = Transaction.getTransaction(json);
            onSuccess(trans);
        } catch (JSONException e) {
            // A body that getTransaction cannot parse is reported as INTERNAL_SERVER with a fixed
            // message.
            onFailure(new App360RequestException("json format error", App360RequestException.RequestError.INTERNAL_SERVER));
        }
    }
}
