/*
 * Opens SQLite databases that ship as files in the app's assets. On first use it copies each one
 * into a database folder under the app's data directory, then opens the copy read-write. A
 * SharedPreferences flag per file name records each finished copy. A map keeps every opened
 * database, so later calls with the same name get the same object. openDatabase drives the other
 * methods, which build the target path and do the byte copy, and the singleton keeps the first
 * Context it receives.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * AssetDatabaseManager manages all database access based on database files
 * under assets folder.
 * 
 * @see SQLiteDatabase
 *
 */
public class AssetDatabaseManager {  
	/**
	 * Log cat tag
	 */
	private static String TAG = "AssetsDatabase";
	/**
	 * Database directory format
	 */
	private static String DATABASE_DIR_FORMAT = "%s/database";
	
	/**
	 * Singleton instance
	 */
	private static AssetDatabaseManager instance = null;
	
	/**
	 * Active database map
	 */
	private Map openDatabases = new HashMap();
	/**
	 * Application context
	 */
	private Context context = null;
	
	/**
	 * Private constructor
	 * @param context
	 */
	private AssetDatabaseManager(Context context){
		this.context = context;
	}
	
	/**
	 * Creates the single instance lazily with the first context passed; later calls ignore their
	 * argument and return that same object.
	 */
	public static AssetDatabaseManager getInstance(Context context){
		if (instance == null)
			instance = new AssetDatabaseManager(context);
		
		return instance;
	}
	
	/**
	 * Open user database.
	 * @param databaseFile
	 * @return SQLiteDatabase instance
	 */
	public SQLiteDatabase openDatabase(String databaseFile){
		SQLiteDatabase db = null;
		
		// A name already in the map returns the cached object directly, with no file or preference
		// check.
		if (openDatabases.get(databaseFile) != null) {
			db = (SQLiteDatabase) openDatabases.get(databaseFile);
		} else {
			if (context != null) {
				String fullPathDir = getDatabaseDir();
				String fullPath = getDatabaseFile(databaseFile);
				
				File databaseOnDeviceFile = new File(fullPath);
				
				// The preferences file is named by the class's toString text, and each key is the
				// asset name, set to true only after a complete copy.
				SharedPreferences prefs = context.getSharedPreferences(AssetDatabaseManager.class.toString(), Context.MODE_PRIVATE);
				boolean firstTimeCopy = prefs.getBoolean(databaseFile, false);
				boolean fileExists = databaseOnDeviceFile.exists();
				
				// Copies when the flag is unset or the file is gone, so a copy that failed before
				// setting the flag is redone; the copy truncates the target, so an existing file
				// is replaced whenever the flag is missing.
				if (!firstTimeCopy || !fileExists) {
					File dbDirectory = new File(fullPathDir);
					
					if (dbDirectory.exists() || dbDirectory.mkdirs()) {
						if (!copyAssetToFile(databaseFile, fullPath)){
							Log.i(TAG, String.format("Copy %s to %s fail!", databaseFile, fullPath));
							// A failed copy, or a directory that cannot be made, returns null and
							// leaves the flag unset, so the next call tries again.
							return db;
						}
						prefs.edit().putBoolean(databaseFile, true).commit();
					} else {
						return db;
					}
				}
				
				db = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE  );
				if (db != null) {
					openDatabases.put(databaseFile, db);
				}
			}
		}
		
		return db;
	}
	
	
	/**
	 * Build the database dir path
	 * @return 
	 */
	private String getDatabaseDir(){
		// The app's data directory followed by /database; getDatabaseFile appends the asset name
		// to this.
		return String.format(DATABASE_DIR_FORMAT, this.context.getApplicationInfo().dataDir);
	}
	
	/**
	 * Build the database full path.
	 * @param databaseFile
	 * @return
	 */
	private String getDatabaseFile(String databaseFile){
		return getDatabaseDir() + "/" + databaseFile;
	}
	
	/**
	 * Copy assets to storage
	 * @param assetName
	 * @param destination
	 * @return
	 */
	private boolean copyAssetToFile(String assetName, String destination){
		Log.i(TAG, "Copy " + assetName + " to " + destination);
		
		InputStream reader = null;
		OutputStream writer = null;
		try {
			reader = this.context.getAssets().open(assetName);
			writer = new FileOutputStream(destination);
			
			byte[] buffer = new byte[1024];
			int readBytes = 0;
			// Copies in 1 KB chunks until read returns -1 at the end of the asset.
			while((readBytes = reader.read(buffer)) > 0){
				writer.write(buffer, 0, readBytes);
			}
			reader.close();
			writer.close();
			return true;
		} catch (Exception e) {
			// Any failure closes whichever streams were opened and falls through to return false.
			e.printStackTrace();
			try {
				if (reader != null){
					reader.close();
				}
				if (writer != null){
					writer.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
		return false;
	}
}
