/*
 * Fetches one store for the logged-in profile, converts it to a StoreVO, saves it through
 * StoreDao, and then delivers it to the subclass. The store id comes from setStoreId and the
 * profile id from the shared profile proxy, so a profile must be loaded before run. Every reported
 * failure reaches onError as one of two fixed user-facing messages, never as the original
 * exception.
 */
package com.briredor.model.loader;

import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.Store;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.database.StoreDao;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.model.store.StoreVO;

public abstract class LoadSingleStoreTask extends Task<StoreVO> {

    private final static String TAG = LoadSingleStoreTask.class.getSimpleName();

    private int storeId;

    @Override
    public void run() {
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");

        // A missing profile, or one without an id, is reported as offline without sending any
        // request.
        if (proxy.getProfile() == null) {
            onError(new BrireDorWebException("The internet connection appears to be offline"));
        } else {
            Long profileId = proxy.getProfile().getId();
            if (profileId == null) {
                onError(new BrireDorWebException("The internet connection appears to be offline"));
            } else {
                try {
                    // The Long profile id is narrowed to an int for the request.
                    BrireDorWebApiAccessor.getStore(profileId.intValue(), storeId,
                            new BrireDorResultListener<Store>() {
                                @Override
                                public void onResult(Store data) {
                                    StoreVO storeVO = StoreVO.create(data);
                                    StoreDao dao = new StoreDao();
                                    // The store is saved before onResult, so the subclass receives
                                    // a store that is already persisted.
                                    dao.saveStore(storeVO);
                                    LoadSingleStoreTask.this.onResult(storeVO);
                                }

                                @Override
                                public void onError(BrireDorWebException error) {
                                    LoadSingleStoreTask.this.onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
                                }
                            });
                } catch (BrireDorWebException e) {
                    // A status of 400 or higher gives the generic message, and every other thrown
                    // case, connected or not, is reported as offline.
                    if (e.getStatusCode() >= 400) {
                        onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
                    } else if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                        onError(new BrireDorWebException("The internet connection appears to be offline"));
                    } else {
                        onError(new BrireDorWebException("The internet connection appears to be offline"));
                    }

                }
            }
        }
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }
}
