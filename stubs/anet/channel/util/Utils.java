// Stand-in for Alibaba's anet networking library (part of the push SDK): only the context it holds.
package anet.channel.util;

import android.content.Context;

public class Utils {
    /** The application context, set when push is initialised. */
    public static Context context;
}
