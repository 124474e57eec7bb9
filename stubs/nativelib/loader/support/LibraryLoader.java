/*
 * Stand-in for the native-library loader (outside code, not served): loads a library from the
 * app's native library folder. Native libraries are not packaged in this build; the one library
 * the app loads this way (snappy) is served by a pure-Java codec, so a library that is not
 * packaged is logged and skipped.
 */
package nativelib.loader.support;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class LibraryLoader {
    public static void loadLibrary(Context context, String name) {
        File file = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(name));
        if (file.isFile()) {
            System.load(file.getAbsolutePath());
        } else {
            Log.w("LibraryLoader", "not packaged: " + file.getName());
        }
    }
}
