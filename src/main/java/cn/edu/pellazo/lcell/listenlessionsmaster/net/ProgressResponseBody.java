/*
 * Wraps a ResponseBody so that every read from its source reports the running byte count and the
 * declared length to a ProgressListener, while the content type and length come from the wrapped
 * body.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that tells its listener how many bytes have been read as it is read.
 */
public class ProgressResponseBody extends ResponseBody {
    public interface ProgressListener {
        void update(long bytesRead, long contentLength);
    }

    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so the counter keeps growing across repeated calls to source()
        // and byteStream().
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // At end of stream read returns -1, which adds nothing, so the last update
                    // repeats the total; contentLength is -1 when the server gave no length.
                    read += n < 0 ? 0 : n;
                    listener.update(read, contentLength());
                    return n;
                }
            });
        }
        return source;
    }
}
