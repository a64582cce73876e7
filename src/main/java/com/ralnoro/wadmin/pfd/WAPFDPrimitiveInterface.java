package com.ralnoro.wadmin.pfd;

/**
 * A primitive (node or link) of the process flow diagram built over native metadata objects.
 */
public interface WAPFDPrimitiveInterface {
}
