/*
 * Base SDK error carrying only a message; it extends Throwable directly, so callers must catch or
 * declare it.
 */
package vn.belretro.app360.sdk;

public class App360Exception extends Throwable {

    public App360Exception(String detailMessage) {
        super(detailMessage);
    }
}
