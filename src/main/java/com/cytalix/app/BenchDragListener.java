/*
 * Handles a drag that ends on a field player view. The dragged bench player, held in playerView,
 * is swapped with the player of the view it lands on through the fragment's shared client. The
 * overlay is then closed and the parent fragment is flagged to refresh its list. If the swap
 * throws ConcurrentModificationException, BenchDragRetry repeats the same steps later from the
 * view's message queue.
 */
package com.cytalix.app;

import android.view.DragEvent;
import android.view.View;

import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.util.ConcurrentModificationException;

class BenchDragListener implements View.OnDragListener {

    /**
     * Gives access to the field fragment and its client; nothing else of it is used here.
     */
    final BenchLongClickListener listener;

    final PlayerFieldItemLayout playerView;

    BenchDragListener(BenchLongClickListener _listener, PlayerFieldItemLayout _playerView) {
        listener = _listener;
        playerView = _playerView;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        boolean ret = false;

        // Every stage returns true, so this view keeps receiving the drag up to the drop.
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                ret = true;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                ret = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                ret = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                ret = true;
                break;
            case DragEvent.ACTION_DROP:

                try {
                    // The drop target must be a PlayerFieldItemLayout; its player is the field
                    // side of the swap.
                    PlayerFieldItemLayout toCv = (PlayerFieldItemLayout) v;
                    Player fieldPlayer = toCv.getPlayer();
                    Player benchPlayer = playerView.getPlayer();
                    // The swap comes first, so removePopupScreen already sees the new positions
                    // when it moves views between rows.
                    listener.fragment.mClient.swapPlayersFeildBench(fieldPlayer, benchPlayer);
                    listener.fragment.removePopupScreen();
                    ((PickTeamGameActivityFragment) listener.fragment.getParentFragment()).setNeedUpdateList(true);

                    v.invalidate();
                } catch (ConcurrentModificationException e) {
                    // retry the swap once the current pass is over
                    v.post(new BenchDragRetry(this, v));
                }

                ret = true;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                ret = true;
            default:
                break;
        }
        return ret;
    }

}
