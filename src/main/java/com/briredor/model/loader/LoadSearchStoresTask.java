/*
 * Requests store autocomplete suggestions from a URI set beforehand, parses the JSON reply into a
 * collection of name and image entries, and delivers it to the subclass. setUri must be called
 * before run, since run reads the uri field directly. The reply's match count is written to the
 * public matches field before the list is parsed, so it is already set when onResult fires. JSON
 * parse failures and web errors both go to onError.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.CouponsAutoCompleteCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.coupons.CouponAutoCompleteVO;
import com.briredor.utils.JsonHelper;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoadSearchStoresTask<Result> extends Task<List<CouponAutoCompleteVO>> {

    public int matches;

    private URI uri;

    @Override
    public void run() {

        // A task cancelled before it starts sends no request and reports nothing.
        if (!isCancelled()) {
            try {
                BrireDorWebApiAccessor.loadSearchStores(uri.toString(),
                        new BrireDorResultListener<String>() {

                            @Override
                            public void onResult(String data) {
                                try {
                                    JSONObject jobj = new JSONObject(data);
                                    // getInt throws JSONException when "matches" is missing, so
                                    // such a reply ends in onError rather than an empty result.
                                    matches = jobj.getInt("matches");

                                    CouponsAutoCompleteCollection result;

                                    // A reply without "searches" still counts as success and
                                    // yields an empty collection.
                                    if (jobj.has("searches")) {
                                        JSONArray array = jobj.getJSONArray("searches");
                                        result = convertToCoupons(array);
                                    } else {
                                        result = new CouponsAutoCompleteCollection();
                                    }
                                    if (!isCancelled()) {
                                        LoadSearchStoresTask.this.onResult(result);
                                    }

                                } catch (JSONException e) {
                                    LoadSearchStoresTask.this.onError(e);
                                }
                            }

                            @Override
                            public void onError(BrireDorWebException error) {
                                LoadSearchStoresTask.this.onError(error);
                            }
                        });
            } catch (BrireDorWebException e) {
                onError(e);
            }
        }
    }

    /**
     * Builds one entry per array element, in order, copying only the "name" and "image_url" values
     * through JsonHelper. An element that is not an object makes getJSONObject throw, which ends
     * in onError.
     */
    private CouponsAutoCompleteCollection convertToCoupons(JSONArray array) throws JSONException {
        CouponsAutoCompleteCollection res = new CouponsAutoCompleteCollection();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            CouponAutoCompleteVO info = new CouponAutoCompleteVO();
            String name = JsonHelper.parseString(o, "name");
            String imageUrl = JsonHelper.parseString(o, "image_url");
            info.setStoreName(name);
            info.setImageUrl(imageUrl);
            res.add(info);
        }
        return res;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }
}
