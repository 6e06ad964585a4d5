/*
 * Turns Retrofit failures into SDK exceptions tagged with a RequestError category.
 * getErrorInstanceFromRetrofitError sorts by error kind and HTTP status and reads the JSON error
 * body. Status 400 goes to fromBadRequest, which flattens a map of field errors into one message.
 * When a body cannot be parsed, a warning is logged and an exception is still returned, with an
 * empty message.
 */
package vn.belretro.app360.sdk;

import android.util.Log;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class App360RequestException extends App360Exception {

    /**
     * Category read by callers through getRequestError; it is set once, in the constructor.
     */
    private RequestError requestError;

    private static final String logTag = App360RequestException.class.getName();

    static public enum RequestError {
        NETWORK_UNAVAILABLE, UNKNOWN, INVALID_REQUEST, INTERNAL_SERVER, UNAUTHORIZED,
    }

    public App360RequestException(String detailMessage, RequestError requestError) {
        super(detailMessage);
        this.requestError = requestError;
    }

    static private App360RequestException fromBadRequest(RetrofitError retrofitError) {
        // Without a response there is no body to read, so null is returned instead of an
        // exception.
        if (retrofitError.getResponse() == null) {
            return null;
        }

        // Assumes the body is a TypedByteArray and decodes its bytes with the platform default
        // charset.
        String json = new String(((TypedByteArray)retrofitError.getResponse().getBody()).getBytes());

        try {
            JSONObject jObj = new JSONObject(json);
            String code = jObj.getString("code");
            String jsonMes = jObj.getJSONObject("message").toString();

            // The nested message object must map each field name to a list of texts, read through
            // the ErrorMessageMapToken type.
            Map<String, List<String>> map = new Gson().fromJson(jsonMes, new ErrorMessageMapToken().getType());
            StringBuilder stringBuilder = new StringBuilder();

            // Example: message {"email":["is required","is invalid"]} becomes "email is required
            // is invalid , ", with the trailing ", " kept after every key.
            for (String key : map.keySet()) {
                List<String> bodyArr = map.get(key);
                stringBuilder.append(key + " ");
                for (String body : bodyArr) {
                    stringBuilder.append(body + " ");
                }
                stringBuilder.append(", ");
            }
            jsonMes = stringBuilder.toString();

            return new App360RequestException(jsonMes, RequestError.INVALID_REQUEST);
        } catch (JSONException e) {
            Log.w(logTag, "unable parse error object");
            // A 400 body that is not JSON or lacks the expected keys is still INVALID_REQUEST,
            // with an empty message.
            return new App360RequestException("", RequestError.INVALID_REQUEST);
        }
    }

    static public App360RequestException getErrorInstanceFromRetrofitError(RetrofitError retrofitError) {
        if (retrofitError == null) {
            return new App360RequestException("", RequestError.UNKNOWN);
        }

        RetrofitError.Kind retrofitErrorKind = retrofitError.getKind();

        // Connection-level failures get a fixed message and no body is read.
        if (retrofitErrorKind == RetrofitError.Kind.NETWORK) {
            return new App360RequestException("Unable execute request", RequestError.NETWORK_UNAVAILABLE);
        } else if (retrofitErrorKind == RetrofitError.Kind.HTTP) {
            int status = retrofitError.getResponse().getStatus();

            if (status == 400) {
                return fromBadRequest(retrofitError);
            }

            if (retrofitError.getResponse() == null) {
                return new App360RequestException("Internal server error ", RequestError.INTERNAL_SERVER);
            }

            String json = new String(((TypedByteArray)retrofitError.getResponse().getBody()).getBytes());

            String errorMessage = "";
            try {
                JSONObject jObj = new JSONObject(json);
                // Outside 400, the body's message is read as a plain string rather than as the
                // nested map.
                errorMessage = jObj.getString("message");

                if (status == 401) {
                    return new App360RequestException(errorMessage, RequestError.UNAUTHORIZED);
                } else if (status == 500) {
                    return new App360RequestException(errorMessage, RequestError.INTERNAL_SERVER);
                }

                // Any other status, such as 403 or 404, keeps the server's message but is tagged
                // UNKNOWN.
                return new App360RequestException(errorMessage, RequestError.UNKNOWN);
            } catch (JSONException e) {
                Log.w(logTag, "unable parse error object");
                // An unparsable non-400 body is treated as a server fault, with an empty message.
                return new App360RequestException("", RequestError.INTERNAL_SERVER);
            }
        } else {
            // Remaining kinds, such as Retrofit's conversion or unexpected errors, get an empty
            // message and UNKNOWN.
            return new App360RequestException("", RequestError.UNKNOWN);
        }
    }

    public RequestError getRequestError() {
        return requestError;
    }

    @Override
    public String toString() {
        // Produces text such as " requestError UNAUTHORIZED message=..." for logging.
        return " requestError " + requestError + " message=" + getMessage();
    }
}
