// Stand-in for Parse's analytics (its backend can't be had): records nothing.
package com.parse;

import java.util.Map;

public class ParseAnalytics {
    public static void trackEvent(String name, Map<String, String> dimensions) {
    }
}
