package com.briredor.model.database;

import android.database.sqlite.SQLiteDatabase;

import com.briredor.model.ModelTestBase;
import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.contacts.ContactType;
import com.briredor.model.contacts.ContactsProxy;
import com.briredor.model.contacts.FriendVO;
import com.briredor.model.loader.ClearBetaDataTask;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.R;
import com.ls.database.DBInfo;
import com.ls.database.DBInfoFactory;
import com.ls.database.LAPIDBRegister;
import com.ls.database.MigrationTask;
import com.ls.model.Model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DatabaseTest extends ModelTestBase {

    private SQLiteDatabase createFile(int theVersion, String... theSql) {
        SQLiteDatabase db = context.openOrCreateDatabase(CouponsDB.DATABASE_NAME, 0, null);
        for (String sql : theSql) {
            db.execSQL(sql);
        }
        db.setVersion(theVersion);
        return db;
    }

    @Test
    public void olderVersionIsMigratedAndKeepsItsRows() {
        // Version 7: no friends or contact data tables yet
        createFile(7, context.getString(R.string.create_coupons), context.getString(R.string.create_bundle_table),
                "INSERT INTO coupons (guid, face_value, is_processed) VALUES ('old', '$2 off', 0)").close();
        final List<Integer> steps = new ArrayList<Integer>();
        DBInfo info = DBInfoFactory.create(context, CouponsDB.getQueryIdlist(), 8, "coupons.db");
        for (final int version : new int[]{7, 8}) {
            info.getMigrationTasks().put(version, new MigrationTask() {
                @Override
                public void migrate(SQLiteDatabase theDatabase) {
                    steps.add(version);
                }
            });
        }
        LAPIDBRegister.getInstance().register(context, info);

        assertEquals("$2 off", coupons().getCouponByGuid("old").getFaceValue());
        assertEquals(Collections.singletonList(8), steps);
        FriendVO friend = new FriendVO();
        friend.setContactType(ContactType.PHONE);
        ContactsProxy.saveFriends(Collections.singletonList(friend));
        assertEquals(1, ContactsProxy.getCachedFriends(ContactType.PHONE).size());
        SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath("coupons.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(8, file.getVersion());
        file.close();
    }

    @Test
    public void betaSchemaIsDeletedAndSetUpAgain() {
        createFile(8, "CREATE TABLE coupons (id INTEGER PRIMARY KEY, guid TEXT)",
                "INSERT INTO coupons (guid) VALUES ('beta')").close();
        assertFalse(new CouponDao().isFeaturedTypeFieldExists());

        final List<Boolean> results = new ArrayList<Boolean>();
        ClearBetaDataTask task = new ClearBetaDataTask(context) {
            @Override
            protected void onResult(Boolean theResult) {
                results.add(theResult);
            }
        };
        task.run();
        assertTrue(new CouponDao().isFeaturedTypeFieldExists());
        assertEquals(-1, new CouponDao().getCouponID("beta"));
        // A release schema is left alone
        task.run();
        assertEquals("[false, true]", results.toString());
        assertTrue(Model.instance().getProxy("profile.proxy") instanceof ProfileProxy);
    }

    @Test
    public void emptyTablesAndMissingRows() {
        CouponDao couponDao = new CouponDao();
        assertTrue(coupons().getAllCoupons().isEmpty());
        assertEquals(0, coupons().getCouponsCount());
        assertEquals(-1, coupons().getCouponIdByGUID("none"));
        assertFalse(coupons().checkIsCouponSnipped("none"));
        assertEquals(1, couponDao.getCouponRedeemState("none"));
        assertNull(coupons().getCouponByGuid("none"));
        assertTrue(couponDao.getExpiredCouponsIds().isEmpty());
        assertEquals(0, couponDao.deleteDataSafe(5L));
        assertTrue(new CouponImageDao().getCouponPhotos(5).isEmpty());
        assertEquals(0, new CouponImageDao().getCouponPhotosCount(5));
        assertTrue(new CouponNotificationDAO().getExpire(context).isEmpty());

        BundlesProxy bundles = (BundlesProxy) Model.instance().getProxy("bundles.proxy");
        assertNull(bundles.getBundle(5));
        assertNull(bundles.getBundleByServerId(5));
        assertTrue(bundles.getBundles().isEmpty());

        StoreDao storeDao = new StoreDao();
        assertNull(storeDao.getStoreByGuid("none"));
        assertNull(storeDao.getStoreNameAndIdByGUID("none"));
        assertNull(storeDao.getStoreNameById(5));
        assertTrue(storeDao.getStoreList().isEmpty());

        assertTrue(new ProfileDao().getProfileByUsername("nobody").isEmpty());
        assertNull(new ProfileProxy().getProfile());
        assertTrue(ContactsProxy.getCachedFriends(ContactType.FACEBOOK).isEmpty());
        try {
            LAPIDBRegister.getInstance().getFacade("missing.db");
            fail();
        } catch (IllegalStateException expected) {
            // a database must be registered before use
        }
    }
}
