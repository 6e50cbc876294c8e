/*
 * Caches response strings on external storage, one file per request, named by the MD5 of the
 * method plus its params with volatile keys removed. The files go in a datacache folder beside the
 * app's external cache directory. When external storage is unavailable, cacheDir stays null and
 * saving, loading and removal do nothing. A save deletes the old file and writes the text in
 * writeUTF chunks; a load joins the chunks back until no bytes remain. saveCache and loadCache are
 * synchronized on the single instance.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class DataCache {
	
	private static DataCache instance = null;
	
	private Context context = null;
	private String cacheDir = null;
	
	private DataCache(Context context) {
		this.context = context;
		
		// getExternalCacheDir can return null when external storage is not mounted; its parent is
		// the app's own folder on external storage.
		File appExtCacheDir = context.getExternalCacheDir();
		
		if (appExtCacheDir != null && appExtCacheDir.exists())
		{
			File wanfantianExtCacheDir = appExtCacheDir.getParentFile();
			if (wanfantianExtCacheDir != null && wanfantianExtCacheDir.exists())
			{
				cacheDir = wanfantianExtCacheDir.getAbsolutePath() + File.separator +"datacache";
			}
		}
		
		ensureCacheDir();
	}
	
	public synchronized static DataCache getInstance(Context context)
	{
		if (instance == null)
		{
			// Stores the application context rather than the caller's, so the instance is not tied
			// to any one activity.
			instance = new DataCache(context.getApplicationContext());
		}
		
		return instance;
	}
	
	private void ensureCacheDir()
	{
		if (cacheDir != null)
		{
			File dir = new File(cacheDir);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
		}
	}
	
	private File getCacheFile(String method,JSONObject params)
	{
		// A null method or cacheDir yields null, which every caller treats as no cache entry.
		File result = method == null || cacheDir == null ? null : new File(cacheDir + File.separator + Md5Utils.md5(buildKey(method,params)).toLowerCase() + ".bin");
		return result;
	}
	
	private String buildKey(String method,JSONObject params)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(method);
		if (params != null)
		{
			// These keys are removed from the caller's own params object, so after any cache call
			// the request params no longer carry timestamp, p, token or mid. Two requests share a
			// file only when the method and the remaining params' text are identical.
			if (params.has("timestamp"))
			{
				params.remove("timestamp");
			}
			if (params.has("p"))
			{
				params.remove("p");
			}
			if (params.has("token"))
			{
				params.remove("token");
			}
			if (params.has("mid"))
			{
				params.remove("mid");
			}
			sb.append(params.toString());
		}
		
		return sb.toString();
	}
	
	public synchronized void saveCache(String method,JSONObject params,String data)
	{
		if (method != null && !TextUtils.isEmpty(method) && cacheDir != null && data != null && !TextUtils.isEmpty(data))
		{
			ensureCacheDir();
			// Deleting first means the old entry is gone even if the new write fails.
			removeCache(method,params);
			
			File file = getCacheFile(method, params);
			if (file != null)
			{
				DataOutputStream dos = null;
				try {
					if (!file.exists()) {
						file.createNewFile();
					}
					dos = new DataOutputStream(new FileOutputStream(file));
					// writeUTF can hold at most 65535 encoded bytes, and a longer string throws,
					// so the data is written in pieces of at most 21845 chars (3 bytes each at most).
					for (int start = 0; start < data.length(); start += 21845) {
						dos.writeUTF(data.substring(start, Math.min(data.length(), start + 21845)));
					}
					dos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}finally {
					try {
						if (dos != null) {
							dos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public synchronized String loadCache(String method,JSONObject params)
	{
		String result = null;
		File cache = getCacheFile(method, params);
		if (cache != null && cache.exists())
		{
			DataInputStream dis = null;
			InputStream fis = null;
			try {
				fis = new FileInputStream(cache);
				dis = new DataInputStream(fis);
				// At least one chunk is always read, so an empty file throws EOFException, which
				// is caught and returns null; available() > 0 then collects the remaining chunks
				// in write order.
				StringBuilder sb = new StringBuilder(dis.readUTF());
				while (dis.available() > 0) {
					sb.append(dis.readUTF());
				}
				result = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				// Closing fis also releases the file read through dis, which only wraps it.
				if (fis != null)
				{
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return result;
	}
	
	public void removeCache(String method,JSONObject params)
	{
		File file = getCacheFile(method, params);
		if (file != null && file.exists())
		{
			file.delete();
		}
	}
	
	public void clearCache()
	{
		if (cacheDir != null)
		{
			File dir = new File(cacheDir);
			
			File[] allCacheFile = dir.listFiles();
			
			if (allCacheFile != null)
			{
				for (int i = 0; i < allCacheFile.length; i++) {
					
					File tmp = allCacheFile[i];
					
					// Only regular files directly in the folder are deleted; subfolders are left.
					if (tmp.isFile())
					{
						tmp.delete();
					}
				}
			}
		}
	}

}
