/*
 * Lets a parent fragment or an activity close the on-screen keyboard when asked.
 */
package com.rentevio.whiteboard;

public interface CloseListener {

    boolean onCloseRequested();
}
