package com.quadavio.platform.sharesdk.util;

import android.support.annotation.Nullable;

/**
 * The event-log channels of the share SDK and of the game, from HGShareSDKConfig.json. A channel
 * whose app id or region tag is null is not created.
 */
public class EventLogConfig {
    private final String eventLogAppId;
    private final String eventLogRegionTag;
    private final String eventLogGameAppId;
    private final String eventLogGameRegionTag;

    public EventLogConfig(@Nullable String eventLogAppId, @Nullable String eventLogRegionTag,
                          @Nullable String eventLogGameAppId, @Nullable String eventLogGameRegionTag) {
        this.eventLogAppId = eventLogAppId;
        this.eventLogRegionTag = eventLogRegionTag;
        this.eventLogGameAppId = eventLogGameAppId;
        this.eventLogGameRegionTag = eventLogGameRegionTag;
    }

    @Nullable
    public String getEventLogAppId() {
        return eventLogAppId;
    }

    @Nullable
    public String getEventLogRegionTag() {
        return eventLogRegionTag;
    }

    @Nullable
    public String getEventLogGameAppId() {
        return eventLogGameAppId;
    }

    @Nullable
    public String getEventLogGameRegionTag() {
        return eventLogGameRegionTag;
    }
}
