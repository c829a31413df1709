// Stand-in for Parse's FindCallback.
package com.parse;

import java.util.List;

public abstract class FindCallback {
    /**
     * Parse's done takes a typed list and a ParseException; here it takes a plain Exception.
     */
    public abstract void done(List<ParseObject> objects, Exception e);
}
