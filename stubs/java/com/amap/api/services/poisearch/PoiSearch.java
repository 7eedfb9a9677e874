// Stand-in for the AMap search SDK: searches the POIs of a data file (system property stub.poi,
// default stubs/data/poi.json relative to the working directory: a JSON array of
// {title, snippet, lat, lon, city, citycode, type}) on a worker thread and hands the result to the
// listener on the main thread. A query matches by keyword (in title or snippet), type and city
// (name or city code); with a bound set, the city is not used and the POIs within the radius are
// returned nearest first.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {
    /** Result codes of the SDK: success, and an unknown error. */
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_UNKNOWN_ERROR = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String type;
        final String city;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        /** radius in metres */
        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = CODE_SUCCESS;
                try {
                    result = new PoiResult(search(q, b));
                } catch (Exception e) {
                    code = CODE_UNKNOWN_ERROR;
                }
                final PoiResult r = result;
                final int c = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(r, c);
                        }
                    }
                });
            }
        }).start();
    }

    private static ArrayList<PoiItem> search(Query q, final SearchBound b) throws Exception {
        File file = new File(System.getProperty("stub.poi", "stubs/data/poi.json"));
        JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        ArrayList<PoiItem> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            String title = o.getString("title");
            String snippet = o.getString("snippet");
            LatLonPoint point = new LatLonPoint(o.getDouble("lat"), o.getDouble("lon"));
            if (!TextUtils.isEmpty(q.keyword) && !title.contains(q.keyword) && !snippet.contains(q.keyword)) {
                continue;
            }
            if (!TextUtils.isEmpty(q.type) && !matchesType(o.getString("type"), q.type)) {
                continue;
            }
            if (b != null) {
                if (distance(b.center, point) > b.radius) {
                    continue;
                }
            } else if (!TextUtils.isEmpty(q.city) && !q.city.equals(o.getString("city")) && !q.city.equals(o.getString("citycode"))) {
                continue;
            }
            found.add(new PoiItem(point, title, snippet));
        }
        if (b != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem x, PoiItem y) {
                    return Double.compare(distance(b.center, x.getLatLonPoint()), distance(b.center, y.getLatLonPoint()));
                }
            });
        }
        return found;
    }

    /** Types are given like "餐饮服务|购物服务"; any one of them matches. */
    private static boolean matchesType(String poiType, String types) {
        for (String t : types.split("\\|")) {
            if (!t.isEmpty() && poiType.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
