/*
 * Computes an HMAC-SHA256 over a string and returns the digest as Base64 without line breaks; it
 * is the concrete signer that the signed HTTP client creates.
 */
package vn.belretro.app360.sdk.payment.commons;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256Signer extends Signer {

    @Override
    public String sign(String secret, String string) {

        // Both the key and the message are turned into bytes with the platform default charset.
        SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
        // Returned unchanged when the algorithm is missing, the key is rejected or the Mac is in a
        // bad state, so callers get the literal "error" rather than an exception.
        String result = "error";

        try {

            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);

            byte[] digest = mac.doFinal(string.getBytes());
            result = Base64.encodeToString(digest, Base64.NO_WRAP);

        } catch (NoSuchAlgorithmException ex) {
        } catch (InvalidKeyException ex) {
        } catch (IllegalStateException ex) {
        }

        return result;
    }
}
