/*
 * Fetches a URL as text, asking the server for gzip and decompressing only when the response says
 * it used it, and reports timing, status and size through Logger. getZipContent returns the whole
 * body as one string. It returns null when an IOException or OutOfMemoryError ends the read, after
 * logging result_status as fail. The finally block closes the readers, the streams and the
 * connection whichever way the method exits.
 */
package com.torberio.wallpaper.tools;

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
	 * 以GZIP压缩的方式，读取网络数据
	 * @param strUrl
	 * @param connectTimeout 连接超时
	 * @param readTimeout 读取超时
	 * @param context
	 * @return
	 */
	public static String getZipContent(String strUrl, int connectTimeout, int readTimeout, Context context){
		InputStream inputStream = null;
		InputStreamReader reader = null;
		GZIPInputStream gzipStream = null;
		BufferedReader br = null;
		HttpURLConnection conn = null;
		try{
			StringBuilder builder = new StringBuilder();
	        URL url = new URL(strUrl);
	        conn = (HttpURLConnection) url.openConnection();
	        // This is only a request header: the server may still reply uncompressed, which the
	        // Content-Encoding check below handles.
	        conn.setRequestProperty("Accept-Encoding", "gzip");
	        conn.setConnectTimeout(connectTimeout);
	        conn.setReadTimeout(readTimeout);
	        
	        /* log info about request time */
			long request_start_time = System.currentTimeMillis();
			// request_time covers only connect(), while response_time covers getInputStream(),
			// which waits for the response. HttpURLConnection throws IOException there for error
			// statuses such as 404, so those go to the fail path instead of logging a status code.
			conn.connect();
			long request_end_time = System.currentTimeMillis();
			
			/* log info about response time */
			long response_start_time = System.currentTimeMillis();
			inputStream = conn.getInputStream();
			long response_end_time = System.currentTimeMillis();
			
			/* log info */
			Logger.log(context, new NameValuePair("request_time", "" + (request_end_time - request_start_time)));
			Logger.log(context, new NameValuePair("response_time", "" + (response_end_time - response_start_time)));
			Logger.log(context, new NameValuePair("result_status", "" + conn.getResponseCode()));
	        
	            // The match on gzip is exact and case-sensitive; any other encoding value is read
	            // as plain UTF-8 text.
	            if (conn.getHeaderField("Content-Encoding") != null  
	                    && conn.getHeaderField("Content-Encoding").equals("gzip")) {  
	                gzipStream = new GZIPInputStream(inputStream);  
	                reader = new InputStreamReader(gzipStream, "utf-8");  
	            } else {  
	            	reader = new InputStreamReader(inputStream, "utf-8"); 
	            }  
	            br = new BufferedReader(reader);  
	            String line;  
	            
	            // readLine strips line terminators, so a body with the lines a and b comes back as
	            // ab.
	            while ((line = br.readLine()) != null) {  
	            	builder.append(line);  
	            	} 
	            
	            // result_size counts characters after decoding and joining, not bytes received.
	            Logger.log(context, new NameValuePair("result_size", "" + builder.length()));
	            
	            return builder.toString();
			} catch (IOException e) {
				/* log fail status */
				Logger.log(context, new NameValuePair("result_status", "fail"));
				e.printStackTrace();
			} catch (OutOfMemoryError e2) {
				/* log fail status */
				Logger.log(context, new NameValuePair("result_status", "fail"));
				e2.printStackTrace();
			} finally {
				try {
	                if (br != null) {
	                    br.close();
	                }
		            if (gzipStream != null) {
			            gzipStream.close();
			            }
	                if (reader != null) {
	                    reader.close();
	                }
	                if (inputStream != null) {
	                	inputStream.close();
	                }
	                if (conn != null) {
	                	conn.disconnect();
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	      
	     return null;
	}

}
