/*
 * Multipart request body that reports, through a callback, how many bytes have been written as the
 * body is streamed. writeTo wraps the destination in CountingOutputStream, which forwards every
 * write and then calls the listener with the running total.
 */
package com.fendato.whoreact.model;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class UploadMultippartEntity extends MultipartEntity {
    /**
     * Receives the cumulative byte count, not the size of the last write, synchronously on the
     * thread doing the write.
     */
    public static interface ProgressListener{
        void transferred(long num);
    }

    private final ProgressListener listener;

    public UploadMultippartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public UploadMultippartEntity(HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public UploadMultippartEntity(HttpMultipartMode mode, String boundary,
            Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each call wraps the stream afresh, so every send counts from zero.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    /*
        Count stream object
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            this.out.write(b, off, len);
            // Adds len to the running total; writes of 4096 and 100 bytes report 4096 and then
            // 4196.
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            this.out.write(b);
            // A single-byte write adds exactly one to the total.
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

}
