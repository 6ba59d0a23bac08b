// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch, not served): the answer
// to a keyword suggestion query: how many places matched and the first of them.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResultObject extends BaseObject {
    public int count;
    public List<SuggestionData> data = new ArrayList<>();

    public static final class SuggestionData {
        public String id;
        public String title;
        public String address;
        public String province;
        public String city;
        public String category;
        /** GCJ-02. */
        public LatLng latLng;
    }
}
