package com.veldavex.mkctv.model.io.exceptions;

import i.c0;

/**
 * Exception that carries the HTTP response it was raised for.
 */
public class HttpException extends Exception {
    public final c0 response;

    public HttpException(c0 response) {
        this.response = response;
    }

    /**
     * Returns the response, or a placeholder with code -1 when none was given.
     */
    public c0 getResponse() {
        if (response == null) {
            c0.a_2 builder = new c0.a_2();
            builder.c = -1;
            builder.d_4 = "Unknown error";
            return builder.a();
        }
        return response;
    }

    @Override
    public String getMessage() {
        // Each call to getResponse builds a fresh placeholder when response is null, so the code
        // and message come from two separate objects.
        return "HTTP " + getResponse().f + " " + getResponse().g;
    }
}
