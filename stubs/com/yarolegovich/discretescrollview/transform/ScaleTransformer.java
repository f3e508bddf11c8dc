// Stand-in for DiscreteScrollView's ScaleTransformer, written for this project with only the
// members the app calls. The centred item keeps full size. Items shrink linearly with distance
// from the centre, down to minScale one item width away and beyond.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public final class ScaleTransformer implements DiscreteScrollItemTransformer {

    private final float minScale;
    private final Pivot.X pivotX;
    private final Pivot.Y pivotY;

    private ScaleTransformer(Builder builder) {
        minScale = builder.minScale;
        pivotX = builder.pivotX;
        pivotY = builder.pivotY;
    }

    @Override
    public void transformItem(View item, float position) {
        if (pivotX != null) {
            pivotX.applyTo(item);
        }
        if (pivotY != null) {
            pivotY.applyTo(item);
        }
        float closeness = 1f - Math.min(Math.abs(position), 1f);
        float scale = minScale + (1f - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static final class Builder {

        private float minScale = 0.8f;
        private Pivot.X pivotX;
        private Pivot.Y pivotY;

        public Builder() {
        }

        public Builder setMinScale(float scale) {
            minScale = scale;
            return this;
        }

        public Builder setPivotX(Pivot.X pivot) {
            pivotX = pivot;
            return this;
        }

        public Builder setPivotY(Pivot.Y pivot) {
            pivotY = pivot;
            return this;
        }

        public ScaleTransformer build() {
            return new ScaleTransformer(this);
        }
    }
}
