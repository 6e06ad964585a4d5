/*
 * Holds the field fragment for the bench drag listeners; its long-click handler returns false, so
 * a long press is not consumed.
 */
package com.cytalix.app;

import android.view.View;

class BenchLongClickListener implements View.OnLongClickListener {

    final PickTeamGameFieldFragment fragment;

    BenchLongClickListener(PickTeamGameFieldFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

}
