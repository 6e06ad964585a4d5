/*
 * Abstract signing contract; verify recomputes the signature with sign and compares it with the
 * one supplied.
 */
package vn.belretro.app360.sdk.payment.commons;

public abstract class Signer {

    public abstract String sign(String secret, String string);

    public boolean verify(String secret, String string, String signingString) {

        String expectedSignature = sign(secret, string);

        return signingString.equals(expectedSignature);
    }
}
