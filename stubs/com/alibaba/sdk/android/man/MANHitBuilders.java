// Stand-in for Alibaba's MAN analytics SDK: hits are plain maps of their fields.
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANHitBuilders {
    public static class MANHitBuilder {
        protected final Map<String, String> fields = new HashMap<>();

        public void setProperties(Map<String, String> properties) {
            fields.putAll(properties);
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    /** A custom event. */
    public static class MANCustomHitBuilder extends MANHitBuilder {
        public MANCustomHitBuilder(String eventLabel) {
            fields.put("event", eventLabel);
        }

        public void setEventPage(String pageName) {
            fields.put("page", pageName);
        }

        public void setDurationOnEvent(long duration) {
            fields.put("duration", String.valueOf(duration));
        }
    }
}
