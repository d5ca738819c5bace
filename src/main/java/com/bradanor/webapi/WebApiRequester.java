package com.bradanor.webapi;

import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

final class WebApiRequester
{
  final BaronWebConnector connector;
  private final HttpClient httpClient;
  private String lastSignature;
  private long lastSignatureTime;
  private Mac mac;

  private String appKey;

  private WebApiRequester(BaronWebConnector paramBaronWebConnector)
  {
    this.connector = paramBaronWebConnector;

    this.mac = null;
    this.lastSignature = "";
    this.appKey = null;
    this.lastSignatureTime = 0L;
    this.httpClient = paramBaronWebConnector.httpClient;
  }

  WebApiRequester(BaronWebConnector paramBaronWebConnector, byte paramByte)
  {
    this(paramBaronWebConnector);
  }

  public final boolean ensureAuth()
  {
    if (this.appKey == null)
      synchronized (this.connector.lock)
      {
        if (this.connector.auth == null)
        {
          this.connector.auth = this.connector.authStore.getAuth();
          if (this.connector.auth == null)
            return false;
        }
        this.appKey = this.connector.auth.appKey;
        this.mac = BaronWebConnector.createHmacSha1(this.connector.auth.sharedSecret);
      }
    return true;
  }

  public final BaronWebConnector.Auth createSharedKey()
  {
    BaronTextProducts.SharedKeyParams localSharedKeyParams = new BaronTextProducts.SharedKeyParams(BaronWebConnector.access$1200(this.connector));
    try
    {
      BaronWebConnector.Request localRequest = new BaronWebConnector.Request("sharedkey");
      localRequest.setParams(localSharedKeyParams);
      localRequest.setServer(BaronWebConnector.TargetServer.KEYSTORE);
      localRequest.setMethod(BaronWebConnector.Method.POST);
      BaronTextProducts.SharedKey localSharedKey = (BaronTextProducts.SharedKey)fetchJson(localRequest, BaronTextProducts.SharedKey.class);
      if ((localSharedKey != null) && (localSharedKey.key != null) && (localSharedKey.secret != null) && (localSharedKey.enabled))
      {
        BaronWebConnector.Auth localAuth = new BaronWebConnector.Auth(localSharedKey.key, localSharedKey.secret);
        return localAuth;
      }
    }
    catch (IOException localIOException)
    {
      this.connector.logger.log(2, String.format("Cannot create shared key: %1$s", new Object[] { localIOException.getMessage() }));
    }
    return null;
  }

