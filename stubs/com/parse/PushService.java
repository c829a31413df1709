// Stand-in for Parse's PushService (push can't be had): subscribes to nothing.
package com.parse;

import android.content.Context;

public class PushService {
    /**
     * Empty body here, whereas Parse subscribes the device to the channel.
     */
    public static void subscribe(Context context, String channel, Class<?> cls) {
    }
}
