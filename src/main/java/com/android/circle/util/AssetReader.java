/*
 * Reads one file from the app's assets into a string decoded as UTF-8, sized by the stream's
 * available() count; any exception is printed and leaves the empty-string result.
 */
package com.android.circle.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class AssetReader {
	public static String readAssetFile(Context context , String filename){
		Log.i("Tag", "1");
		String res="";
		try(InputStream in = context.getResources().getAssets().open(filename)){
			int length = in.available();
			byte [] buffer = new byte[length];
			in.read(buffer);     
			res = EncodingUtils.getString(buffer, "UTF-8");
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
}
