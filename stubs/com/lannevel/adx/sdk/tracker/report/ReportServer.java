// Stand-in for the maker's report server, not the maker's code: it keeps every event it receives.
package com.lannevel.adx.sdk.tracker.report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The events received, in arrival order.
 */
public class ReportServer {
    public static final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

    public static void receive(Map<String, String> event) {
        events.add(new HashMap<>(event));
    }
}
