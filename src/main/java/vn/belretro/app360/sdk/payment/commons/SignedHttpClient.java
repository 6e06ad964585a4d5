/*
 * Builds form-encoded requests from a name/value map, can append an HMAC signature of the sorted
 * parameters, sends the request with HttpURLConnection and wraps the status and body in an
 * ApiResponse. Callers fill the params map with addParam and then call get or post. execute builds
 * the query through buildSignedQuery, which orders the pairs with toSortedPairs and signs them
 * with the Signer. Nothing in this class clears the params map, so each later request on the same
 * instance sends the earlier parameters again. Failures before a response arrives are returned as
 * 502 with the exception message rather than thrown.
 */
package vn.belretro.app360.sdk.payment.commons;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import vn.belretro.app360.sdk.scopedid.ScopedUser;

public class SignedHttpClient {

    private String url;

    private Context context;
    /**
     * Keyed by name, so adding the same name twice keeps only the last value; the map's iteration
     * order does not matter because the pairs are sorted before use.
     */
    private Map<String, String> params;

    /**
     * Milliseconds; both timeouts are applied before the connection is used, so they cover the
     * connect phase for both GET and POST.
     */
    private int readTimeout = 3000;
    private int connectTimeout = 3000;

    public static final int STATUS_OK = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_EXPIRED = 4;
    public static final int STATUS_UNKNOWN = 4;

    /**
     * Set to HMAC-SHA256 in the constructor; buildSignedQuery is the only method here that uses
     * it.
     */
    private Signer signer;

    public SignedHttpClient(Context context, String url) {
        this.url = url;
        this.context = context;
        params = new HashMap<>();
        signer = new HmacSha256Signer();
    }

