/*
 * Parses a JSON array of search statistics into SearchStatVO objects, reading title, value, prefix
 * and rate from each element through JsonHelper.
 */
package com.briredor.model.search;

import com.crashlytics.android.Crashlytics;
import com.briredor.utils.JsonHelper;
import com.briredor.utils.Log;
import com.briredor.utils.NotUsed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NotUsed
public final class JsonHandler  {
	private static final String TAG = JsonHandler.class.getSimpleName();

    /**
     * Null or empty input gives an empty list.
     */
    public List<SearchStatVO> parse(String theValue) {
    	
		List<SearchStatVO> result = new ArrayList<SearchStatVO>();

        if (theValue == null || theValue.isEmpty()) {
            return result;
        }

        try {
            JSONArray rootArr = new JSONArray(theValue);
            
            int arraySize = rootArr.length();
            
            for (int index = 0; index < arraySize; index++) {
                JSONObject jsonOBJ = rootArr.getJSONObject(index);

                String title = JsonHelper.parseString(jsonOBJ, SearchStatVO.TITLE);
                int value = JsonHelper.parseInt(jsonOBJ, SearchStatVO.VALUE);
                String prefix = JsonHelper.parseString(jsonOBJ, SearchStatVO.PREFIX);
                double rate = JsonHelper.parseDouble(jsonOBJ, SearchStatVO.RATE);
                
                SearchStatVO obj = new SearchStatVO();
                obj.setTitle(title);
                obj.setPrefix(prefix);
                obj.setValue(value);
                obj.setPrefix(prefix);
                obj.setRate(rate);
                
                result.add(obj);
            }
        } catch (JSONException e) {
			Crashlytics.logException(e);
            Log.e(TAG, e.toString());
        }
        return result;
    }
    
}
