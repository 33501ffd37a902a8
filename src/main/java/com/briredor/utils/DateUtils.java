package com.briredor.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.briredor.model.coupons.CouponVO;
import com.briredor.signup.BrireDor;

import java.util.Comparator;

import org.joda.time.Instant;

/**
 * Helper for dealing with dates
 *
 */
public final class DateUtils {

    /**
     * All spans are in seconds. MONTH is a flat 30 days (30 × 86400 = 2592000), so months are
     * counted in 30-day blocks.
     */
    private static final int MINUTE = 60;
    private static final int HOUR = 3600;
    private static final int DAY = 86400;
    private static final int WEEK = 604800;
    private static final int MONTH = 2592000;

    private DateUtils() {
    }

    /**
     * For dates before the start of today, returns 'expired [difference] ago'.
     * Otherwise returns 'Expires today', 'Expires tomorrow' or
     * 'Expires in [n] days/weeks/months'.
     *
     * @param theExpTime (Double) Expiration date in seconds
     * @return Formatted expiration date
     */

    public static CharSequence expirationDate(Double theExpTime) {
        // The difference is measured from local midnight today, not from now, so anything expiring
        // later today reads "today". Example: expiry at 18:00 today gives 64800 seconds, which is
        // under DAY.
        int difference = (int) ((theExpTime.longValue() * 1000 - Instant.now()
                .toDateTime().withTime(0, 0, 0, 0).getMillis()) / 1000);
        // A negative value means the expiry fell before today's midnight. Its magnitude is rounded
        // up to whole days, so an expiry yesterday reads "yesterday".
        if (difference < 0)
            return expirationAgo(-difference + DAY - 1);

        // "in" is allowed and "ago" is not, giving e.g. "Expires tomorrow" or "Expires in 3 days"
        // (3 × 86400 = 259200 seconds).
        return buildDisplayable("Expires", difference, Color.parseColor("#8F877E"), false, true);
    }

    /**
     * For expired offers, this returns 'expired [difference] ago'
     *
     * @param difference Difference between expiration and now in seconds
     * @return Formatted expiration date
     */

    public static CharSequence expirationAgo(int difference) {
        // No " in " is added here, so the trailing space on the prefix is what separates it from
        // the number. Example: 864000 seconds gives "Expired 1 week ago".
        return buildDisplayable("Expired ", difference, Color.parseColor("#F43705"), true, false);
    }

    /**
     * Builds '[n] seconds/minutes/hours/days/weeks/months ago' for the given time
     * @param theExpTime Time in milliseconds
     * @return Display text
     */