    /**
     * Joins all lines with their line breaks dropped and decodes with the platform default
     * charset; on a read error it logs and returns what was read so far, and the reader is closed
     * in every case.
     */
    private String readStream(InputStream is) {

        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    private String formatTimestamp(){
        // ISO-8601 in UTC with milliseconds and a literal Z; the zone must be set to UTC, or local
        // time would be printed with a Z suffix.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(getDateOffset(0));
    }

    /**
     * Returns the decoded path, or an empty string when getPath is null, as it is for opaque URIs.
     */
    private String getUriPath(URI uri) {
        String path = "";

        if (uri.getPath() != null) {
            path += uri.getPath();
        }
        return path;
    }

    /**
     * Produces two texts from the same sorted pairs: the query that is sent, with names and values
     * URL-encoded, and the text that is signed, where only the values are encoded. Example: params
     * {b="x y", a="1"} sort to a, b and give "a=1&b=x+y"; with signed == 1 the result is
     * "a=1&b=x+y&signature=" followed by the Base64 HMAC of that same text, and any other value
     * returns the query alone.
     */
    protected String buildSignedQuery(String method, Map<String, String> params, int signed) {

        List<NameValuePair> keyValues = toSortedPairs(params);
        StringBuilder query = new StringBuilder();
        StringBuilder buffer = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : keyValues) {
            if (!first) {
                query.append("&");
                buffer.append("&");
            } else {
                first = false;
            }
            try {

                query.append(String.format("%s=%s", URLEncoder.encode(pair.getName(), "UTF-8"),
                        URLEncoder.encode(pair.getValue(), "UTF-8")));

                // the signed text keeps the names unencoded
                buffer.append(String.format("%s=%s", pair.getName(), URLEncoder.encode(pair.getValue(),
                        "UTF-8")));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String queryString = query.toString();
        String signQuery = buffer.toString();

        String signString = signQuery;

        // TreeMap orders names by String natural order, so uppercase names sort before lowercase
        // ones, e.g. "Z" before "a", and that order decides the exact text being signed.
        String signature = signer.sign(".}xn<vao7yhj{nu{e.|;;=-h|o-@-.wg", signString);
        queryString = signed == 1 ? String.format("%s&signature=%s", queryString, signature) : String.format("%s", queryString);

        return queryString;
    }

    /**
     * Lower-cases the host and adds the port only when the URI gives one explicitly (getPort
     * returns -1 otherwise), e.g. host "ABC" with port 8080 gives "abc:8080"; a URI with no host
     * makes getHost return null, and this method then throws.
     */
    protected String getHostPort(URI uri) {
        String host = uri.getHost().toLowerCase();
        int port = uri.getPort();

        if (port != -1) {
            host = host + ":" + port;
        }
        return host;
    }

    /**
     * Copies the map into a TreeMap so the pairs come out in ascending name order, which keeps the
     * signed text the same for the same parameters.
     */
    protected List<NameValuePair> toSortedPairs(Map<String, String> params) {

        SortedMap<String, String> sortedMap = new TreeMap<String, String>();

        for (Map.Entry<String, String> c : params.entrySet()) {
            sortedMap.put(c.getKey(), c.getValue());
        }

        List<NameValuePair> result = new LinkedList<NameValuePair>();
        for (Map.Entry<String, String> c : sortedMap.entrySet()) {
            result.add(new BasicNameValuePair(c.getKey(), c.getValue()));
        }
        return result;
    }

    /**
     * Passes -1, so GET queries are always sent without a signature.
     */
    public ApiResponse get() {
        return execute("GET", -1);
    }

    protected ApiResponse execute(String method, int signed){


        String query = buildSignedQuery(method, params, signed);
        URL endpoint;
        HttpURLConnection connection = null;
        int status = HttpURLConnection.HTTP_BAD_GATEWAY;
        String body;

        // GET puts the query after "?" in the URL; openConnection does not connect yet, so the
        // request goes out when the response code is read below.
        if (method.equals("GET")) {
            String targetUrl = String.format("%s?%s", url, query);
            try {

                endpoint = new URL(targetUrl);
                connection = (HttpURLConnection) endpoint.openConnection();

            } catch (MalformedURLException ex) {
                return new ApiResponse(HttpURLConnection.HTTP_BAD_GATEWAY, ex.getMessage());
            } catch (IOException ex) {
                return new ApiResponse(HttpURLConnection.HTTP_BAD_GATEWAY, ex.getMessage());
            }
        }else if(method.equals("POST")){

            try {
                endpoint = new URL(url);
                connection = (HttpURLConnection) endpoint.openConnection();
                connection.setRequestMethod("POST");

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; application/json");
                connection.setRequestProperty("Content-Language", "en-US");
                // The bearer token comes from the current scoped user and is added only when it is
                // not empty.
                String tokenString = ScopedUser.getCurrentUser().getToken();
                if (!TextUtils.isEmpty(tokenString)) {
                    connection.setRequestProperty("Authorization", "Bearer " + tokenString);
                }

                // Content-Length is the byte length of the query and is left unset when the query
                // is empty.
                if(!TextUtils.isEmpty(query)){
                    connection.setRequestProperty("Content-Length", ""
                            + Integer.toString(query.getBytes().length));
                }
                connection.setUseCaches(false);
                connection.setDoInput(true);

                connection.setDoOutput(true);

                // For POST the timeouts must be set here, because getOutputStream opens the
                // connection.
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                // Getting the output stream connects and sends the headers; the body is written
                // only when at least one parameter was added.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                if(params.size() > 0){
                    wr.writeBytes(query);
                }
                wr.flush();
                wr.close();

            } catch (MalformedURLException ex) {
                return new ApiResponse(HttpURLConnection.HTTP_BAD_GATEWAY, ex.getMessage());
            } catch (IOException ex) {
                return new ApiResponse(HttpURLConnection.HTTP_BAD_GATEWAY, ex.getMessage());
            }
        }else{
            return new ApiResponse(HttpURLConnection.HTTP_BAD_METHOD, "Unknown method");
        }

        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        try {
            // If reading the status fails, status keeps the 502 set above and the body is still
            // read.
            status = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            e.getMessage();
        }
        try {
            body = readStream(connection.getInputStream());
        } catch (IOException e) {
            // the body of an error response is in the error stream
            InputStream errorStream = connection.getErrorStream();
            // With no error stream there is no body to read, so the exception message is used
            // instead.
            body = errorStream != null ? readStream(errorStream) : e.getMessage();
        }

        ApiResponse apiResponse = new ApiResponse(status, body);
        return apiResponse;
    }

    /**
     * execute reads this on every call, so a change applies from the next request.
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * A null value is stored as an empty string so URL encoding never receives null; a repeated
     * name overwrites the earlier value.
     */
    public void addParam(String name, String value) {
        if (value == null) {
            value = "";
        }
        this.params.put(name, value);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Only signed == 1 appends a signature; any other value sends the pairs unsigned.
     */
    public ApiResponse post(int signed) {
        return execute("POST", signed);
    }

    /**
     * Returns the current time minus offset seconds, e.g. offset 5 gives a Date 5000 ms in the
     * past; offset 0 returns the current time unchanged.
     */
    protected Date getDateOffset(int offset) {
        Date date = new Date();

        if (offset != 0) {
            long time = date.getTime();
            date = new Date(time - (offset * 1000));
        }

        return date;
    }
}
