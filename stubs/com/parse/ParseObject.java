// Stand-in for Parse's ParseObject (its hosted backend can't be had): saves into an in-memory
// store shared with ParseQuery; createdAt is the save time.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ParseObject {
    static final ArrayList<ParseObject> store = new ArrayList<ParseObject>();

    final String className;
    final HashMap<String, Object> data = new HashMap<String, Object>();
    Date createdAt;

    public ParseObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public void saveInBackground() {
        synchronized (store) {
            // Only the first save stores the object and stamps createdAt, which Parse sets
            // server-side.
            if (createdAt == null) {
                createdAt = new Date();
                store.add(this);
            }
        }
    }

    public void saveInBackground(SaveCallback cb) {
        saveInBackground();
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
            // Always succeeds, whereas real saves can fail with a ParseException.
            cb.done(null);
        }
    }
}
