/*
 * Closes the field fragment's overlay when run; BenchRemoveDragListener posts it at the end of a
 * drag.
 */
package com.cytalix.app;

class BenchRemoveRunnable implements Runnable {

    final BenchRemoveDragListener outer;

    BenchRemoveRunnable(BenchRemoveDragListener _outer) {
        outer = _outer;
    }

    @Override
    public void run() {
        outer.listener.fragment.removePopupScreen();
    }

}
