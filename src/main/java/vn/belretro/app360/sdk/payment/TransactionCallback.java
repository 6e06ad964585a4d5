/*
 * Base Retrofit callback for the enveloped payment endpoints. A successful response is unwrapped
 * to its data transaction and passed to onSuccess, while failures are converted by
 * App360RequestException and passed to onFailure. Subclasses implement only those two methods.
 */
package vn.belretro.app360.sdk.payment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.belretro.app360.sdk.App360RequestException;
import vn.belretro.app360.sdk.payment.data.Transaction;
import vn.belretro.app360.sdk.payment.interfaces.TransactionHandler;

public abstract class TransactionCallback<T extends Transaction> implements Callback<ApiResponse<T>>,
        TransactionHandler<T> {
    @Override
    public void success(ApiResponse<T> data, Response response) {
        handleResponse(data, response);
    }

    @Override
    public void failure(RetrofitError error) {
        onFailure(App360RequestException.getErrorInstanceFromRetrofitError(error));
    }

    public void handleResponse(ApiResponse<T> data, Response response) {
        // The envelope's code and message are dropped; a body without data reaches onSuccess as
        // null.
        onSuccess(data.getData());
    }
}
