/*
 * Loads the store list for a user id and delivers it as StoreVO objects, converting each web-model
 * Store in order. Errors never pass through with their original text. Listener errors and most
 * thrown exceptions become the generic retry message, and only a thrown NO_CONNECTION with a
 * status below 400 is reported as offline.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.Store;
import com.briredor.api.webmodels.StoreCollection;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.store.StoreVO;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadStoresTask extends Task<List<StoreVO>> {

    private String userId;

    public LoadStoresTask(String userId) {
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            BrireDorWebApiAccessor.getStores(userId,
                    new BrireDorResultListener<StoreCollection>() {
                        @Override
                        public void onResult(StoreCollection data) {
                            // Because StoreCollection is passed where a List<Store> is expected,
                            // it is itself a list of Store and is converted directly.
                            List<StoreVO> listStores = getConvertedStores(data);
                            LoadStoresTask.this.onResult(listStores);
                        }

                        @Override
                        public void onError(BrireDorWebException error) {
                            LoadStoresTask.this.onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
                        }
                    });
        } catch (BrireDorWebException e) {
            if (e.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            } else if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                onError(new BrireDorWebException("The internet connection appears to be offline"));
            } else {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            }
        }
    }

    /**
     * Produces a new list with the same size and order as the input, so three stores give three
     * StoreVOs and an empty input gives an empty list.
     */
    private List<StoreVO> getConvertedStores(List<Store> listStoresOrigin) {
        List<StoreVO> result = new ArrayList<>();
        final int size = listStoresOrigin.size();
        for (int i = 0; i < size; i++) {
            StoreVO store = StoreVO.create(listStoresOrigin.get(i));
            result.add(store);
        }
        return result;
    }

}
