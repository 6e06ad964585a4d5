/*
 * Creates a new PaymentService on each call. The endpoint comes from the app360.payment.url system
 * property, with a built-in default when it is unset. Every request passes through
 * PaymentRequestInterceptor, and bodies are converted with a default Gson.
 */
package vn.belretro.app360.sdk.payment;

import com.google.gson.Gson;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

class PaymentServiceFactory {

    public static PaymentService createService() {
        final PaymentRequestInterceptor requestInterceptor = new PaymentRequestInterceptor();

        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("app360.payment.url", "https://api.paygate.example/payments/v1"))
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(new Gson()))
                .build();

        return restAdapter.create(PaymentService.class);
    }
}