  private HttpUriRequest buildHttpRequest(BaronWebConnector.Request paramRequest)
    throws IOException
  {
    BaronWebConnector.TargetServer localTargetServer = paramRequest.getServer();
    BaronWebConnector.Method localMethod = paramRequest.getMethod();
    String str1 = paramRequest.path;
    Object localObject1 = paramRequest.getParamStr();
    boolean bool1 = false;
    if (localObject1 == null)
    {
      Object localObject2 = paramRequest.getParamObj();
      if (localObject2 != null)
      {
        bool1 = true;
        localObject1 = this.connector.gson.toJson(localObject2);
        this.connector.logger.log(0, (String)localObject1);
      }
      else
      {
        localObject1 = "";
      }
    }
    String str3;
    if (localTargetServer == BaronWebConnector.TargetServer.KEYSTORE)
    {
      str3 = String.format("https://%1$s/%2$s/%3$s/%4$s", new Object[] { BaronWebConnector.access$1500(this.connector), BaronWebConnector.access$1400(this.connector), BaronWebConnector.access$1600(this.connector), str1 });
    }
    else
    {
      String str2;
      if (localTargetServer == BaronWebConnector.TargetServer.ALERTS)
        str2 = BaronWebConnector.access$1800(this.connector);
      else if (localTargetServer == BaronWebConnector.TargetServer.MOBILE)
        str2 = BaronWebConnector.access$1900(this.connector);
      else if (localTargetServer == BaronWebConnector.TargetServer.UGC)
        str2 = BaronWebConnector.access$2000(this.connector);
      else if (localTargetServer == BaronWebConnector.TargetServer.MAPS)
        str2 = this.connector.apiDetails.mapsHost;
      else
        str2 = BaronWebConnector.access$2100(this.connector);
      boolean bool2 = (localTargetServer == BaronWebConnector.TargetServer.MOBILE) || (localTargetServer == BaronWebConnector.TargetServer.UGC);
      if ((localTargetServer == BaronWebConnector.TargetServer.MOBILE) && (str1.contains("notices/register")))
        bool2 = false;
      boolean bool3 = localTargetServer == BaronWebConnector.TargetServer.MOBILE;
      boolean bool4 = localTargetServer == BaronWebConnector.TargetServer.MOBILE;
      // Only GET requests carry their parameters in the query string
      String str6;
      if (localMethod == BaronWebConnector.Method.GET)
        str6 = (String)localObject1;
      else
        str6 = "";
      String str7;
      if (bool4)
        str7 = "GET";
      else
        str7 = localMethod.toString();
      String str8;
      if (str6 == "")
        str8 = "%7$s://%1$s/%2$s/%3$s/%4$s?%6$s";
      else
        str8 = "%7$s://%1$s/%2$s/%3$s/%4$s?%5$s&%6$s";
      String str12;
      if (bool2)
      {
        // Per-request signature over method, path and query
        String str10 = this.appKey;
        long l2 = new Date().getTime() / 1000L;
        String str13;
        if (str6 == "")
          str13 = "%1$s\n/%2$s/%3$s\nts=%5$d";
        else
          str13 = "%1$s\n/%2$s/%3$s\n%4$s&ts=%5$d";
        String str14 = String.format(Locale.US, str13, new Object[] { str7, str10, str1, str6, Long.valueOf(l2) });
        String str15 = Util.base64encode(this.mac.doFinal(str14.getBytes()), true);
        str12 = String.format(Locale.US, "ts=%1$d&sig=%2$s", new Object[] { Long.valueOf(l2), str15 });
      }
      else
      {
        // Signature over the app key and a 5-minute time bucket, reused while the bucket is unchanged
        long l1 = new Date().getTime() / 1000L;
        long l4 = l1 - l1 % 300L + 150L;
        if (l4 == this.lastSignatureTime)
        {
          str12 = this.lastSignature;
        }
        else
        {
          String str13 = String.format(Locale.US, "%1$s:%2$d", new Object[] { this.appKey, Long.valueOf(l4) });
          String str15 = Util.base64encode(this.mac.doFinal(str13.getBytes()), true);
          this.lastSignature = String.format(Locale.US, "ts=%1$d&sig=%2$s", new Object[] { Long.valueOf(l4), str15 });
          this.lastSignatureTime = l4;
          str12 = this.lastSignature;
        }
      }
      String str11;
      if (bool3)
        str11 = "https";
      else
        str11 = "http";
      str3 = String.format(str8, new Object[] { str2, BaronWebConnector.access$1400(this.connector), this.appKey, str1, str6, str12, str11 });
    }
    this.connector.logger.log(0, "URL: " + str3);
    Object localObject3;
    if (localMethod == BaronWebConnector.Method.GET)
    {
      localObject3 = new HttpGet(str3);
    }
    else if (localMethod == BaronWebConnector.Method.DELETE)
    {
      localObject3 = new HttpDelete(str3);
    }
    else
    {
      if (localMethod == BaronWebConnector.Method.POST)
        localObject3 = new HttpPost(str3);
      else
        localObject3 = new HttpPut(str3);
      FileInputStream localFileInputStream = paramRequest.getStream();
      if (localFileInputStream != null)
      {
        HttpEntity localHttpEntity = new MultipartFileEntity((String)localObject1, paramRequest.getContentType(), localFileInputStream, paramRequest.getProgressListener());
        ((HttpEntityEnclosingRequestBase)localObject3).setEntity(localHttpEntity);
      }
      else
      {
        String str5;
        if (bool1)
          str5 = "application/json";
        else
          str5 = "text/plain";
        ((HttpEntityEnclosingRequestBase)localObject3).setHeader("Content-Type", str5);
        try
        {
          StringEntity localStringEntity = new StringEntity((String)localObject1);
          ((HttpEntityEnclosingRequestBase)localObject3).setEntity(localStringEntity);
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
          throw new IOException("Could not encode content", localUnsupportedEncodingException);
        }
      }
    }
    return (HttpUriRequest)localObject3;
  }

