/*
 * Handles a drag that ends on a bench player view. The dragged field player, held in playerView,
 * is swapped with the dropped-on view's player through the fragment's shared client. The overlay
 * is then closed and the parent fragment is flagged to refresh its list. A
 * ConcurrentModificationException from the swap hands the same steps to FieldDragRetry, posted on
 * the view's queue.
 */
package com.cytalix.app;

import android.view.DragEvent;
import android.view.View;

import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.util.ConcurrentModificationException;

    class FieldDragListener implements View.OnDragListener {
        
        final FieldLongClickListener listener;
        
        /**
         * View of the dragged field player.
         */
        final PlayerFieldItemLayout playerView;
        
        FieldDragListener(FieldLongClickListener _listener, PlayerFieldItemLayout _playerView) {
            listener = _listener;
            playerView = _playerView;
        }
        
        @Override
        public boolean onDrag(View v, DragEvent event) {
            
            boolean ret = false;
            
            // True at every stage keeps this view receiving the drag through the drop.
            switch(event.getAction()) {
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
                        // Roles are reversed from BenchDragListener: here the target holds the
                        // bench player and playerView the field player. The client call still
                        // takes the field player first, then the bench player.
                        PlayerFieldItemLayout toCv = (PlayerFieldItemLayout) v;
                        Player benchPlayer = toCv.getPlayer();
                        Player fieldPlayer = playerView.getPlayer();
                        listener.fragment.mClient.swapPlayersFeildBench(fieldPlayer, benchPlayer);
                        listener.fragment.removePopupScreen();
                        ((PickTeamGameActivityFragment) listener.fragment.getParentFragment())
                        .setNeedUpdateList(true);
                        
                        v.invalidate();
                    } catch (ConcurrentModificationException e) {
                        // retry the swap once the current pass is over
                        v.post(new FieldDragRetry(this, v));
                    }
                    
                    ret = true;
                    break;
                    // Falls into default, which only breaks; ret is already true.
                    case DragEvent.ACTION_DRAG_ENDED:

                    ret = true;
                default:
                    break;
            }
            return ret;
        }
        
    }
