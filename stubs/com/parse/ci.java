// Stand-in for Parse's ParseObject (its hosted backend can't be had): saves into an in-memory
// store shared with the query dj; createdAt is the save time.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ci {
    static final ArrayList<ci> store = new ArrayList<ci>();

    final String className;
    final HashMap<String, Object> data = new HashMap<String, Object>();
    Date createdAt;

    public ci(String className) {
        this.className = className;
    }

    public void a(String key, Object value) {
        data.put(key, value);
    }

    public void z() {
        synchronized (store) {
            if (createdAt == null) {
                createdAt = new Date();
                store.add(this);
            }
        }
    }

    public void b(SaveCallback cb) {
        z();
        new Handler(Looper.getMainLooper()).post(new Saved(cb));
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String ? (String) v : null;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    private static class Saved implements Runnable {
        private final SaveCallback cb;

        Saved(SaveCallback cb) {
            this.cb = cb;
        }

        public void run() {
            cb.done(null);
        }
    }
}
