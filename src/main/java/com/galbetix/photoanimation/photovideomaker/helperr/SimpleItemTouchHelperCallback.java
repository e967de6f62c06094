/*
 * Connects RecyclerView's ItemTouchHelper to an ItemTouchHelperAdapter. It decides which drag and
 * swipe directions are allowed, forwards each move and swipe to the adapter by adapter position,
 * and fades a row while it is swiped. When a gesture ends, clearView restores the row's opacity
 * and calls onDragClosed, which the adapter uses to refresh after a reorder. Rows that implement
 * ItemTouchHelperViewHolder are told when they are picked up and when they are released.
 */
package com.galbetix.photoanimation.photovideomaker.helperr;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) { mAdapter = adapter; }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // In a grid, rows drag in all four directions and swiping is off, even though
            // isItemViewSwipeEnabled returns true. In a list, dragging is vertical and a sideways
            // swipe removes the row.
            if(recyclerView.getLayoutManager() instanceof GridLayoutManager){
                // Set movement flags based on the layout manager
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN|ItemTouchHelper.RIGHT |ItemTouchHelper.LEFT;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);}
            else{
                // Set movement flags based on the layout manager
                final int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
                final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refusing a target of another view type keeps rows from trading places with a different
        // kind of row.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Reports success whatever the adapter's onItemMove returns.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            // Opacity falls linearly with swipe distance: on a 400-pixel-wide row, a dX of 100
            // gives 0.75 and a dX of -400 gives 0.
            float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            // The translation is set here because the superclass is not called during a swipe.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state means the gesture has ended, so only an active drag or swipe marks the
        // row as selected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // The alpha is reset so that a recycled row does not keep the faded value left by a swipe.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        // Runs after swipes as well as drags.
        mAdapter.onDragClosed();

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }



}
