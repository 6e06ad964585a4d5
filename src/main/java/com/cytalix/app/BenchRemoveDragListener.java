/*
 * Drag listener that ignores every stage except the end of a drag. At that point it posts
 * BenchRemoveRunnable to close the fragment's overlay.
 */
package com.cytalix.app;

import android.view.DragEvent;
import android.view.View;

class BenchRemoveDragListener implements View.OnDragListener {

    final BenchLongClickListener listener;

    BenchRemoveDragListener(BenchLongClickListener _listener) {
        listener = _listener;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        boolean ret = false;

        switch (event.getAction()) {
            // Every stage before the end returns false and does nothing.
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DROP:
                break;
            case DragEvent.ACTION_DRAG_ENDED: {
                // Posted rather than run inline, so the overlay is cleared after the current drag
                // event has been handled.
                v.post(new BenchRemoveRunnable(this));
                ret = true;
            }
            default:
                break;
        }
        return ret;
    }

}
