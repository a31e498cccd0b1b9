/*
 * Stand-in for AIDE's adrt.ADRTLogCatReader, the debug log reader that the AIDE IDE builds into
 * the app. The IDE is not part of this project, so onContext does nothing here.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String idePackage) {
    }
}
