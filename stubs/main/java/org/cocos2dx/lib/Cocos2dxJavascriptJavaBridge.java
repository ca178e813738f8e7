// Stand-in for cocos2d-x's JavaScript bridge: the engine is a host program that can't run here.
// It keeps and logs each script it is handed, so what reached the game can be read.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    /** Every script handed to the engine, oldest first. */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String value) {
        scripts.add(value);
        Log.d("Cocos2dxJavascriptJavaBridge", "evalString: " + value);
        // Runs no script and returns 1, whereas cocos2d-x evaluates the script.
        return 1;
    }
}
