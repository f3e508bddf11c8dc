/*
 * Swipe-only ItemTouchHelper callback: it refuses every drag and forwards each swipe, with its
 * direction and adapter position, to the listener given at construction.
 */
package com.torlalin.brainskillgames.Fragments.Level_17;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback of level 17's colour bars: hands each swiped bar, its direction and its adapter
 * position to the round.
 */
public class RecyclerItem extends ItemTouchHelper.SimpleCallback {

    private final RecyclerItemTouchHelperListener listener;

    public RecyclerItem(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning false rejects each move, so only swipes take effect.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read at swipe time and can be RecyclerView.NO_POSITION (-1) if the item
        // is already being removed.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
