/*
 * Acts as an Apache HttpClient entity that sends a multipart/related body: a JSON part followed by
 * one file part. The constructor reads the whole file once to compute its MD5. It then builds the
 * fixed header bytes from that hash and the file size, and declares the content length as header
 * plus file plus footer. writeTo rewinds the file channel, writes the header, the file bytes and
 * the closing boundary, and reports running byte counts to an optional progress listener.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

final class MultipartFileEntity implements Closeable, HttpEntity {

    private static final String MIME_BOUNDARY = "SEPARATOR-1d17f355-3928-49c9-979c-b8db85aa70d8";

    /**
     * Closing delimiter written after the file bytes; its length counts toward totalLength.
     */
    static final byte[] BOUNDARY_FOOTER =
        String.format("\r\n--%s--", MIME_BOUNDARY).getBytes();
    byte[] header;
    FileInputStream fileStream;
    FileChannel fileChannel;
    long totalLength;
    String jsonPart;
    String contentType;
    byte[] buffer;
    BaronWebConnector.ProgressListener progressListener;

    public MultipartFileEntity(String jsonPart,
        String contentType, FileInputStream stream, BaronWebConnector.ProgressListener progressListener) throws IOException
    {
        this.fileStream = stream;
        // The channel and buffer must be set before buildHeader, which reads into the buffer and
        // asks the channel for the file size.
        this.fileChannel = this.fileStream.getChannel();
        this.jsonPart = jsonPart;
        this.contentType = contentType;
        this.buffer = new byte[1024];
        this.header = buildHeader();
        // Example: a 120-byte header and a 2048-byte file declare 2168 bytes plus the footer
        // length.
        this.totalLength = this.header.length + BOUNDARY_FOOTER.length + fileChannel.size();
        this.progressListener = progressListener;
    }

    private byte[] buildHeader() throws IOException {
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException("Failed to process file for upload", ex);
        }

        // Reads to end of stream, which leaves the position at the end; writeTo depends on
        // rewinding before it sends the file.
        for(;;) {
            int read = this.fileStream.read(buffer);
            if(-1 == read) {
                break;
            } else {
                digest.update(buffer, 0, read);
            }
        }

        byte[] hash = digest.digest();
        String md5Hash = Util.base64encode(hash, false);

        ByteArrayOutputStream byteStream =
            new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(byteStream);
        try {

            ps.format("--%s\r\n", MIME_BOUNDARY);
            ps.print("Content-Type: application/json\r\n");
            ps.print("\r\n");
            ps.print(jsonPart + "\r\n");
            ps.format("--%s\r\n", MIME_BOUNDARY);
            ps.format("Content-Type: %s\r\n", this.contentType);
            // The declared size comes from the channel, so it matches the streamed bytes only if
            // the file is unchanged between construction and writeTo.
            ps.format("Content-Length: %d\r\n", this.fileChannel.size());
            ps.format("Content-MD5: %s\r\n", md5Hash);
            ps.print("\r\n");
            ps.flush();

            return byteStream.toByteArray();
        } finally {
            // The returned array was already copied out by toByteArray before this close runs.
            ps.close();
        }
    }

    /**
     * Does nothing, so the file stream is never closed by this entity and stays with whoever
     * opened it.
     */
    final public void close() {
    }

    final public void consumeContent() {
        this.close();
    }

    final public InputStream getContent() {
        // The body is only available through writeTo.
        throw new IllegalStateException("getConent not supported");
    }

    final public Header getContentEncoding() {
        return null;
    }

    final public long getContentLength() {
        return this.totalLength;
    }

    final public Header getContentType() {
        return new BasicHeader("Content-Type",
            "multipart/related; boundary=" + MIME_BOUNDARY);
    }

    final public boolean isChunked() {
        return false;
    }

    /**
     * Each writeTo rewinds the channel to position 0, so a repeat resends the whole file.
     */
    final public boolean isRepeatable() {
        return true;
    }

    final public boolean isStreaming() {
        return false;
    }

    /**
     * Example with a 2048-byte file and a 1024-byte buffer: the listener sees header length, then
     * +1024, then +2048, then totalLength once the footer is written.
     */
    final public void writeTo(OutputStream outputStream) throws IOException {
        long progress = 0;

        outputStream.write(this.header);
        progress += this.header.length;

        if(null != this.progressListener) {
            this.progressListener.onFileUploadProgress(progress, totalLength);
        }

        // the file was read once for the MD5 hash, so rewind it
        this.fileChannel.position(0);
        for(;;) {
            int read = this.fileStream.read(buffer);
            if(-1 == read) {
                break;
            } else {
                outputStream.write(buffer, 0, read);
                progress += read;
                if(null != this.progressListener) {
                    this.progressListener.onFileUploadProgress(progress, totalLength);
                }
            }
        }

        outputStream.write(BOUNDARY_FOOTER);

        if(null != this.progressListener) {
            this.progressListener.onFileUploadProgress(totalLength, totalLength);
        }
    }
}
