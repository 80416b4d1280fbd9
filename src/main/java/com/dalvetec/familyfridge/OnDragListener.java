/*
 * A callback interface with a single onDrag notification that takes no arguments.
 */
package com.dalvetec.familyfridge;

public interface OnDragListener {

    public void onDrag();
}
