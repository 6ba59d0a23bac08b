// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch, not served): answers keyword
// suggestions from the place list shipped as data (places/places.json on the class path: real
// cities and railway stations, GCJ-02) instead of Tencent's web service. A place matches when its
// name or address contains the keyword (names first, then places in the query's region); at most
// 10 are returned. The search runs off the main thread and the listener is called on it, as the
// SDK does.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TencentSearch {
    private static final String PLACES = "places/places.json";
    private static final int PAGE_SIZE = 10;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TencentSearch");
        t.setDaemon(true);
        return t;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored and no key is read; the SDK's client needs a key to call Tencent's
     * web service, which this one never contacts.
     */
    public TencentSearch(Context context) {
    }

    public void suggestion(SuggestionParam param, HttpResponseListener<BaseObject> listener) {
        EXECUTOR.execute(() -> {
            String keyword = param.getKeyword() == null ? "" : param.getKeyword().trim();
            if (keyword.isEmpty()) {
                mainHandler.post(() -> listener.onFailure(310, "请求参数信息有误: keyword", null));
                return;
            }
            try {
                SuggestionResultObject result = search(keyword, param.getRegion());
                mainHandler.post(() -> listener.onSuccess(200, result));
            } catch (Exception e) {
                mainHandler.post(() -> listener.onFailure(-1, e.getMessage(), e));
            }
        });
    }

    private SuggestionResultObject search(String keyword, String region) throws Exception {
        JSONArray places = new JSONObject(readPlaces()).getJSONArray("places");
        String key = keyword.toLowerCase(Locale.ROOT);
        boolean regional = region != null && !region.isEmpty() && !region.equals("全国");
        List<SuggestionResultObject.SuggestionData> matches = new ArrayList<>();
        List<Integer> ranks = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            boolean inName = p.getString("name").toLowerCase(Locale.ROOT).contains(key);
            boolean inAddress = p.getString("address").toLowerCase(Locale.ROOT).contains(key);
            if (!inName && !inAddress) continue;
            boolean inRegion = regional && (p.getString("city").contains(region) || region.contains(p.getString("city").replace("市", "")));
            SuggestionResultObject.SuggestionData d = new SuggestionResultObject.SuggestionData();
            d.id = String.valueOf(i + 1);
            d.title = p.getString("name");
            d.address = p.getString("address");
            d.province = p.getString("province");
            d.city = p.getString("city");
            d.category = p.getString("category");
            d.latLng = new LatLng(p.getDouble("lat"), p.getDouble("lng"));
            matches.add(d);
            ranks.add((inName ? 0 : 2) + (regional && !inRegion ? 1 : 0));
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < matches.size(); i++) order.add(i);
        order.sort(Comparator.comparingInt(ranks::get));
        SuggestionResultObject result = new SuggestionResultObject();
        result.status = 0;
        result.message = "query ok";
        result.count = matches.size();
        for (int i = 0; i < Math.min(PAGE_SIZE, order.size()); i++) result.data.add(matches.get(order.get(i)));
        return result;
    }

    private static String readPlaces() throws IOException {
        InputStream in = TencentSearch.class.getClassLoader().getResourceAsStream(PLACES);
        if (in == null) throw new IOException(PLACES + " is not on the class path");
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
