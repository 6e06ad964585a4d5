/*
 * Repeats the bench-to-bench swap that BenchSwapDragListener could not finish, once the target
 * view's queue reaches it. It runs the same swap, overlay removal, refresh flag and redraw, with
 * no exception handling of its own.
 */
package com.cytalix.app;

import android.view.View;

import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

class BenchSwapDragRetry implements Runnable {

    final View view;
    final BenchSwapDragListener outer;

    BenchSwapDragRetry(BenchSwapDragListener _outer, View _view) {
        outer = _outer;
        view = _view;
    }

    @Override
    public void run() {
        PlayerFieldItemLayout toCv = (PlayerFieldItemLayout) view;
        Player fieldPlayer = toCv.getPlayer();
        // Players are read when the runnable runs, so the swap uses whatever the views hold at
        // that time.
        Player benchPlayer = outer.playerView.getPlayer();
        outer.listener.fragment.mClient.swapPlayersBenchBench(fieldPlayer, benchPlayer);
        outer.listener.fragment.removePopupScreen();
        ((PickTeamGameActivityFragment) outer.listener.fragment.getParentFragment()).setNeedUpdateList(true);

        view.invalidate();
    }
}
