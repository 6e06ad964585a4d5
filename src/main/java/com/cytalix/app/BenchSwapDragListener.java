/*
 * Handles a drag from one bench player onto another bench player's view. The two are exchanged
 * through the client's bench-to-bench swap, then the overlay is closed and the parent fragment is
 * flagged to refresh its list. If the swap throws ConcurrentModificationException,
 * BenchSwapDragRetry repeats these steps later from the target view's message queue.
 */
package com.cytalix.app;

import android.view.DragEvent;
import android.view.View;

import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.util.ConcurrentModificationException;

class BenchSwapDragListener implements View.OnDragListener {

    /**
     * Only used to reach the field fragment and its client.
     */
    final BenchLongClickListener listener;

    /**
     * View of the dragged bench player; its player is the second swap argument.
     */
    final PlayerFieldItemLayout playerView;

    BenchSwapDragListener(BenchLongClickListener _listener, PlayerFieldItemLayout _playerView) {
        listener = _listener;
        playerView = _playerView;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        boolean ret = false;

        // True at every stage keeps this view receiving the drag up to the drop.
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
                    // The target must be a PlayerFieldItemLayout, or the cast throws.
                    PlayerFieldItemLayout toCv = (PlayerFieldItemLayout) v;
                    Player fieldPlayer = toCv.getPlayer();
                    Player benchPlayer = playerView.getPlayer();
                    // Both arguments are bench players despite the local name fieldPlayer; the
                    // target's player comes first.
                    listener.fragment.mClient.swapPlayersBenchBench(fieldPlayer, benchPlayer);
                    listener.fragment.removePopupScreen();
                    ((PickTeamGameActivityFragment) listener.fragment.getParentFragment()).setNeedUpdateList(true);

                    v.invalidate();
                } catch (ConcurrentModificationException e) {
                    // retry the swap once the current pass is over
                    v.post(new BenchSwapDragRetry(this, v));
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
