package com.dorvania.app.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.dorvania.yubl.R;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public class DateTimeUtils {
    private static final ZoneId UTC_ZONE_ID = ZoneId.of("UTC");
    /**
     * The trailing X accepts "Z" or an offset such as "+01". Parsing into LocalDateTime drops that
     * offset, so every string is read as UTC wall time.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX");

    private DateTimeUtils() {
    }

    /**
     * Given a dateTime string in the default {@link #DATE_TIME_FORMATTER} format it will return a
     * human readable string representing the duration/time since the given dateTime.
     *
     * @param dateTime The date to calculate the past time from
     * @return The human readable duration as a string
     */
    @NonNull
    public static String getPastDurationFromNow(@NonNull Context context, @NonNull String dateTime) {
        // Compared below against now() in UTC, so the value is treated as UTC whatever offset the
        // string carried.
        LocalDateTime parsed = LocalDateTime.parse(dateTime, DATE_TIME_FORMATTER);
        LocalDateTime now = LocalDateTime.now(UTC_ZONE_ID);

        // Units are tried largest first, and between() truncates. Ten days ago gives 1 week, not
        // 10 days, and 90 seconds gives 1 minute.
        for (DurationOrder item : DurationOrder.values()) {
            long between = item.unit.between(parsed, now);
            if (between > 0) {
                return context.getString(item.formatString, between);
            }
        }
        // Reached when the time is now or in the future, since every unit then gives 0 or less. It
        // shows 0 seconds.
        return context.getString(DurationOrder.SECONDS.formatString, 0);
    }

    /**
     * @return Epoch time in milliseconds
     */
    public static long parseToEpochTime(@NonNull String dateTime) {
        LocalDateTime parsed = LocalDateTime.parse(dateTime, DATE_TIME_FORMATTER);
        ZoneOffset zoneOffset = ZoneOffset.UTC;
        // Treats the parsed local time as UTC, so any offset in the string is ignored.
        return parsed.toInstant(zoneOffset).toEpochMilli();
    }

    /**
     * The order of these entries defines the relative order of calculating human readable text from the
     * date-time. Hence {@link #YEARS} will always be checked first and so on down to {@link #SECONDS}
     */
    private enum DurationOrder {
        YEARS(R.string.date_time_years, ChronoUnit.YEARS),
        WEEKS(R.string.date_time_weeks, ChronoUnit.WEEKS),
        DAYS(R.string.date_time_days, ChronoUnit.DAYS),
        HOURS(R.string.date_time_hours, ChronoUnit.HOURS),
        MINUTES(R.string.date_time_minutes, ChronoUnit.MINUTES),
        SECONDS(R.string.date_time_seconds, ChronoUnit.SECONDS);

        private final int formatString;
        private final ChronoUnit unit;

        DurationOrder(@StringRes int formatString, @Nullable ChronoUnit unit) {
            this.formatString = formatString;
            this.unit = unit;
        }
    }
}
