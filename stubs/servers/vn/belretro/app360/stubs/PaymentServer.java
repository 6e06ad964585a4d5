/*
 * Stands in for the App360 payment (billing) server that the SDK's PaymentServiceFactory reaches
 * (setting app360.payment.url): POST card, sms, bank and status. It is a billing service, so nothing
 * is ever paid: a well-formed request from a signed-in user is refused as unpaid (402) in the
 * {"code","message"} error form the SDK parses; a request without a bearer token gets 401, one missing
 * a field 400 with the field's texts, and every request 500 while test code has set it down.
 */
package vn.belretro.app360.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PaymentServer extends JsonStandIn {
    private static final Map<String, String[]> REQUIRED = new HashMap<>();

    static {
        REQUIRED.put("card", new String[] {"card_code", "card_serial", "vendor"});
        REQUIRED.put("sms", new String[] {"amount"});
        REQUIRED.put("bank", new String[] {"amount"});
        REQUIRED.put("status", new String[] {"transaction_id"});
    }

    private boolean mDown;

    public PaymentServer() throws IOException {
        super("/payments/v1/");
    }

    /** While down, every request gets 500 (test code only). */
    public synchronized void setDown(boolean down) {
        mDown = down;
    }

    @Override
    Reply answer(String method, String path, HttpExchange exchange, String body) {
        String[] required = REQUIRED.get(path);
        if (!method.equals("POST") || required == null) {
            return error(404, "not_found", method + " " + path);
        }
        if (mDown) {
            return error(500, "server_error", "billing is down");
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return error(401, "unauthorized", "sign in before paying");
        }
        Map<String, String> form = parseForm(body);
        for (String field : required) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return error(400, "invalid", Collections.singletonMap(field, new String[] {"is", "required"}));
            }
        }
        if (path.equals("bank") && Integer.parseInt(form.get("amount")) < 10000) {
            return error(400, "invalid", Collections.singletonMap("amount", new String[] {"must be at least 10000"}));
        }
        String user = auth.substring(7);
        switch (path) {
            case "card":
                return unpaid("card " + form.get("vendor") + " " + form.get("card_serial") + " for " + user);
            case "sms":
                return unpaid("sms " + form.get("amount") + (form.containsKey("telco") ? " via " + form.get("telco") : "")
                        + " for " + user);
            case "bank":
                return unpaid("bank transfer of " + form.get("amount") + " for " + user);
            default:
                return unpaid("transaction " + form.get("transaction_id") + " for " + user);
        }
    }

    private static Reply unpaid(String what) {
        return error(402, "unpaid", what + " was not paid");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }
}
