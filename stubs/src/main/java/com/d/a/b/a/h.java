package com.d.a.b.a;

/**
 * Stand-in for Universal Image Loader's QueueProcessingType under the minified name the code uses
 * (j hands it on by name).
 */
public enum h {
    LIFO
}
