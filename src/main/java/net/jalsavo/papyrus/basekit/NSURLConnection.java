/*
 * Loads a URL once over HTTP and reports the whole response to an optional delegate. Starting at
 * once binds the connection to the calling thread's run loop, so the load waits until that thread
 * calls NSRunLoop.run(). load() reads success and error bodies alike into memory, then calls the
 * delegate on whichever thread ran it.
 */
package net.jalsavo.papyrus.basekit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads a request, as NSURLConnection. Scheduled in a run loop, the load runs when that loop
 * runs; otherwise start() loads in the background. The delegate, if any, hears the outcome.
 */
public class NSURLConnection {
    public interface Delegate {
        void connectionDidFinishLoading(NSURLConnection connection, int statusCode, byte[] data);
        void connectionDidFailWithError(NSURLConnection connection, IOException error);
    }

    private final NSURLRequest mRequest;
    private final Delegate mDelegate;
    private NSRunLoop mRunLoop;

    public NSURLConnection(NSURLRequest request, Delegate delegate, boolean startImmediately) {
        mRequest = request;
        mDelegate = delegate;
        if (startImmediately) {
            scheduleInRunLoop(NSRunLoop.getCurrentRunLoop());
            start();
        }
    }

    public void scheduleInRunLoop(NSRunLoop runLoop) {
        mRunLoop = runLoop;
    }

    /**
     * The choice is made from mRunLoop at call time, so scheduleInRunLoop must come before start()
     * to take effect.
     */
    public void start() {
        if (mRunLoop != null) {
            mRunLoop.performBlock(this::load);
        } else {
            BaseKit.performBlockInBackground(this::load);
        }
    }

    private void load() {
        HttpURLConnection connection = null;
        try {
            URLConnection urlConnection = new URL(mRequest.getURL().toString()).openConnection();
            if (!(urlConnection instanceof HttpURLConnection)) {
                throw new IOException("not an HTTP URL: " + mRequest.getURL());
            }
            connection = (HttpURLConnection)urlConnection;
            int statusCode = connection.getResponseCode();
            // A status of 400 or more reads the error stream, so a 404 still finishes with its
            // body instead of failing; getErrorStream can be null when there is no body.
            InputStream input = (statusCode < 400) ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (input != null) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read gives -1 at the end of the stream.
                for (int length; (length = input.read(buffer)) > 0; ) {
                    data.write(buffer, 0, length);
                }
                input.close();
            }
            if (mDelegate != null) {
                mDelegate.connectionDidFinishLoading(this, statusCode, data.toByteArray());
            }
        } catch (IOException e) {
            if (mDelegate != null) {
                mDelegate.connectionDidFailWithError(this, e);
            }
        } finally {
            // Runs on success and failure alike; connection stays null when the URL was not HTTP
            // or opening it threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
