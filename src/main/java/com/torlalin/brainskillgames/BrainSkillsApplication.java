/*
 * Application subclass whose attachBaseContext only defers to the superclass and adds no setup.
 */
package com.torlalin.brainskillgames;

import android.app.Application;
import android.content.Context;

public class BrainSkillsApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
