package com.ixralin.android.ringtones.model;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * A response body stream together with the response it came from. Closing it closes both, which
 * gives the connection back to OkHttp.
 */
public class WInputStream implements Closeable {
    private final InputStream inputStream;
    private final Response response;

    public WInputStream(InputStream inputStream, Response response) {
        this.inputStream = inputStream;
        this.response = response;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public void close() {
        try {
            inputStream.close();
        } catch (IOException ignored) {
            // the response below is closed in any case
        }
        if (response != null) {
            response.close();
        }
    }
}
