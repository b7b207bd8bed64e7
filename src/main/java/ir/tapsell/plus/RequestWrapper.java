/*
 * Abstract RequestBase subclass that holds the RequestConfig given at construction, for subclasses
 * to read.
 */
package ir.tapsell.plus;

abstract class RequestWrapper extends RequestBase {
    protected final RequestConfig config;

    RequestWrapper(RequestConfig request) {
        this.config = request;
    }
}
