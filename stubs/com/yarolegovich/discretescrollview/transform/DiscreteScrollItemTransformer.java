// Stand-in for DiscreteScrollView's item transformer interface, written for this project with only
// the members the app uses. DiscreteScrollView calls it for every laid-out item after each layout
// and scroll. position is the item's distance from the centre in item widths: 0 when centred,
// negative to the left, positive to the right.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    void transformItem(View item, float position);
}
