// Stand-in for Parse's ParseQuery: finds in ParseObject's in-memory store, in creation order.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ParseQuery {
    private final String className;
    private String key;
    private Object value;

    private ParseQuery(String className) {
        this.className = className;
    }

    public static ParseQuery getQuery(String className) {
        return new ParseQuery(className);
    }

    // Keeps the objects whose value for key is greater than value.
    public void whereGreaterThan(String key, Object value) {
        // Only one condition is kept and a later call replaces it, unlike Parse, which combines
        // constraints and returns the query for chaining.
        this.key = key;
        this.value = value;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void findInBackground(FindCallback cb) {
        List<ParseObject> found = new ArrayList<ParseObject>();
        synchronized (ParseObject.store) {
            for (ParseObject o : ParseObject.store) {
                Object v = "createdAt".equals(key) ? o.createdAt : o.data.get(key);
                if (o.className.equals(className) && (key == null
                        || v instanceof Comparable && ((Comparable) v).compareTo(value) > 0)) {
                    found.add(o);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Found(cb, found));
    }

    private static class Found implements Runnable {
        private final FindCallback cb;
        private final List<ParseObject> found;

        Found(FindCallback cb, List<ParseObject> found) {
            this.cb = cb;
            this.found = found;
        }

        public void run() {
            cb.done(found, null);
        }
    }
}
