/*
 * Static helpers with no shared state. Each call builds its own SimpleDateFormat, and a resource
 * is read fully into memory.
 */
package dates;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting and raw resource reading shared by the screens.
 */
public class DateUtils {

    /**
     * The current date and time in the given SimpleDateFormat pattern, e.g. "yyyyMMdd".
     */
    public static String formatNow(String pattern) {
        // The default locale and time zone apply, and a malformed pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * A ticket date "yyyy-MM-dd HH:mm:ss" as "dd/MM/yyyy HH:mm"; "" when it does not parse.
     */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            // Only the leading part of the text has to match the pattern, and the seconds are
            // dropped from the output.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(parsed);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The whole raw resource as UTF-8 text.
     */
    public static String readRawResource(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KiB chunks until read returns -1. All bytes are then decoded at once, so
            // a multi-byte character split across two chunks stays whole.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            // Read failures surface as unchecked exceptions, so callers need no try block;
            // try-with-resources still closes the stream first.
            throw new RuntimeException(e);
        }
    }
}
