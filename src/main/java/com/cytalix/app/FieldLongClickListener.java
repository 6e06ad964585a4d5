/*
 * Holds the field fragment for the field-player drag listeners. Its long-click handler returns
 * false, so a long press on a field player is not consumed.
 */
package com.cytalix.app;

import android.view.View;

class FieldLongClickListener implements View.OnLongClickListener {
    
        final PickTeamGameFieldFragment fragment;
        
        FieldLongClickListener(PickTeamGameFieldFragment _fragment) {
            fragment = _fragment;
        }
        
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
        
    }
