package com.quadavio.platform.hgsdk.statistic;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages the user went through, for the events' page and from_page.
 */
public class EventPageTracker {

    private static final List<String> sPages = new ArrayList<>();

    public static synchronized void pushPage(String page) {
        sPages.add(page);
    }

    public static synchronized String getCurrentPage() {
        return sPages.isEmpty() ? "" : sPages.get(sPages.size() - 1);
    }

    /**
     * The page before the current one, or "" when there is none.
     */
    public static synchronized String getLastPage() {
        return sPages.size() < 2 ? "" : sPages.get(sPages.size() - 2);
    }
}
