/*
 * Stores each channel's news as a Java-serialized GetNews object in the app's external cache
 * directory and reads it back. saveChannel and getCacheChannel build the same file name, the
 * column id followed by "_getnews" (column 7 gives "7_getnews"), so a read finds what an earlier
 * save wrote. clearCache empties that whole directory.
 */
package com.pellevia.android.cache;

import com.pellevia.android.MyApplication;
import com.pellevia.android.api.GetNews;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 客户端缓存功能
 */
public class DataCache {

	//是否支持缓存
	private static final boolean SUPPORT_CACHE = true;
	
	/***
	 * 保存频道内容到本地
	 * @param columnId
	 * @param getNews
	 */
	public static void saveChannel(int columnId, GetNews getNews) {
		
		File cacheFile = new File(MyApplication.sContext.getExternalCacheDir().toString(), columnId + "_getnews");
		
		// try-with-resources closes the stream; any exception ends the save with nothing reported
		// to the caller.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
			oos.writeObject(getNews);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 从本地读取缓存频道
	 * @param columnId
	 * @return
	 */
	public static GetNews getCacheChannel(int columnId) {
		
		// Stays null when the file is absent or reading or casting fails, so callers must treat
		// null as a cache miss.
		GetNews getNews = null;
		File cacheFile = new File(MyApplication.sContext.getExternalCacheDir().toString(), columnId + "_getnews");
		
		if(cacheFile.exists()) {
			
			try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cacheFile))) {
				getNews = (GetNews) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		return getNews;
	}
	
	/**
	 * 清除缓存
	 */
	public static void clearCache() {
		
		File cacheDir = MyApplication.sContext.getExternalCacheDir();
		try {
			
			// Deletes only direct entries. If listFiles returns null, the resulting exception is
			// caught below.
			for(File f : cacheDir.listFiles()) {
				
				if(f.exists()) f.delete();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
