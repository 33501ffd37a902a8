/*
 * When the coupons database lacks the featured-type field, it deletes that database file, clears
 * the model and the app preferences, restores launch defaults, registers the database again and
 * reinitialises the model proxies. It reports true when the field already existed and nothing was
 * reset, and false after a reset.
 */
package com.briredor.model.loader;

import android.content.Context;

import com.ls.database.DBInfo;
import com.ls.database.DBInfoFactory;
import com.ls.database.LAPIDBRegister;
import com.ls.model.Model;
import com.briredor.model.database.CouponDao;
import com.briredor.model.database.CouponsDB;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.utils.Log;

public abstract class ClearBetaDataTask extends Task<Boolean> {
    private static final String TAG = ClearBetaDataTask.class.getSimpleName();
    private Context context;

    public ClearBetaDataTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        CouponDao dao = new CouponDao();
        boolean isReleaseDB = dao.isFeaturedTypeFieldExists();
        if(!isReleaseDB) {
            // One DBInfo is built so that the file deleted and the database registered again below
            // share the same name.
            DBInfo beta1 = DBInfoFactory.create(context, CouponsDB.getQueryIdlist(), 8, "coupons.db");
            boolean result = context.deleteDatabase(beta1.getDatabaseName());
            Log.e(TAG, "database was deleted : " + result);
            // The model is cleared before the preferences are reset, and initModelProxy runs only
            // after the database is registered again.
            Model.instance().clearModel();
            BrireDorApp app = ((BrireDorApp) context.getApplicationContext());
            app.clearPrefences();
            app.setAppLauchDefault();
            LAPIDBRegister.getInstance().register(context,beta1);
            app.initModelProxy();
        }
        // isReleaseDB still holds the value from before any reset, so false means the reset above
        // ran.
        onResult(isReleaseDB);
    }
}
