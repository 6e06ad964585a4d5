/*
 * Runnable that repeats FieldDragListener's field-to-bench swap once the target view's queue
 * reaches it. It does the same swap, overlay removal, refresh flag and redraw, with no exception
 * handling of its own.
 */
package com.cytalix.app;

import android.view.View;

import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

class FieldDragRetry implements Runnable {

    final View view;
    final FieldDragListener outer;

    FieldDragRetry(FieldDragListener _outer, View _view) {
        outer = _outer;
        view = _view;
    }

    @Override
    public void run() {
        PlayerFieldItemLayout toCv = (PlayerFieldItemLayout) view;
        // Players are read at run time, not at the failed drop.
        Player benchPlayer = toCv.getPlayer();
        Player fieldPlayer = outer.playerView.getPlayer();
        outer.listener.fragment.mClient.swapPlayersFeildBench(fieldPlayer, benchPlayer);
        outer.listener.fragment.removePopupScreen();
        ((PickTeamGameActivityFragment) outer.listener.fragment.getParentFragment())
                .setNeedUpdateList(true);

        view.invalidate();
    }
}
