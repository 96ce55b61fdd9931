/*
 * Network helpers for the art lookups: httpGetText returns a response body as text and
 * httpGetBitmap returns a downsampled image. Both return null for any status other than 200 and
 * for any error.
 */
package com.galsaza.albumart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Utilities for parsing and fetching data via the network
 * 
 */
public class HttpFetcher
{
	public static String httpGetText(String gUrl)
	{
		HttpURLConnection urlConn = null;
		try
		{
			URL url = new URL(gUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setDoInput(true);
			// Connecting and reading each time out after 15 seconds.
			urlConn.setConnectTimeout(15 * 1000);
			urlConn.setReadTimeout(15 * 1000);
			urlConn.connect();

			try
			{
				if (urlConn.getResponseCode() == 200)
				{

					InputStream is = urlConn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);

					byte[] data = new byte[256];
					int read = -1;

					ByteArrayOutputStream resultData = new ByteArrayOutputStream();
					// Copies the body in 256-byte chunks; toString then decodes it with the
					// platform default charset.
					while ((read = bis.read(data)) > -1)
					{
						resultData.write(data, 0, read);
					}

					bis.close();
					return resultData.toString();
				}

			} catch (Exception e)
			{
			} finally
			{
				if (urlConn != null)
				{
					try
					{
						urlConn.disconnect();
					} catch (Exception e)
					{
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		return null;
	}

	public static Bitmap httpGetBitmap(String url)
	{
		if (url == null)
			return null;
		HttpClient mHttpClient = null;
		try
		{
			// A new client per call, shut down in finally, so no connection is reused; connecting
			// waits up to 10 seconds and reading up to 15.
			mHttpClient = new DefaultHttpClient();
			mHttpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			mHttpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);
			HttpGet get = new HttpGet(url);
			HttpResponse response = mHttpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				HttpEntity entity = response.getEntity();
				Bitmap bitmap = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Sample size 4 keeps a quarter of the width and height, for example 800 by 800
				// pixels decodes to 200 by 200.
				options.inSampleSize = 4;

				InputStream content = entity.getContent();
				bitmap = BitmapFactory.decodeStream(content, null,
						options);
				content.close();

				return bitmap;
			}

		} catch (Throwable e)
		{
		} finally
		{
			if (mHttpClient != null)
				mHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}

}
