/*
 * Produces a multipart/related HTTP body made of a JSON part followed by a file part. The
 * constructor reads the whole file once to compute its MD5 digest and builds the fixed header
 * bytes, so the total length is known before anything is sent. writeTo then sends the header, the
 * rewound file contents and a closing boundary, and reports byte counts to an optional progress
 * listener. The boundary text in the header, the trailer and getContentType must stay identical.
 */
package com.bradanor.webapi;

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

final class MultipartFileEntity
  implements Closeable, HttpEntity
{
  /**
   * Closing delimiter written after the file bytes; its length is counted in contentLength, so
   * changing it changes the announced body length.
   */
  static final byte[] trailer = String.format("\r\n--%s--", "SEPARATOR-1d17f355-3928-49c9-979c-b8db85aa70d8").getBytes();
  byte[] buffer;
  String contentType;
  long contentLength;
  FileChannel fileChannel;
  String jsonPart;
  FileInputStream file;
  BaronWebConnector.ProgressListener progressListener;
  byte[] header;

  public MultipartFileEntity(String jsonPart, String contentType, FileInputStream file, BaronWebConnector.ProgressListener progressListener)
    throws IOException
  {
    this.file = file;
    this.fileChannel = this.file.getChannel();
    this.jsonPart = jsonPart;
    this.contentType = contentType;
    // The buffer must exist before buildHeader runs, because the digest loop reads the file
    // through it; file, fileChannel and contentType are also read there, so they are assigned
    // first.
    this.buffer = new byte[1024];

    this.header = buildHeader();
    // Exact byte count writeTo emits: for example, a 300-byte header and a 1000-byte file give
    // 1300 plus trailer.length.
    this.contentLength = (this.header.length + trailer.length + this.fileChannel.size());
    this.progressListener = progressListener;
  }

  private byte[] buildHeader()
    throws IOException
  {
    MessageDigest md5;
    try
    {
      md5 = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IOException("Failed to process file for upload", e);
    }
    // Reading to end of file leaves the stream positioned at its end, which is why writeTo must
    // rewind before sending.
    while (true)
    {
      int count = this.file.read(this.buffer);
      if (-1 == count)
        break;
      md5.update(this.buffer, 0, count);
    }
    String digest = Util.base64encode(md5.digest(), false);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream printer = new PrintStream(out);
    try
    {
      printer.format("--%s\r\n", "SEPARATOR-1d17f355-3928-49c9-979c-b8db85aa70d8");
      printer.print("Content-Type: application/json\r\n");
      printer.print("\r\n");
      // The JSON part is written as is, with no length header; only the file part carries
      // Content-Length and the base64 MD5.
      printer.print(this.jsonPart + "\r\n");
      printer.format("--%s\r\n", "SEPARATOR-1d17f355-3928-49c9-979c-b8db85aa70d8");
      printer.format("Content-Type: %s\r\n", this.contentType);
      printer.format("Content-Length: %d\r\n", this.fileChannel.size());
      printer.format("Content-MD5: %s\r\n", digest);
      printer.print("\r\n");
      printer.flush();
      return out.toByteArray();
    }
    finally
    {
      printer.close();
    }
  }

  public final void consumeContent()
  {
    close();
  }

  /**
   * Callers must send the body through writeTo; asking for a content stream always throws.
   */
  public final InputStream getContent()
  {
    throw new IllegalStateException("getConent not supported");
  }

  public final Header getContentEncoding()
  {
    return null;
  }

  public final long getContentLength()
  {
    return this.contentLength;
  }

  public final Header getContentType()
  {
    return new BasicHeader("Content-Type", "multipart/related; boundary=SEPARATOR-1d17f355-3928-49c9-979c-b8db85aa70d8");
  }

  public final boolean isChunked()
  {
    return false;
  }

  /**
   * Repeated sends work because every writeTo call rewinds the channel to position 0 before
   * copying the file.
   */
  public final boolean isRepeatable()
  {
    return true;
  }

  public final boolean isStreaming()
  {
    return false;
  }

  public final void writeTo(OutputStream out)
    throws IOException
  {
    // Progress starts at the header size, grows per chunk, and ends with a report equal to
    // contentLength, which also covers the trailer bytes.
    out.write(this.header);
    long written = this.header.length;
    if (this.progressListener != null)
      this.progressListener.onFileUploadProgress(written, this.contentLength);
    // The file was read once for the MD5 digest, so rewind before sending it
    this.fileChannel.position(0L);
    int count;
    while ((count = this.file.read(this.buffer)) != -1)
    {
      out.write(this.buffer, 0, count);
      written += count;
      if (this.progressListener != null)
        this.progressListener.onFileUploadProgress(written, this.contentLength);
    }
    out.write(trailer);
    if (this.progressListener != null)
      this.progressListener.onFileUploadProgress(this.contentLength, this.contentLength);
  }

  public final void close()
  {
  }
}
