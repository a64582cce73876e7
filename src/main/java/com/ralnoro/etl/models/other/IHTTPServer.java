package com.ralnoro.etl.models.other;

/**
 * Represents a basic model for HTTP servers.
 */
public interface IHTTPServer extends IServer, IFileAccessServer {
    /**
     * Product name that identifies HTTP server definitions.
     */
    static final String HTTP_PRODUCT_NAME = "Http Server";
}
