/*
 * Carries one push message (title, content, custom text and a list of filter id/value pairs) and
 * converts it to and from JSON. Pack writes the keys title, content and custom, and adds a
 * "filter" array of {id, val} objects only when filters exist. UnPack reads the same keys through
 * JsonUtil. PushReceiver unpacks incoming message text, checks the filters, and packs the message
 * again into the notification's launch intent.
 */
package com.galrodex.xgame;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMsgData {
    //推送信息体
    public String mTitle = "";
    public String mContent = "";

    public ArrayList<PushFilter> mListFilter = new ArrayList<PushFilter>();
    public String mCustom = "";

    /**
     * Returns "" if building the JSON throws, instead of a partial string.
     */
    public String Pack() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("title", mTitle);
            jsonObj.put("content", mContent);
            jsonObj.put("custom", mCustom);

            // An empty list omits the "filter" key, so UnPack on the result adds no filters.
            if (mListFilter.size() > 0) {
                JSONArray jsonArrayFilter = new JSONArray();
                for (int i = 0; i < mListFilter.size(); i++) {
                    JSONObject jsonObjFilter = new JSONObject();
                    PushFilter filter = mListFilter.get(i);

                    jsonObjFilter.put("id", filter.mFilterId);
                    jsonObjFilter.put("val", filter.mFilterValue);
                    jsonArrayFilter.put(jsonObjFilter);
                }

                jsonObj.put("filter", jsonArrayFilter);
            }

            return jsonObj.toString();
        } catch (Exception e) {
            Log.e("Unity", "pack push msg data failed: " + e.toString());
        }

        return "";
    }

    /**
     * Title and content are cleared before parsing, and parsed filters are appended to
     * mListFilter. Returns false when the text isn't a JSON object or an array element isn't an
     * object.
     */
    public boolean UnPack(String strJsonData) {
        mTitle = "";
        mContent = "";
        try {
            JSONObject jsonObj = new JSONObject(strJsonData);

            mTitle = JsonUtil.GetString(jsonObj, "title");
            mContent = JsonUtil.GetString(jsonObj, "content");

            JSONArray jsonArrayFilter = JsonUtil.GetArray(jsonObj, "filter");
            // A null array means no filter entries are added.
            if (jsonArrayFilter != null) {
                for (int i = 0; i < jsonArrayFilter.length(); i++) {
                    JSONObject jsonObjFilter = jsonArrayFilter.getJSONObject(i);
                    PushFilter filter = new PushFilter();

                    filter.mFilterId = JsonUtil.GetString(jsonObjFilter, "id");
                    filter.mFilterValue = JsonUtil.GetString(jsonObjFilter, "val");

                    mListFilter.add(filter);
                }
            }

            mCustom = JsonUtil.GetString(jsonObj, "custom");
        } catch (Exception e) {
            Log.e("Unity", "unpack push message data failed: " + e.toString() + ", jsonText: " + strJsonData);
            return false;
        }

        return true;
    }

    //推送过滤条件
    public class PushFilter {
        /**
         * Key looked up in the saved filter values; mFilterValue must equal the saved value for a
         * notification to show.
         */
        public String mFilterId;
        public String mFilterValue;
    }
}
