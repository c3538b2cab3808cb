/*
 * Static helpers that convert date strings between fixed patterns, copy a password to the
 * clipboard with a delayed broadcast to ClipboardClearReceiver, normalise URLs, compare
 * signing-certificate digests and hex-encode bytes; these helpers share no state. Instances
 * instead hold a 3x3 float matrix: quadToQuad calls basisToPoints for the source corners and again
 * for the destination corners, then combines both into one projective transform. Date helpers that
 * fail to parse pass the exception to ErrorReporter and return an empty string, while
 * toEpochSeconds returns 0 and isAfterDate returns false.
 */
package app.activation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class AppUtils {
    /**
     * Matrix entries stored row by row. In the row-vector order quadToQuad uses, a point (x, y)
     * maps to ((x*m00 + y*m10 + m20) / w, (x*m01 + y*m11 + m21) / w) with w = x*m02 + y*m12 + m22.
     */
    public float m00;
    public float m01;
    public float m02;
    public float m10;
    public float m11;
    public float m12;
    public float m20;
    public float m21;
    public float m22;

    public AppUtils() {
    }

    /**
     * Parses a full date-time with a zone and reformats only the calendar day in UTC, so the day
     * can shift: "Mon Jan 05 23:30:00 -0500 2015" is 04:30 UTC the next day and gives "Jan 06,
     * 2015". The English locale lets day and month names parse on any device.
     */
    public static String formatCertDate(String dateStr) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
        // Lenient parsing rolls out-of-range fields over, so day 32 of January becomes February 1
        // instead of a parse error.
        inputFormat.setLenient(true);
        Date inputDate = null;

        try {
            inputDate = inputFormat.parse(dateStr);
        } catch (ParseException e) {
            ErrorReporter.report(e);
            return "";
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        outputFormat.setTimeZone(utc);
        return outputFormat.format(inputDate);
    }

    /**
     * Both formats use the device's default zone, so the calendar day does not shift: "05 Jan
     * 2015" gives "2015-01-05". The month name must be in the default locale's language.
     */
    public static String toIsoDate(String dateStr) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        TimeZone localZone = TimeZone.getDefault();
        inputFormat.setTimeZone(localZone);
        Date inputDate = null;

        try {
            inputDate = inputFormat.parse(dateStr);
        } catch (ParseException e) {
            ErrorReporter.report(e);
            return "";
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        outputFormat.setTimeZone(localZone);
        return outputFormat.format(inputDate);
    }

    /**
     * Reads a local date-time and rewrites it in UTC with a literal Z suffix; on a device at
     * UTC+1, "05 Jan 2015 10:00:00" gives "2015-01-05T09:00:00Z". toEpochSeconds reads this output
     * pattern back.
     */
    public static String toIsoDateTime(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());
        TimeZone localZone = TimeZone.getDefault();
        format.setTimeZone(localZone);

        Date date;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            ErrorReporter.report(e);
            return "";
        }

        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        TimeZone utc = TimeZone.getTimeZone("UTC");
        format.setTimeZone(utc);
        return format.format(date);
    }

    /**
     * Reverses the toIsoDateTime output: "1970-01-01T00:01:40Z" gives 100. Unparsable input is not
     * reported and returns 0, which cannot be told apart from the epoch itself.
     */
    public static long toEpochSeconds(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        simpleDateFormat.setTimeZone(timeZone);
        Date date = null;

        try {
            date = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            // nop
        }

        if (date == null) {
            return 0L;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(date);
        return cal.getTimeInMillis() / 1000L;
    }

    /**
     * Copies the password as plain text and arms an alarm 120000 ms of elapsed realtime ahead that
     * broadcasts to ClipboardClearReceiver. The intent carries the password's hashCode as a string
     * under "passwordHash", not the password itself.
     */
    public static void copyPasswordToClipboard(String password, Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", password);
        clipboardManager.setPrimaryClip(clip);
        String passwordHash = String.valueOf(password.hashCode());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), ClipboardClearReceiver.class);
        intent.putExtra("passwordHash", passwordHash);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras,
        // and arming an alarm with an equal PendingIntent replaces the earlier alarm, so each copy
        // restarts the two-minute window.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int sdkInt = Build.VERSION.SDK_INT;
        long twoMinutes = 1000 * 60 * 2;
        // ELAPSED_REALTIME does not wake the device; from API 23 the alarm may fire during Doze,
        // from API 19 exact timing is requested, and older versions use set.
        if (sdkInt >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + twoMinutes, pendingIntent);
        } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + twoMinutes, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + twoMinutes, pendingIntent);
        }
    }

    public static String ensureHttpPrefix(String url) {
        if (url != null) {
            StringBuilder urlBuilder = new StringBuilder(url.toLowerCase());
            if (!urlBuilder.toString().isEmpty() &&
                    !urlBuilder.toString().startsWith("http://") &&
                    !urlBuilder.toString().startsWith("https://"))
                urlBuilder.insert(0, "http://");
            url = urlBuilder.toString();
        } else {
            url = "";
        }
        return url;
    }

    /**
     * Returns TRUE if any signing certificate's SHA-1 digest, Base64 encoded without line breaks,
     * equals validHash. An empty signature list or any exception yields FALSE, so the result is
     * never null.
     */
    public static Boolean checkSignature(Context context, String validHash) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                if (validHash.equals(hash)) {
                    return Boolean.TRUE;
                }
            }
        } catch (Exception e) {
            return Boolean.FALSE;
        }
        return Boolean.FALSE;
    }


    /**
     * True only when dt2 falls strictly after dt1, both as yyyy-MM-dd: ("2020-01-01",
     * "2020-01-02") gives true, equal dates give false, and a parse failure gives false.
     */
    public static boolean isAfterDate(String dt1, String dt2) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = inputFormat.parse(dt1);
            Date date2 = inputFormat.parse(dt2);
            return date2.after(date1);
        } catch (ParseException ex) {
        }
        return false;
    }

    public static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (byte b : bytes) {
            // Masking drops sign extension, so byte -1 becomes 255; values below 16 get a leading
            // zero, giving "0aff" for {0x0A, (byte) 0xFF}.
            int i = b & 0xFF;
            if (i < 0x10) buffer.append("0");
            buffer.append(Integer.toHexString(i));
        }
        return buffer.toString();
    }

    /**
     * Arguments are taken column by column: the first three fill m00, m10 and m20, and both
     * quadToQuad and basisToPoints list entries in this order.
     */
    private AppUtils(float f1, float f2, float f3, float f4, float f5, float f6, float f7, float f8, float f9) {
        m00 = f1;
        m01 = f4;
        m02 = f7;

        m10 = f2;
        m11 = f5;
        m12 = f8;

        m20 = f3;
        m21 = f6;
        m22 = f9;
    }

    // Projective transform taking the four source points onto the four destination points
    public static AppUtils quadToQuad(float s1, float s2, float s3, float s4, float s5, float s6, float s7, float s8, float d1, float d2, float d3, float d4, float d5, float d6, float d7, float d8) {
        // sourceAdjugate is the adjugate of the source matrix. It stands in for the inverse because a
        // projective transform only matters up to scale.
        AppUtils basis = basisToPoints(s1, s2, s3, s4, s5, s6, s7, s8);
        AppUtils sourceAdjugate = new AppUtils(
                (basis.m11 * basis.m22) - (basis.m12 * basis.m21),
                (basis.m12 * basis.m20) - (basis.m10 * basis.m22),
                (basis.m10 * basis.m21) - (basis.m11 * basis.m20),
                (basis.m02 * basis.m21) - (basis.m01 * basis.m22),
                (basis.m00 * basis.m22) - (basis.m02 * basis.m20),
                (basis.m01 * basis.m20) - (basis.m00 * basis.m21),
                (basis.m01 * basis.m12) - (basis.m02 * basis.m11),
                (basis.m02 * basis.m10) - (basis.m00 * basis.m12),
                (basis.m00 * basis.m11) - (basis.m01 * basis.m10)
        );

        // basis is reused for the destination map once the adjugate has been taken from it.
        // Example: identical source and destination corners give the basis determinant times the
        // identity, which maps each point to itself after division by w.
        basis = basisToPoints(d1, d2, d3, d4, d5, d6, d7, d8);

        // Computes sourceAdjugate times basis: the source inverse, then the destination map, in row-vector
        // order.
        return new AppUtils(
                (basis.m00 * sourceAdjugate.m00) + (basis.m10 * sourceAdjugate.m01) + (basis.m20 * sourceAdjugate.m02),
                (basis.m00 * sourceAdjugate.m10) + (basis.m10 * sourceAdjugate.m11) + (basis.m20 * sourceAdjugate.m12),
                (basis.m00 * sourceAdjugate.m20) + (basis.m10 * sourceAdjugate.m21) + (basis.m20 * sourceAdjugate.m22),
                (basis.m01 * sourceAdjugate.m00) + (basis.m11 * sourceAdjugate.m01) + (basis.m21 * sourceAdjugate.m02),
                (basis.m01 * sourceAdjugate.m10) + (basis.m11 * sourceAdjugate.m11) + (basis.m21 * sourceAdjugate.m12),
                (basis.m01 * sourceAdjugate.m20) + (basis.m11 * sourceAdjugate.m21) + (basis.m21 * sourceAdjugate.m22),
                (basis.m02 * sourceAdjugate.m00) + (basis.m12 * sourceAdjugate.m01) + (basis.m22 * sourceAdjugate.m02),
                (basis.m02 * sourceAdjugate.m10) + (basis.m12 * sourceAdjugate.m11) + (basis.m22 * sourceAdjugate.m12),
                (basis.m02 * sourceAdjugate.m20) + (basis.m12 * sourceAdjugate.m21) + (basis.m22 * sourceAdjugate.m22)
        );
    }

    /**
     * Builds the matrix sending the unit-square corners (0,0), (1,0), (1,1), (0,1) onto points 1
     * to 4 in that order; those same four corners as input give sx = sy = 0 and the identity.
     */
    private static AppUtils basisToPoints(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float sx = x1 - x2 + x3 - x4;
        float sy = y1 - y2 + y3 - y4;
        // sx and sy are both zero when x1 + x3 = x2 + x4 and y1 + y3 = y2 + y4, a parallelogram,
        // so an affine map suffices and the last column stays (0, 0, 1).
        if (sx == 0 && sy == 0) {
            return new AppUtils(
                    x2 - x1, x3 - x2, x1,
                    y2 - y1, y3 - y2, y1,
                    0, 0, 1
            );
        } else {
            float dx1 = x2 - x3;
            float dx2 = x4 - x3;
            float dy1 = y2 - y3;
            float dy2 = y4 - y3;
            // det is zero when points 2, 3 and 4 are collinear; the float divisions below then
            // give infinity or NaN instead of throwing.
            float det = dx1 * dy2 - dx2 * dy1;
            // a and b become the w weights m02 and m12, chosen so (1,0) lands on point 2 after
            // dividing by w = 1 + a, and (0,1) on point 4 after dividing by w = 1 + b.
            float a = (sx * dy2 - dx2 * sy) / det;
            float b = (dx1 * sy - sx * dy1) / det;

            return new AppUtils(
                    x2 - x1 + a * x2,
                    x4 - x1 + b * x4,
                    x1,
                    y2 - y1 + a * y2,
                    y4 - y1 + b * y4,
                    y1,
                    a,
                    b,
                    1);
        }
    }
}
