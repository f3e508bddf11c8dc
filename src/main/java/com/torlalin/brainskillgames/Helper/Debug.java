/*
 * Thin wrappers over Log and Toast: i, e and showDebugToast act only while DEBUG_MODE is true,
 * which it is, while testingLog always logs at info level under the BrainSkillsTesting tag.
 */
package com.torlalin.brainskillgames.Helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Debug {

    private static final boolean DEBUG_MODE = true;

    public static void i(String pTag, String pString) {
        if (DEBUG_MODE) {
            Log.i(pTag, pString);
        }
    }

    public static void e(String pTag, String pString) {
        if (DEBUG_MODE) {
            Log.e(pTag, pString);
        }
    }

    public static void testingLog(String pMessage){
        // Prefixing "" turns a null message into the text "null" instead of passing null to Log.
        Log.i(Constants.TESTING_LOG, ""+pMessage);
    }

    public static void showDebugToast(Context pContext, String pString) {
        if (DEBUG_MODE) {
            Toast.makeText(pContext, "" + pString, Toast.LENGTH_SHORT).show();
        }
    }
}
