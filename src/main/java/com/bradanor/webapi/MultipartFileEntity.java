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
  static final byte[] trailer = String.format("\r\n--%s--", new Object[] { "SEPARATOR-1d17f355-3928-49c9-979c-b8db85aa70d8" }).getBytes();
  byte[] buffer;
  String contentType;
  long contentLength;
  FileChannel fileChannel;
  String jsonPart;
  FileInputStream file;
  BaronWebConnector.ProgressListener progressListener;
  byte[] header;

  public MultipartFileEntity(String paramString1, String paramString2, FileInputStream paramFileInputStream, BaronWebConnector.ProgressListener paramProgressListener)
    throws IOException
  {
    this.file = paramFileInputStream;
    this.fileChannel = this.file.getChannel();
    this.jsonPart = paramString1;
    this.contentType = paramString2;
    this.buffer = new byte[1024];

    this.header = buildHeader();
    this.contentLength = (this.header.length + trailer.length + this.fileChannel.size());
    this.progressListener = paramProgressListener;
  }

  private byte[] buildHeader()
    throws IOException
  {
    MessageDigest localMessageDigest;
    try
    {
      localMessageDigest = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      throw new IOException("Failed to process file for upload", localNoSuchAlgorithmException);
    }
    while (true)
    {
      int i = this.file.read(this.buffer);
      if (-1 == i)
        break;
      localMessageDigest.update(this.buffer, 0, i);
    }
    String str2 = Util.base64encode(localMessageDigest.digest(), false);
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    PrintStream localPrintStream = new PrintStream(localByteArrayOutputStream);
    try
    {
      localPrintStream.format("--%s\r\n", new Object[] { "SEPARATOR-1d17f355-3928-49c9-979c-b8db85aa70d8" });
      localPrintStream.print("Content-Type: application/json\r\n");
      localPrintStream.print("\r\n");
      localPrintStream.print(this.jsonPart + "\r\n");
      localPrintStream.format("--%s\r\n", new Object[] { "SEPARATOR-1d17f355-3928-49c9-979c-b8db85aa70d8" });
      localPrintStream.format("Content-Type: %s\r\n", new Object[] { this.contentType });
      localPrintStream.format("Content-Length: %d\r\n", new Object[] { Long.valueOf(this.fileChannel.size()) });
      localPrintStream.format("Content-MD5: %s\r\n", new Object[] { str2 });
      localPrintStream.print("\r\n");
      localPrintStream.flush();
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      return arrayOfByte;
    }
    finally
    {
      localPrintStream.close();
    }
  }

  public final void consumeContent()
  {
    close();
  }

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

  public final boolean isRepeatable()
  {
    return true;
  }

  public final boolean isStreaming()
  {
    return false;
  }

  public final void writeTo(OutputStream paramOutputStream)
    throws IOException
  {
    paramOutputStream.write(this.header);
    long l = this.header.length;
    if (this.progressListener != null)
      this.progressListener.onFileUploadProgress(l, this.contentLength);
    // The file was read once for the MD5 digest, so rewind before sending it
    this.fileChannel.position(0L);
    int i;
    while ((i = this.file.read(this.buffer)) != -1)
    {
      paramOutputStream.write(this.buffer, 0, i);
      l += i;
      if (this.progressListener != null)
        this.progressListener.onFileUploadProgress(l, this.contentLength);
    }
    paramOutputStream.write(trailer);
    if (this.progressListener != null)
      this.progressListener.onFileUploadProgress(this.contentLength, this.contentLength);
  }

  public final void close()
  {
  }
}
