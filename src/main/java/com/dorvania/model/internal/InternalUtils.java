/*
 * Static helpers for the model layer: colour parsing and formatting, UTC server timestamps, stream
 * copying and file saving, MD5 checksums, property cloning, directory deletion, string splitting,
 * sync-state propagation and the app version lookup. The helpers are independent of each other,
 * except that both date methods share one SimpleDateFormat and lock on it because that class is
 * not thread-safe, and getString relies on copyStream. The methods that take streams close them
 * before returning, so callers must not reuse those streams afterwards. Failures are mostly logged
 * or swallowed and reported as null, 0 or -1 rather than thrown; a read error in calculateMD5 is
 * rethrown instead.
 */
package com.dorvania.model.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Property;
import com.dorvania.model.Stream;
import com.dorvania.model.SyncState;
import com.dorvania.model.Yubl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class InternalUtils {

    private static final String TAG = InternalUtils.class.getSimpleName();

    /**
     * Shared by parseServerDateTime and toServerDateTime; every use locks on this instance because
     * SimpleDateFormat keeps mutable state between calls.
     */
    @NonNull
    private static final SimpleDateFormat serverDateFormat;

    /**
     * Read once by the static initializer, so reassigning this public field later does not change
     * how server dates are parsed or formatted.
     */
    public static String SERVER_DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Only its length, eight digits for an ARGB int, and its zeros are used, as padding in
     * hashColor.
     */
    private static final String HEX_COLOR_STRING = "00000000";

    private static final String MD5_ALGORITHM = "MD5";

    private static final int MD5_BUFFER_SIZE = 8192;

    private static final int COPY_STREAM_BUFFER_SIZE = 1024;

    private static final int SAVE_FILE_BYTE_BUFFER_SIZE = 1024;

    static {
        serverDateFormat = new SimpleDateFormat(SERVER_DATE_FORMAT_PATTERN, Locale.US);
        // Forced to UTC so that the literal 'Z' in the pattern matches the real zone when both
        // formatting and parsing; without it the device's zone would shift every time.
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private InternalUtils() {
        // Closed constructor - this class should not be instantiated.
    }

    /**
     * Returns 0 for null, empty or unparseable input, which is the same int as fully transparent
     * black, so callers cannot tell a bad string from an explicit transparent colour.
     */
    public static int parseColor(String colorString) {
        int value = 0;
        if (colorString != null && !colorString.isEmpty()) {
            try {
                value = Color.parseColor(colorString);
            } catch (Exception e) {
                //Supress any exceptions, e.g illegalArgument. But it's probably best not to parse
                //any bad data anyway.
            }
        }
        return value;
    }

    /**
     * Formats an ARGB int as "#" plus exactly eight lowercase hex digits. Integer.toHexString
     * treats the int as unsigned and drops leading zeros, so the missing zeros are put back:
     * 0x0000FF00 gives "ff00", four digits short, so the result is "#0000ff00", while opaque red
     * 0xFFFF0000 already has eight digits and gives "#ffff0000".
     */
    public static String hashColor(@ColorInt int color) {
        String hexColorString = Integer.toHexString(color);
        // add prefix
        StringBuilder sb = new StringBuilder("#");
        int expectedStringLength = HEX_COLOR_STRING.length();
        int parsedStringLength = hexColorString.length();
        // prepend missing zeros
        if (parsedStringLength < expectedStringLength) {
            int needZeros = expectedStringLength - parsedStringLength;
            sb.append(HEX_COLOR_STRING.substring(0, needZeros));
        }
        sb.append(hexColorString);
        return sb.toString();
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Copies all of in into file, replacing earlier content, and closes in on every path. An
     * IOException is only logged, so a failed or partial write is invisible to the caller and may
     * leave the file partly written. The loop ends only at end of stream (-1), so a read returning
     * 0 just repeats.
     */
    public static void saveToFile(File file, InputStream in) {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[SAVE_FILE_BYTE_BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer, 0, SAVE_FILE_BYTE_BUFFER_SIZE)) > -1) {
                out.write(buffer, 0, len);
            }
            // Flushing and closing inside the try lets a write failure surface here and be logged;
            // the close in the finally block covers paths where an exception skipped this one.
            out.flush();
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "saveToFile", e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                Log.e(TAG, "saveToFile close streams", e);
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.e(TAG, "saveToFile close streams", e);
                }
            }
        }
    }

    public static void copyStream(InputStream in, OutputStream out) {
        copyStream(in, out, COPY_STREAM_BUFFER_SIZE);
    }

    /**
     * Copies in to out and closes both. Every exception is swallowed, including one from a bad
     * bufferSize, so the caller gets no failure signal. The loop stops when read returns 0 or -1,
     * unlike saveToFile. A bufferSize of 0 copies nothing, because a read of length 0 returns 0. A
     * negative size fails while allocating the buffer, and that failure is swallowed too, although
     * both streams are still closed.
     */
    public static void copyStream(InputStream in, OutputStream out, int bufferSize) {
        try {
            byte[] buffer = new byte[bufferSize];
            int len;
            while ((len = in.read(buffer, 0, bufferSize)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            // Just ignore any errors.
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // Just ignore any errors.
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // Just ignore any errors.
                }
            }
        }
    }

    /**
     * Parses text in SERVER_DATE_FORMAT_PATTERN as a UTC time, or logs and returns null when it
     * does not match. SimpleDateFormat.parse starts at the beginning of the text and need not
     * consume all of it.
     */
    @Nullable
    public static Date parseServerDateTime(String dateTimeString) {
        Date date = null;
        try {
            synchronized (serverDateFormat) {
                date = serverDateFormat.parse(dateTimeString);
            }
        } catch (ParseException e) {
            Log.e(TAG, "parseServerDateTime", e);
        }
        return date;
    }

    /**
     * Inverse of parseServerDateTime: writes UTC time with millisecond precision and a literal Z.
     */
    public static String toServerDateTime(@NonNull Date date) {
        synchronized (serverDateFormat) {
            return serverDateFormat.format(date);
        }
    }

    /**
     * Deep-copies the list through Property.clone and leaves out transient properties, so the
     * result can be shorter than source; the remaining properties keep their order. Null in gives
     * null out, and an empty list gives an empty list. Null elements are not allowed, because
     * isTransient is called on each one.
     */
    public static List<Property> cloneProperties(List<Property> source) {
        List<Property> properties;
        if (source == null) {
            properties = null;
        } else {
            properties = new ArrayList<>(source.size());
            Property property;
            for (Property p : source) {
                if (!p.isTransient()) {
                    property = p.clone();
                    properties.add(property);
                }
            }
        }
        return properties;
    }

    /**
     * Map counterpart: each non-transient entry is kept under its original key with a cloned
     * value. Null values are not allowed, for the same reason.
     */
    public static Map<String, Property> cloneProperties(Map<String, Property> source) {
        Map<String, Property> properties;
        if (source == null) {
            properties = null;
        } else {
            properties = new HashMap<>(source.size());
            Property property;
            for (Map.Entry<String, Property> entry : source.entrySet()) {
                property = entry.getValue();
                if (!property.isTransient()) {
                    properties.put(entry.getKey(), property.clone());
                }
            }
        }
        return properties;
    }

    /**
     * Returns null if the file cannot be opened; otherwise the new stream goes to the stream
     * overload, which reads and closes it.
     */
    public static String calculateMD5(File file) {
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception while getting FileInputStream", e);
            return null;
        }
        return calculateMD5(is);
    }

    /**
     * Digests the stream to its end, closes it, and returns the 32-character lowercase hex MD5 of
     * its bytes. Null input or a missing MD5 provider gives null, but a read error is rethrown as
     * a RuntimeException instead of being returned as null.
     */
    public static String calculateMD5(InputStream in) {
        String checksum = null;
        if (in != null) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance(MD5_ALGORITHM);
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "Exception while getting digest", e);
                return checksum;
            }

            byte[] byteArray = new byte[MD5_BUFFER_SIZE];
            int bytesCount;

            try {
                // Ends on a read of 0 or -1; InputStream.read with a non-empty buffer blocks until
                // at least one byte or end of stream, so 0 only occurs for an empty buffer.
                while ((bytesCount = in.read(byteArray)) > 0) {
                    digest.update(byteArray, 0, bytesCount);
                }

                byte[] bytes = digest.digest();

                //Convert it to hexadecimal format
                StringBuilder sb = new StringBuilder();
                for (byte aByte : bytes) {
                    // Adding 0x100 to the unsigned byte always gives three hex digits starting
                    // with 1, and substring(1) drops that 1 while keeping a zero pad. For example,
                    // byte 0x0a becomes 266, then "10a", then "0a"; byte 0xff (-1) becomes 511,
                    // then "1ff", then "ff".
                    sb.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
                }

                //return complete hash
                checksum = sb.toString();
            } catch (IOException e) {
                throw new RuntimeException("Unable to process file for MD5", e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception on closing MD5 input stream", e);
                }
            }
        }
        return checksum;
    }

    /**
     * Reads the stream fully and closes it through copyStream, then decodes the bytes with the
     * platform default charset. Read errors are swallowed, so a failure yields whatever was read
     * so far, possibly an empty string.
     */
    @NonNull
    public static String getString(@NonNull InputStream in) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        copyStream(new BufferedInputStream(in), byteOut);

        return new String(byteOut.toByteArray());
    }

    /**
     * Deletes the tree depth first, because File.delete will not remove a non-empty directory.
     * listFiles returns null for a plain file or on an I/O error, and then only the path itself is
     * deleted. Every delete result is ignored, so some entries may remain without any signal.
     */
    public static void deleteDirectory(@NonNull File cacheDir) {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        cacheDir.delete();
    }

    /**
     * Closes the body streams before disconnecting and ignores their close errors, so disconnect
     * is always reached; either stream may be null.
     */
    public static void closeHttpUrlConnection(@NonNull HttpURLConnection connection,
                                              @Nullable InputStream in,
                                              @Nullable OutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // Ignore any error
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // Ignore any error
            }
        }
        connection.disconnect();
    }

    /**
     * Split a string into a list of strings based on a delimiter.
     *
     * @param s      the string to split
     * @param delim  the delimiter to split on
     * @return a list of string items split between the delimiter
     */
    @NonNull
    public static List<String> splitString(@NonNull String s, @NonNull String delim) {
        // delim is a regular expression for String.split, so "." matches every character. Trailing
        // empty strings are dropped: "a,b,," split on "," gives [a, b]. An empty s gives a list
        // with one empty string. The returned ArrayList is mutable.
        final String[] strings = s.split(delim);
        final List<String> output = new ArrayList<>(strings.length);
        Collections.addAll(output, strings);
        return output;
    }

    /**
     * Applies the state to each conversation the stream iterates over, and through
     * setConversationSyncState to each of its objects.
     */
    public static void setStreamSyncState(@NonNull Stream stream, @NonNull SyncState state) {
        for (Conversation conversation : stream) {
            setConversationSyncState(conversation, state);
        }
    }

    /**
     * Updates the conversation first, then each of its objects; a null object list leaves only the
     * conversation changed.
     */
    public static void setConversationSyncState(@NonNull Conversation conversation,
                                                @NonNull SyncState state) {
        conversation.setSyncState(state);
        final List<ConversationObject> yubls = conversation.getConversationObjects();
        if (yubls != null) {
            // Every object must be a Yubl. Any other ConversationObject makes the cast throw
            // ClassCastException part-way through, after the earlier objects have already been
            // updated.
            for (ConversationObject yubl : yubls) {
                ((Yubl) yubl).setSyncState(state);
            }
        }
    }

    /**
     * Looks up this app's own package and returns its versionCode, or -1 when the lookup throws
     * NameNotFoundException.
     */
    public static int getAppVersionNumber(Context context) {
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            /* Do nothing */
        }
        return versionCode;
    }
}
