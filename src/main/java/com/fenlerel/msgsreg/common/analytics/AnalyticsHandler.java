package com.fenlerel.msgsreg.common.analytics;

import android.content.Context;

import com.fenlerel.msgsreg.common.utils.MsgsLogger;

/**
 * Analytics events; with no analytics service here they go to the log.
 */
public class AnalyticsHandler {
    private static final MsgsLogger logger = MsgsLogger.get(AnalyticsHandler.class);

    public AnalyticsHandler(Context context) {
    }

    public void sendEvent(String category, String action, Object value) {
        logger.debug("event " + category + " / " + action + " / " + value);
    }
}
