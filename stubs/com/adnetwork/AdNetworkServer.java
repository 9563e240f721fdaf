// Stand-in for the ad networks' servers, not any network's code: it answers ad requests from ads a
// caller put in for each unit id, with the price set for the unit.
package com.adnetwork;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ad pools per unit id. A request is answered on the main looper after the unit's latency with up
 * to count ads taken from the pool and the unit's price (null when none is set), or with an error
 * when the pool is empty.
 */
public class AdNetworkServer {
    public interface Callback {
        void onAds(List<Object> ads, String price);

        void onError(int code, String message);
    }

    /** One request received. */
    public static class Request {
        public final String sdk;
        public final String appId;
        public final String unitId;
        public final int count;

        Request(String sdk, String appId, String unitId, int count) {
            this.sdk = sdk;
            this.appId = appId;
            this.unitId = unitId;
            this.count = count;
        }
    }

    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, List<Object>> pools = new HashMap<>();
    private static final Map<String, Long> latencies = new HashMap<>();
    private static final Map<String, String> prices = new HashMap<>();

    public static synchronized void fill(String unitId, Object... ads) {
        List<Object> pool = pools.get(unitId);
        if (pool == null) {
            pool = new ArrayList<>();
            pools.put(unitId, pool);
        }
        pool.addAll(Arrays.asList(ads));
    }

    public static synchronized void setLatency(String unitId, long millis) {
        latencies.put(unitId, millis);
    }

    public static synchronized void setPrice(String unitId, String price) {
        prices.put(unitId, price);
    }

    public static synchronized void reset() {
        pools.clear();
        latencies.clear();
        prices.clear();
        requests.clear();
    }

    public static void request(String sdk, String appId, final String unitId, final int count, final Callback callback) {
        Long latency;
        final String price;
        synchronized (AdNetworkServer.class) {
            latency = latencies.get(unitId);
            price = prices.get(unitId);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Object> ads = take(unitId, count);
                if (ads.isEmpty()) {
                    callback.onError(40004, "no ad for unit " + unitId);
                } else {
                    callback.onAds(ads, price);
                }
            }
        }, latency == null ? 0 : latency);
        // Logged once the answer is on its way, so a caller that sees the request can run it.
        requests.add(new Request(sdk, appId, unitId, count));
    }

    private static synchronized List<Object> take(String unitId, int count) {
        List<Object> ads = new ArrayList<>();
        List<Object> pool = pools.get(unitId);
        while (pool != null && !pool.isEmpty() && ads.size() < count) {
            ads.add(pool.remove(0));
        }
        return ads;
    }
}
