/*
 * One chunk of live stream data waiting for the decoder, with its timestamp and done flag.
 */
package com.rentevio.ik.media;

class PendingData {
    byte[] data;
    int offset;
    int length;
    long timeUs;
    boolean done;
}
