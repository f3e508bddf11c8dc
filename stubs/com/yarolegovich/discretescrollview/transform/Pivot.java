// Stand-in for DiscreteScrollView's Pivot, written for this project with only the members the app
// calls: Pivot.X.CENTER and Pivot.Y.BOTTOM, the points an item is scaled about.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public final class Pivot {

    private Pivot() {
    }

    public enum X {
        CENTER;

        void applyTo(View view) {
            view.setPivotX(view.getWidth() * 0.5f);
        }
    }

    public enum Y {
        BOTTOM;

        void applyTo(View view) {
            view.setPivotY(view.getHeight());
        }
    }
}
