/*
 * Describes everything a request node hands to its model: named parameters grouped by where they
 * travel (path, query, header, cookie, body), a body kind with an optional JSON text, the expected
 * response type and the mapper that builds the output table. Only the parameter lists have
 * defaults; the body kind, JSON body, response type and mapper must come from every
 * implementation.
 */
package com.bratavan.nodes.hackernews.v0;

import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;

import org.knime.node.parameters.NodeParameters;

/**
 * Defines the parameters of an HTTP request node.
 */
public interface HttpRequestNodeParameters extends NodeParameters {

    /**
     * The value may be any object. The model sends it as text via String.valueOf, except a File
     * inside a multipart body.
     */
    public record Param(String name, Object value) {
    }

    /**
     * Wraps a file reference; the part's filename and content are both derived from it through
     * Utils.
     */
    public record File(String value) {

        final String getFilename() {
            return Utils.getFilename(value);
        }

        /**
         * Each call resolves the value again, so a missing or unreadable file fails when the body
         * is built, with the exception from Utils.
         */
        final RequestBody getRequestBody() {
            return Utils.getRequestBody(value);
        }
    }

    enum BodyType {
        NONE,
        JSON,
        FORM,
        MULTIPART
    }

    /**
     * The default lists are empty, so a node without such parameters adds nothing to the request.
     */
    default List<Param> getPathParams() {
        return Collections.emptyList();
    }

    default List<Param> getQueryParams() {
        return Collections.emptyList();
    }

    default List<Param> getHeaderParams() {
        return Collections.emptyList();
    }

    default List<Param> getCookieParams() {
        return Collections.emptyList();
    }

    BodyType getBodyType();

    default List<Param> getBodyParams() {
        return Collections.emptyList();
    }

    String getJsonBody();

    String getResponseType();

    ResponseMapper getResponseMapper();

}