    public static CharSequence expirationAgoDiscover(long theExpTime) {
        // The difference is measured from the current moment. Because of the absolute value, a
        // future time is also written as "... ago".
        int difference = (int) Math
                .abs((theExpTime - System.currentTimeMillis()) / 1000);

        SpannableStringBuilder time = new SpannableStringBuilder();

        if (difference < 0) {
            // special case: difference < 0
        } else if (difference < MINUTE) {
            // Only exactly 1 stays singular, so 0 reads "0 seconds ago".
            time.append(Integer.toString(difference));
            time.append(" second");
            if (difference != 1) {
                time.append("s");
            }
        } else if (difference >= MINUTE && difference < HOUR) {
            // Division truncates, so 119 seconds reads "1 minute ago".
            int minutes = difference / MINUTE;
            time.append(Integer.toString(minutes));
            time.append(" minute");
            if (minutes > 1) {
                time.append("s");
            }
        } else if (difference >= HOUR && difference < DAY) {
            int hours = difference / HOUR;
            time.append(Integer.toString(hours));
            time.append(" hour");
            if(hours > 1) {
                time.append("s");
            }
        } else if (difference >= DAY && difference < WEEK) {
            int days = difference / DAY;
            time.append(Integer.toString(days));
            time.append(" day");
            if (days > 1) {
                time.append("s");
            }
        } else if (difference >= WEEK && difference < MONTH) {
            int weeks = difference / WEEK;
            time.append(Integer.toString(weeks));
            time.append(" week");
            if (weeks > 1) {
                time.append("s");
            }
        } else if (difference >= MONTH) {
            int months = difference / MONTH;
            time.append(Integer.toString(months));
            time.append(" month");
            if (months > 1) {
                time.append("s");
            }
        }

        time.append(" ago");

        // This is the same colour as #8F877E with full alpha.
        time.setSpan(new ForegroundColorSpan(0xff8f877e), 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return time;
    }

    /**
     * Builds the prefix plus a relative phrase for a non-negative difference in seconds.
     * prefixCanUseAgo picks "yesterday" over "tomorrow" and adds a trailing " ago". prefixCanUseIn
     * adds " in " before a count.
     */
    private static CharSequence buildDisplayable(String prefix, int difference, int prefixColor, boolean prefixCanUseAgo, boolean prefixCanUseIn) {
        SpannableStringBuilder time = new SpannableStringBuilder(prefix);
        boolean addAgo = true;
        // With an empty prefix, the leading space of " today" and similar is stripped and the
        // first letter capitalised, e.g. "Today".
        boolean removeSpacePrefix = prefix.isEmpty();

        if (difference < 0) {
            // special case: difference < 0
        } else if (difference < DAY) {
            time.append(" today"); // instead of 1 hour ago / 4 hours ago
            // today, yesterday and tomorrow stand alone, so no " ago" is appended.
            addAgo = false;
        } else if (difference >= DAY && difference < 2 * DAY) {
            time.append(prefixCanUseAgo ? " yesterday" : " tomorrow");
            addAgo = false;
        } else if (difference >= 2 * DAY && difference < WEEK) {
            int days = difference / DAY;
            if (prefixCanUseIn)
                time.append(" in ");
            time.append(Integer.toString(days));
            time.append(" day");
            if (days > 1) {
                time.append("s");
            }
            // Counted phrases keep their spacing, so the trimming below applies only to today,
            // tomorrow and yesterday.
            removeSpacePrefix = false;
        } else if (difference >= WEEK && difference < MONTH) {
            int weeks = difference / WEEK;
            if (prefixCanUseIn)
                time.append(" in ");
            time.append(Integer.toString(weeks));
            time.append(" week");
            if (weeks > 1) {
                time.append("s");
            }
            removeSpacePrefix = false;
        } else if (difference >= MONTH) {
            int months = difference / MONTH;
            if (prefixCanUseIn)
                time.append(" in ");
            time.append(Integer.toString(months));
            time.append(" month");
            if (months > 1) {
                time.append("s");
            }
            removeSpacePrefix = false;
        }

        // Nothing was appended (negative difference), so an empty text is returned instead of a
        // bare prefix.
        if (time.toString().equals(prefix)) {
            time.clear();
        } else {
            if (addAgo && prefixCanUseAgo) {
                time.append(" ago");
            }

            if (removeSpacePrefix) {
                while (time.charAt(0) == ' ') {
                    time.delete(0, 1);
                }

                if (time.length() != 0) {
                    time.replace(0, 1, Character.toString(Character.toUpperCase(time.charAt(0))));
                }
            }

            time.setSpan(new ForegroundColorSpan(prefixColor), 0, time.length(), 33 /* Spannable.SPAN_EXCLUSIVE_EXCLUSIVE */);
        }

        return time;
    }

    /**
     *
     * @return exp date comprator
     */

    public static Comparator<CouponVO> getExpDateComparator() {
        // Sorts by expiration, earliest first. Coupons with no expiration date go after all dated
        // ones.
        return new Comparator<CouponVO>() {

            @Override
            public int compare(CouponVO coupon1, CouponVO coupon2) {
                int result = 0;
                if (coupon1.getExpirationDateDouble() != coupon2.getExpirationDateDouble()) {
                    if (coupon1.getExpirationDateDouble() == null)
                        result = 1;
                    else if (coupon2.getExpirationDateDouble() == null)
                        result = -1;
                    else {
                        // Values are compared as whole seconds, so expirations that differ only in
                        // the fractional part count as equal.
                        long coupon1CreatedAt = coupon1.getExpirationDateDouble().longValue();
                        long coupon2CreatedAt = coupon2.getExpirationDateDouble().longValue();
                        if (coupon1CreatedAt != coupon2CreatedAt)
                            result = coupon1CreatedAt < coupon2CreatedAt ? -1 : 1;
                    }
                }
                return result;
            }
        };
    }

    /**
     *
     * @return Date comparator
     */

    public static Comparator<CouponVO> getDateComparator() {
        // Sorts newest first. A coupon with savedAt 0 and no non-zero createdAt sorts after every
        // dated coupon.
        return new Comparator<CouponVO>() {
            @Override
            public int compare(CouponVO coupon1, CouponVO coupon2) {
                int result = 0;
                // If neither coupon has any timestamp, they compare equal.
                if (coupon1.getCreatedAt() != null || coupon1.getSavedAt() != 0
                        || coupon2.getCreatedAt() != null || coupon2.getSavedAt() != 0) {
                    if (coupon1.getSavedAt() == 0 && (coupon1.getCreatedAt() == null || coupon1.getCreatedAt() == 0))
                        result = (coupon2.getSavedAt() == 0 && (coupon2.getCreatedAt() == null || coupon2.getCreatedAt() == 0)) ? 0 : 1;
                    else if (coupon2.getSavedAt() == 0 && (coupon2.getCreatedAt() == null || coupon2.getCreatedAt() == 0))
                        result = -1;
                    else {
                        // createdAt is only read when savedAt is not set, so it is non-null here
                        long coupon1Value = coupon1.getSavedAt() != 0 ? coupon1.getSavedAt() : (long) (coupon1.getCreatedAt() * 1000);
                        // savedAt is already in milliseconds while createdAt is in seconds, so
                        // createdAt is scaled by 1000. Example: savedAt 1500000000000 sorts ahead
                        // of createdAt 1400000000 (1400000000000).
                        long coupon2Value = coupon2.getSavedAt() != 0 ? coupon2.getSavedAt() : (long) (coupon2.getCreatedAt() * 1000);
                        if (coupon1Value == coupon2Value)
                            result = 0;
                        else
                            result = coupon1Value < coupon2Value ? 1 : -1;
                    }
                }
                return result;
            }
        };
    }
    
    /**
     * Constructs a string describing when the offer was used.
     *
     * @param theValue (long) Date to format.
     *
     * @return (String) Use date string.
     */

    public static String getRedeemAtValue(long theValue) {

        String result = BrireDor.Constants.DATE_FORMAT_DISPLAY.format(theValue);
        return "Used on " + result;
    }

    /**
     * Find difference between last contacts update timestamp and current timestamp in hours
     *
     * @param theContext  context
     * @param lastTimestamp last contacts update stamp in milli seconds
     * @return time difference in hours
     */

    public static int hoursSinceLastContactsUpdate(Context theContext, long lastTimestamp) {
        // Converting the elapsed milliseconds to hours
        long currentTime = System.currentTimeMillis();
        // Integer division truncates, so 5400000 ms is 1 hour. A timestamp in the future gives
        // zero or a negative count.
        return (int) ((currentTime - lastTimestamp) / 1000 / 3600);
    }
    
}
