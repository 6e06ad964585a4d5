/*
 * Closes the field fragment's overlay when run; FieldRemoveDragListener posts it when a drag ends.
 */
package com.cytalix.app;

class FieldRemoveRunnable implements Runnable {

    final FieldRemoveDragListener outer;

    FieldRemoveRunnable(FieldRemoveDragListener _outer) {
        outer = _outer;
    }

    @Override
    public void run() {
        outer.listener.fragment.removePopupScreen();
    }

}
