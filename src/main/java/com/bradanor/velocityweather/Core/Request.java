package com.bradanor.velocityweather.Core;

/**
 * This class represents a single request.
 */
public class Request {
    /**
     * The request paths to use.
     */
    public final String path;
    /**
     * The parameters to use.
     */
    public final RequestParams parameters;
    /**
     * The method type to use.
     */
    public final RequestMethod method;

    /**
     * Constructs a new instance of a Request with the specific method, path, and parameters.
     * @param method     The request method.
     * @param path       The request path.
     * @param parameters The request parameters.
     */
    public Request(RequestMethod method, String path, RequestParams parameters) {
        // Method, path and parameters are final, so a Request cannot change once built. Parameters
        // may be null, and then executeRequest appends nothing.
        this.path = path;
        this.parameters = parameters;
        this.method = method;
    }

    /**
     * The various request methods which can be used.
     */
    public enum RequestMethod {
        GET, POST, DELETE
    }
}
