// Stand-in for Parse's SaveCallback.
package com.parse;

public abstract class SaveCallback {
    /**
     * Takes Exception here, where Parse's done takes ParseException.
     */
    public abstract void done(Exception e);
}
