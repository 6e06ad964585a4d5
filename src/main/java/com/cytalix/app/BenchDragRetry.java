/*
 * Repeats the bench-to-field swap that BenchDragListener could not finish, once the target view's
 * queue reaches it. It does the same swap, overlay removal, refresh flag and redraw, but has no
 * exception handling of its own.
 */
package com.cytalix.app;

import android.view.View;

import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

class BenchDragRetry implements Runnable {

    final View view;
    final BenchDragListener outer;

    BenchDragRetry(BenchDragListener _outer, View _view) {
        outer = _outer;
        view = _view;
    }

    @Override
    public void run() {
        PlayerFieldItemLayout toCv = (PlayerFieldItemLayout) view;
        Player fieldPlayer = toCv.getPlayer();
        // Both players are read when the runnable runs, not when the drop failed.
        Player benchPlayer = outer.playerView.getPlayer();
        outer.listener.fragment.mClient.swapPlayersFeildBench(fieldPlayer, benchPlayer);
        outer.listener.fragment.removePopupScreen();
        ((PickTeamGameActivityFragment) outer.listener.fragment.getParentFragment()).setNeedUpdateList(true);

        view.invalidate();
    }
}
