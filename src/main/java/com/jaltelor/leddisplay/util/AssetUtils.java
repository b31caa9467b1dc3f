/*
 * Asset path helpers: listAssets works like AppHelper.listAssets, listing names under an assets
 * directory of App's context with an optional directory prefix, and getFileName reduces a
 * slash-separated path to its last segment.
 */
package com.jaltelor.leddisplay.util;

import com.jaltelor.leddisplay.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AssetUtils {

	/**
	 * list assets that reside inside the assets directory
	 * passed as a param, either prefixed with that directory
	 * or as bare file names depending on the fullName argument
	 * 
	 * @throws IOException 
	 */
	public static List<String> listAssets(String assetDir, boolean fullName) throws IOException
	{
	    List<String> allAssetNames = new ArrayList<String>(); 
	    // list gives the direct entries of that directory only, with no recursion into
	    // subdirectories.
	    String[] filesSingle = App.getAppContext().getAssets().list(assetDir);
	    
	    for (String fileName : filesSingle) {
	    	StringBuffer filePath = new StringBuffer();
	    	if (fullName) {
	    		filePath.append(assetDir);
	    		filePath.append("/");
	    		filePath.append(fileName);
	    	} else {
	    		filePath.append(fileName);	
	    	}
	        allAssetNames.add(filePath.toString());
	    }
	    return allAssetNames;
	}
	/**
	 * get file name from complete file path
	 */
	public static String getFileName(String filepath)
	{
		String filename = filepath;
		try {
			// Examples: a/b/c.txt gives c.txt; dir/ gives dir because split drops trailing empty
			// strings; a null path throws inside the try, so null is returned.
			String[] aParts = filepath.split("/");
			if (aParts != null && aParts.length > 0) {
				filename = aParts[aParts.length - 1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filename;
	}
}
