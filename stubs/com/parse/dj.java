// Stand-in for Parse's ParseQuery: finds in ci's in-memory store, in creation order.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class dj {
    private final String className;
    private String key;
    private Object value;

    private dj(String className) {
        this.className = className;
    }

    public static dj a(String className) {
        return new dj(className);
    }

    // Keeps the objects whose value for key is greater than value.
    public void b(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void a(FindCallback cb) {
        List<ci> found = new ArrayList<ci>();
        synchronized (ci.store) {
            for (ci o : ci.store) {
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
        private final List<ci> found;

        Found(FindCallback cb, List<ci> found) {
            this.cb = cb;
            this.found = found;
        }

        public void run() {
            cb.done(found, null);
        }
    }
}
