/*
 * Fetches a URL over HttpURLConnection and asks for a gzip response. It decompresses the body when
 * the server says so, reads the body as UTF-8 into one string, and logs connect time, stream-open
 * time, response code, and result length to Logger. An IOException or OutOfMemoryError logs
 * result_status "fail" and returns null. All streams are closed and the connection is released in
 * finally, whatever the outcome.
 */
package com.torberio.wallpaper.assitant;

import android.content.Context;

import com.cynotro.tools.client.newlog.Logger;
import com.cynotro.tools.client.newlog.NameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpUtils {

	/**
	 * 以字符形式返回GZIP内容
	 * 
	 * @param strUrl
	 *            Url地址
	 * @param connectTimeout
	 *            超时时间(连接)
	 * @param readTimeout
	 *            超时时间(读取)
	 * @return 返回的内容,失败时返回null
	 */
	public static String getZipContent(String strUrl, int connectTimeout,
			int readTimeout, Context context) {
		StringBuilder strResult = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		GZIPInputStream gzis = null;
		BufferedReader buffer = null;
		InputStreamReader reader = null;

		try {
			strResult = new StringBuilder();
			URL url = new URL(strUrl);

			connection = (HttpURLConnection) url.openConnection();
			// Because Accept-Encoding is set by hand, HttpURLConnection does not decompress the
			// body itself. The Content-Encoding check below has to do it.
			connection.setRequestProperty("Accept-Encoding", "gzip");
			// Both timeouts are in milliseconds, and a value of 0 means wait indefinitely.
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);

			long lStartCon = System.currentTimeMillis();
			// request_time covers only connect(). response_time covers opening the input stream,
			// which waits for the response headers.
			connection.connect();
			long lEndCon = System.currentTimeMillis();

			long lStartTran = System.currentTimeMillis();
			is = connection.getInputStream();
			long lEndTran = System.currentTimeMillis();

			// 字段:请求时间
			Logger.log(context, new NameValuePair("request_time", (lEndCon - lStartCon) + ""));

			// 字段:传输时间
			Logger.log(context, new NameValuePair("response_time", (lEndTran - lStartTran) + ""));

			// 字段:返回状态
			Logger.log(context, new NameValuePair("result_status", connection.getResponseCode() + ""));

			// Only the exact header value "gzip" wraps the stream. A missing header or any other
			// value is read as plain UTF-8.
			if (connection.getHeaderField("Content-Encoding") != null
					&& connection.getHeaderField("Content-Encoding").equals(
							"gzip")) {
				gzis = new GZIPInputStream(is);
				reader = new InputStreamReader(gzis, "utf-8");
			} else {
				reader = new InputStreamReader(is, "utf-8");
			}

			buffer = new BufferedReader(reader);

			String strLine;
			// readLine drops line terminators, so lines are joined with nothing between them. For
			// example, a body of "a\nb" is returned as "ab".
			while ((strLine = buffer.readLine()) != null) {
				strResult.append(strLine);
			}

			// 字段:返回结果大小
			Logger.log(context, new NameValuePair("result_size", strResult.length() + ""));

			return strResult.toString();
		} catch (IOException e) {
			// 字段:返回状态
			Logger.log(context, new NameValuePair("result_status", "fail"));

			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			// 字段:返回状态
			Logger.log(context, new NameValuePair("result_status", "fail"));

			e.printStackTrace();
			return null;
		} finally {
			// Each stream is closed only if it was opened. An exception while closing is printed
			// and does not change the value already chosen to return.
			try {
				if (buffer != null) {
					buffer.close();
				}

				if (gzis != null) {
					gzis.close();
				}

				if (reader != null) {
					reader.close();
				}

				if (is != null) {
					is.close();
				}

				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
}
