/*
 * Checks the level list from Data.getData against the star count stored in default shared
 * preferences. Levels 1 to 3 are open at zero stars, and each later level opens once the count
 * reaches its own threshold.
 */
package com.torlalin.brainskillgames;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataUnlockTest extends AppTest {

    private List<Levels> levelsWithStars(int stars) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the getData call on the next line already sees the new
        // count.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("totalNoOfStars", stars).commit();
        return new Data().getData(context);
    }

    @Test
    public void firstThreeLevelsOpenFromTheStart() {
        List<Levels> levels = levelsWithStars(0);
        assertEquals(20, levels.size());
        for (int i = 0; i < 20; i++) {
            assertEquals("level " + (i + 1), i < 3, levels.get(i).isUnlocked());
        }
    }

    @Test
    public void eachLaterLevelOpensAtItsThreshold() {
        for (int i = 3; i < 20; i++) {
            // Level 4 (index 3) needs 10 stars, level 20 (index 19) needs 10 + 5 * 16 = 90.
            int threshold = 10 + 5 * (i - 3);
            assertEquals(threshold, levelsWithStars(0).get(i).getReqStars());
            // Testing one below and exactly at the threshold shows the comparison is "at least",
            // not "more than".
            assertEquals("level " + (i + 1) + " below " + threshold, false, levelsWithStars(threshold - 1).get(i).isUnlocked());
            assertEquals("level " + (i + 1) + " at " + threshold, true, levelsWithStars(threshold).get(i).isUnlocked());
        }
    }
}
