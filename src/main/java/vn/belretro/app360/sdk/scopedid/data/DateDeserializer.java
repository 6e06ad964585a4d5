/*
 * Gson deserializer that turns JSON date strings such as "2015-03-01T10:20:30.123" into Date
 * objects read as UTC. Each call builds its own formatter, trims the fractional seconds to three
 * digits with normalize, and parses the result. A ParseException is wrapped in JsonParseException
 * so Gson reports it as a parse failure.
 */
package vn.belretro.app360.sdk.scopedid.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateDeserializer implements JsonDeserializer<Date>
{
    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws
            JsonParseException
    {
        // A new formatter is created on each call, so concurrent deserializations never share
        // SimpleDateFormat state.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.US);
        // The pattern carries no zone, so the text is read as UTC.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
        {
            String temp = json.getAsString();
            temp = normalize(temp);
            Date d = simpleDateFormat.parse(temp);
            return d;
        }
        catch (ParseException e)
        {
            throw new JsonParseException(e);
        }
    }

    // Cuts the fractional seconds down to three digits (milliseconds).
    private static String normalize(String dateStr)
    {
        // For example, "2015-03-01T10:20:30.123456Z" splits into "2015-03-01T10:20:30" and
        // "123456Z", giving "2015-03-01T10:20:30.123". The trailing "Z" is cut off along with the
        // extra digits. A string with no dot is returned as is and then fails the ".SSS" part of
        // the pattern.
        String[] li = dateStr.split("\\.");
        if (li.length > 1)
        {
            String millisecond = li[1];
            if (millisecond.length() > 3)
            {
                return li[0] + "." + millisecond.substring(0, 3);
            }
            else
            {
                return dateStr;
            }
        }
        else
        {
            return dateStr;
        }
    }
}