  public final <T> T fetchJson(BaronWebConnector.Request paramRequest, Class<T> paramClass)
    throws IOException
  {
    Object localObject1;
    try
    {
      byte[] arrayOfByte = fetchBytes(paramRequest);
      String str = new String(arrayOfByte);
      localObject1 = this.connector.gson.fromJson(str, paramClass);
    }
    catch (JsonSyntaxException localJsonSyntaxException)
    {
      this.connector.logger.log(0, "Failed to parse json in fetchJson()");
      localObject1 = null;
    }
    return (T)localObject1;
  }

  public final byte[] fetchBytes(BaronWebConnector.Request paramRequest)
    throws IOException
  {
    HttpUriRequest localHttpUriRequest = buildHttpRequest(paramRequest);
    localHttpUriRequest.setHeader("User-Agent", BaronWebConnector.access$2200(this.connector));
    if ((localHttpUriRequest.getURI().toString().contains("reports")) || (localHttpUriRequest.getURI().toString().contains("meta")))
      localHttpUriRequest.setHeader("Accept-Encoding", "gzip");
    HttpResponse localHttpResponse = this.httpClient.execute(localHttpUriRequest);
    Header localHeader = localHttpResponse.getFirstHeader("Content-Encoding");
    int i;
    if ((localHeader != null) && (localHeader.getValue().equalsIgnoreCase("gzip")))
      i = 1;
    else
      i = 0;
    HttpEntity localHttpEntity = localHttpResponse.getEntity();
    StatusLine localStatusLine = localHttpResponse.getStatusLine();
    byte[] localObject1;
    InputStream localInputStream;
    if (localHttpEntity == null)
      localInputStream = new ByteArrayInputStream(new byte[0]);
    else if (i != 0)
      localInputStream = new GZIPInputStream(localHttpEntity.getContent());
    else
      localInputStream = localHttpEntity.getContent();
    try
    {
      int i1 = localHttpEntity == null ? 0 : (int)localHttpEntity.getContentLength();
      if (i1 != 0)
      {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        BaronWebConnector.copyStream(localInputStream, localByteArrayOutputStream);
        localObject1 = localByteArrayOutputStream.toByteArray();
        if ((i1 > 0) && (localObject1.length != i1))
          this.connector.logger.log(1, String.format("Blob: %1$d  Content: %2$d", new Object[] { Integer.valueOf(localObject1.length), Integer.valueOf(i1) }));
      }
      else
      {
        localObject1 = new byte[0];
      }
    }
    finally
    {
      BaronWebConnector.safeClose(localInputStream);
    }
    paramRequest.setStatusCode(localStatusLine.getStatusCode());
    if ((localStatusLine.getStatusCode() >= 400) && ((paramRequest.shouldFailOnErrorCode()) || (localObject1 == null) || (localObject1.length == 0)))
    {
      if ((localObject1 != null) && (localObject1.length != 0))
      {
        String str1 = new String(localObject1);
        try
        {
          BaronWebConnector.WebApiExtendedResult localWebApiExtendedResult = (BaronWebConnector.WebApiExtendedResult)this.connector.gson.fromJson(str1, BaronWebConnector.WebApiExtendedResult.class);
          if ((localWebApiExtendedResult.code != 0) && (localWebApiExtendedResult.message != null))
          {
            BaronWebConnector.RequestFailedException localRequestFailedException = new BaronWebConnector.RequestFailedException(localWebApiExtendedResult);
            String[] arrayOfString2 = localHttpUriRequest.getURI().toString().split("/");
            // The access key is the path segment right after the API version
            String str2 = null;
            int i2 = 0;
            while (i2 < arrayOfString2.length)
            {
              if (((arrayOfString2[i2].equals("v2")) || (arrayOfString2[i2].equals("v1"))) && (i2 + 1 < arrayOfString2.length))
              {
                str2 = arrayOfString2[(i2 + 1)];
                break;
              }
              i2++;
            }
            localRequestFailedException.setAccessKey(str2);
            throw localRequestFailedException;
          }
        }
        catch (JsonSyntaxException localJsonSyntaxException)
        {
        }
      }

      throw new BaronWebConnector.RequestFailedException(localStatusLine.toString());
    }
    return localObject1;
  }

}
