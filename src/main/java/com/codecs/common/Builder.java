package com.codecs.common;

/**
 * Holds an encoded stream exactly as it was given.
 */
public class Builder {
    private final byte[] stream;

    public Builder(byte[] stream) {
        // The array is kept, not copied, so later changes by the caller show through.
        this.stream = stream;
    }

    public byte[] avCodecStream() {
        return stream;
    }
}
