// Stand-in for yarolegovich's DiscreteScrollView, written for this project with only the members
// MenuActivity calls. It is a horizontal RecyclerView whose items snap to the centre. The first
// and last items get side space so that they can be centred too. It keeps the centred adapter
// position as the current item and tells OnItemChangedListeners when it changes: at once from
// scrollToPosition and smoothScrollToPosition, and from the idle state after a drag or fling has
// snapped. An optional item transformer is applied to every item after each layout and scroll.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    private static final int DEFAULT_TRANSITION_TIME_MILLIS = 150;
    private static final int UNKNOWN_SPACE = -1;

    private final LinearLayoutManager layoutManager;
    private final CenterSnapHelper snapHelper = new CenterSnapHelper();
    private final EdgeSpacing edgeSpacing = new EdgeSpacing();
    private final List<OnItemChangedListener<?>> itemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int itemTransitionTimeMillis = DEFAULT_TRANSITION_TIME_MILLIS;
    private boolean slideOnFling = false;
    private int currentItem = NO_POSITION;
    private int pendingCenterPosition = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        addItemDecoration(edgeSpacing);
        snapHelper.attachToRecyclerView(this);
        // Added after the snap helper's own listener, so at idle the snap helper has already
        // started any centring scroll, and getScrollState() tells whether the view is at rest.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && getScrollState() == SCROLL_STATE_IDLE) {
                    updateCurrentItemFromCentre();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformer();
            }
        });
    }

    public interface OnItemChangedListener<T extends ViewHolder> {

        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    /** The centred adapter position, or 0 before any item has been centred. */
    public int getCurrentItem() {
        return currentItem == NO_POSITION ? 0 : currentItem;
    }

    /** The time a smooth scroll takes to move by one item. */
    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    /** When false, a fling moves by one item only. When true, it may pass several. */
    public void setSlideOnFling(boolean slide) {
        slideOnFling = slide;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    @Override
    public void scrollToPosition(int position) {
        if (!isValidPosition(position)) {
            return;
        }
        pendingCenterPosition = position;
        super.scrollToPosition(position);
        setCurrentItem(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        if (!isValidPosition(position)) {
            return;
        }
        if (getChildCount() == 0 || !isLaidOut()) {
            scrollToPosition(position);
            return;
        }
        CenterScroller scroller = new CenterScroller();
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
        setCurrentItem(position);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (slideOnFling) {
            return super.fling(velocityX, velocityY);
        }
        if (Math.abs(velocityX) < getMinFlingVelocity()) {
            return false;
        }
        int centre = centredPosition();
        if (centre == NO_POSITION) {
            return false;
        }
        // A drag that already moved the centre to another item counts as the one-item step.
        int target = centre;
        if (centre == getCurrentItem()) {
            target = centre + (velocityX > 0 ? 1 : -1);
        }
        target = Math.max(0, Math.min(target, getAdapter().getItemCount() - 1));
        if (target == centre && distanceFromCentre(layoutManager.findViewByPosition(centre)) == 0) {
            return false;
        }
        smoothScrollToPosition(target);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (edgeSpacing.lastSpace != UNKNOWN_SPACE && edgeSpacing.lastSpace != contentWidth()) {
            // The edge spaces were worked out for another width. They cannot be redone inside a
            // layout pass, so this asks for another one.
            edgeSpacing.lastSpace = UNKNOWN_SPACE;
            post(() -> {
                pendingCenterPosition = getCurrentItem();
                invalidateItemDecorations();
            });
        }
        centrePendingPosition();
        if (currentItem == NO_POSITION) {
            updateCurrentItemFromCentre();
        }
        applyItemTransformer();
    }

    private void centrePendingPosition() {
        if (pendingCenterPosition == NO_POSITION) {
            return;
        }
        View target = layoutManager.findViewByPosition(pendingCenterPosition);
        if (target == null) {
            return;
        }
        pendingCenterPosition = NO_POSITION;
        int dx = distanceFromCentre(target);
        if (dx != 0) {
            scrollBy(dx, 0);
        }
    }

    private void updateCurrentItemFromCentre() {
        int position = centredPosition();
        if (position != NO_POSITION) {
            setCurrentItem(position);
        }
    }

    private void setCurrentItem(int position) {
        if (position == currentItem) {
            return;
        }
        currentItem = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener<?> listener : new ArrayList<>(itemChangedListeners)) {
            notifyListener(listener, holder, position);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewHolder> void notifyListener(OnItemChangedListener<T> listener,
                                                              ViewHolder holder, int position) {
        listener.onCurrentItemChanged((T) holder, position);
    }

    private void applyItemTransformer() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() > 0) {
                float position = distanceFromCentre(child) / (float) child.getWidth();
                itemTransformer.transformItem(child, position);
            }
        }
    }

    private boolean isValidPosition(int position) {
        return getAdapter() != null && position >= 0 && position < getAdapter().getItemCount();
    }

    private int centredPosition() {
        View centre = snapHelper.findSnapView(layoutManager);
        return centre == null ? NO_POSITION : getChildAdapterPosition(centre);
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** How far the item's own centre lies right of the view's centre, in pixels. */
    private int distanceFromCentre(View item) {
        int itemCentre = (item.getLeft() + item.getRight()) / 2;
        int viewCentre = getPaddingLeft() + contentWidth() / 2;
        return itemCentre - viewCentre;
    }

    /** Snaps to the item whose own centre (not counting the edge spaces) is nearest the middle. */
    private final class CenterSnapHelper extends LinearSnapHelper {

        @Override
        public int[] calculateDistanceToFinalSnap(LayoutManager manager, View targetView) {
            return new int[] {distanceFromCentre(targetView), 0};
        }

        @Override
        public View findSnapView(LayoutManager manager) {
            View nearest = null;
            int nearestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < manager.getChildCount(); i++) {
                View child = manager.getChildAt(i);
                int distance = Math.abs(distanceFromCentre(child));
                if (distance < nearestDistance) {
                    nearest = child;
                    nearestDistance = distance;
                }
            }
            return nearest;
        }

        @Override
        protected SmoothScroller createScroller(LayoutManager manager) {
            return new CenterScroller();
        }
    }

    /** Scrolls a target item to the centre, taking itemTransitionTimeMillis per item passed. */
    private final class CenterScroller extends LinearSmoothScroller {

        CenterScroller() {
            super(getContext());
        }

        @Override
        public int calculateDxToMakeVisible(View view, int snapPreference) {
            return -distanceFromCentre(view);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            int itemWidth = getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
            if (itemWidth <= 0) {
                return super.calculateTimeForScrolling(dx);
            }
            double time = Math.abs(dx) * (double) itemTransitionTimeMillis / itemWidth;
            return Math.max(1, (int) Math.ceil(time));
        }
    }

    /** Adds space before the first item and after the last so that both can reach the centre. */
    private final class EdgeSpacing extends ItemDecoration {

        int lastSpace = UNKNOWN_SPACE;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
            int position = parent.getChildAdapterPosition(view);
            int last = state.getItemCount() - 1;
            if (position == NO_POSITION || (position != 0 && position != last)) {
                return;
            }
            LayoutManager manager = parent.getLayoutManager();
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            int space = manager.getWidth() - manager.getPaddingLeft() - manager.getPaddingRight();
            lastSpace = space;
            int half = (space - measureWidth(view, manager, params)) / 2;
            if (position == 0) {
                outRect.left = Math.max(0, half - params.leftMargin);
            }
            if (position == last) {
                outRect.right = Math.max(0, half - params.rightMargin);
            }
        }

        // The item is not measured yet when its offsets are asked for, so it is measured here the
        // way LinearLayoutManager will measure it.
        private int measureWidth(View view, LayoutManager manager, LayoutParams params) {
            int widthSpec = LayoutManager.getChildMeasureSpec(manager.getWidth(),
                    manager.getWidthMode(),
                    manager.getPaddingLeft() + manager.getPaddingRight()
                            + params.leftMargin + params.rightMargin,
                    params.width, true);
            int heightSpec = LayoutManager.getChildMeasureSpec(manager.getHeight(),
                    manager.getHeightMode(),
                    manager.getPaddingTop() + manager.getPaddingBottom()
                            + params.topMargin + params.bottomMargin,
                    params.height, false);
            view.measure(widthSpec, heightSpec);
            return view.getMeasuredWidth();
        }
    }
}
