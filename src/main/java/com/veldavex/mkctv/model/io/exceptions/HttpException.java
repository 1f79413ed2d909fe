package com.veldavex.mkctv.model.io.exceptions;

import okhttp3.Response;

/**
 * Exception that carries the HTTP response it was raised for.
 */
public class HttpException extends Exception {
    public final Response response;

    public HttpException(Response response) {
        this.response = response;
    }

    /**
     * Returns the response, or a placeholder with code -1 when none was given.
     */
    public Response getResponse() {
        if (response == null) {
            Response.Builder builder = new Response.Builder();
            builder.code(-1);
            builder.message("Unknown error");
            return builder.build();
        }
        return response;
    }

    @Override
    public String getMessage() {
        // Each call to getResponse builds a fresh placeholder when response is null, so the code
        // and message come from two separate objects.
        return "HTTP " + getResponse().code() + " " + getResponse().message();
    }
}
