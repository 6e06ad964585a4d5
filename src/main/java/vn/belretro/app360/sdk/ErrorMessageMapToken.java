/*
 * Gson type token for Map<String, List<String>>, so the generic type survives erasure.
 */
package vn.belretro.app360.sdk;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

final class ErrorMessageMapToken extends TypeToken<Map<String, List<String>>> {

}
