/*
 * A multipart HTTP entity that reports upload progress. writeTo wraps the target stream in
 * CountingOutputStream, which, after each write, tells the ProgressListener the running total of
 * bytes written through it.
 */
package hk.obvotix.newpower;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {
    private final ProgressListener listener;

    public CustomMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public CustomMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CustomMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    /**
     * transferred counts bytes from the start of this stream, not per call. With writes of 4096
     * and then 100 bytes, the listener receives 4096 and then 4196.
     */
    public static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * FilterOutputStream.write(byte[]) forwards here, so whole-array writes are counted once
         * too.
         */
        public void write(byte[] buffer, int offset, int length) throws IOException {
            this.out.write(buffer, offset, length);
            // Counted only after the underlying write returns, so a write that throws is never
            // reported.
            this.transferred += length;
            // The listener runs on the writing thread, once for each write call.
            this.listener.transferred(this.transferred);
        }

        public void write(int oneByte) throws IOException {
            this.out.write(oneByte);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
