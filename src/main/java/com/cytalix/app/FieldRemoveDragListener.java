/*
 * Drag listener that does nothing until a drag ends. At the end it posts FieldRemoveRunnable to
 * close the fragment's overlay and returns true; every earlier stage returns false.
 */
package com.cytalix.app;

import android.view.DragEvent;
import android.view.View;

    class FieldRemoveDragListener implements View.OnDragListener {

        final FieldLongClickListener listener;

        FieldRemoveDragListener(FieldLongClickListener _listener) {
            listener = _listener;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {

            boolean ret = false;

            switch(event.getAction()) {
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
                        // Posted rather than called directly, so the overlay is removed after this
                        // drag event has been handled.
                        v.post(new FieldRemoveRunnable(this));
                        ret = true;
                    }
                default:
                    break;
            }
            return ret;
        }

    }
