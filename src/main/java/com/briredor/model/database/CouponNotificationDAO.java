/*
 * Finds coupons whose expiration date falls in a window that starts at midnight today and ends a
 * number of days later, set by the user's ExpirationEnum setting. getExpire turns the setting into
 * an end time in milliseconds. getData then divides both bounds by 1000 and selects rows with
 * expiration_date BETWEEN them, so the column holds seconds. getExpire returns null when the
 * setting has no matching case or when any exception is thrown on the way.
 */
package com.briredor.model.database;

import android.content.Context;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.ls.database.AbstractEntityDAO;
import com.ls.database.ILAPIDBFacade;
import com.ls.model.AppSettings;
import com.briredor.model.coupons.CouponNotificationVO;
import com.briredor.snipsnapapp.ExpirationEnum;
import com.briredor.utils.Log;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Instant;

public final class CouponNotificationDAO extends AbstractEntityDAO<CouponNotificationVO, Long> {

	@Override
	protected String getSearchCondition() {
		// With this condition, a base-class lookup by key compares the passed Long against
		// expiration_date with "<=", not against id.
		return "expiration_date<=?";
	}

	@Override
	protected String[] getSearchConditionArguments(Long theId) {
		return new String[]{theId.toString()};
	}

	@Override
	protected String getTableName() {
		return "coupons";
	}

	@Override
	protected String getDatabaseName() {
		return CouponsDB.DATABASE_NAME;
	}

	@Override
	protected CouponNotificationVO newInstance() {
		return new CouponNotificationVO();
	}

	@Override
	protected String[] getKeyColumns() {
		return new String[] { "id" };
	}

	public List<CouponNotificationVO> getExpire(Context theContext) {
        List<CouponNotificationVO> list = null;
        long timeMillis = -1;
        try{
            // Clears the time fields of the current moment in the default time zone, so the window
            // starts at midnight today.
            DateTime now = Instant.now().toDateTime().withTime(0, 0, 0, 0);

            ExpirationEnum expiration = AppSettings.getExpirationTime(theContext);
            switch (expiration) {
                case TWO_DAYS:
                    timeMillis = now.plusDays(2).getMillis();
                    break;
                case DAY:
                    timeMillis = now.plusDays(1).getMillis();
                    break;
                case THREE_DAYS:
                    timeMillis = now.plusDays(3).getMillis();
                    break;
                case WEEK:
                    timeMillis = now.plusDays(7).getMillis();
                    break;
                case TWO_WEEK:
                    timeMillis = now.plusDays(14).getMillis();
                    break;
                default:
                    break;
            }

            // -1 marks a setting that matched no case; the query is then skipped and null is
            // returned.
            if (timeMillis != -1) {
                ILAPIDBFacade facade = getFacade();
                facade.open();
                list = getData(now.getMillis(), timeMillis);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("AbstractEntityDAO", "JODA Time crashed");
        }

		return list;
	}

    private List<CouponNotificationVO> getData(final long theDate1, final long theDate2) {
        final List<CouponNotificationVO> list = new LinkedList<CouponNotificationVO>();

        final ILAPIDBFacade facade = getFacade();

        // Example: theDate1 = 86,400,000 ms becomes 86,400 s; with WEEK, theDate2 is 691,200 s.
        // BETWEEN includes both ends.
        String sql = "SELECT id,expiration_date,face_value,store_id FROM " +
                getTableName() + " WHERE expiration_date BETWEEN " + theDate1 / 1000 + " AND " + theDate2 / 1000;

        final Cursor cursor = facade.query(sql, null);

        for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
            final CouponNotificationVO item = newInstance();
            item.initialize(cursor);
            list.add(item);
        }

        if (cursor != null) {
            cursor.close();
        }

        return list;
    }
}
