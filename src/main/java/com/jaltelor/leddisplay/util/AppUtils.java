/*
 * Static utilities: opening a store listing with a web fallback, formatting and parsing dates with
 * caller-supplied patterns, and a gzip plus Base64 string codec. compressToBase64 and
 * decompressFromBase64 must be used as a pair, because the encoder puts a 4-byte prefix before the
 * gzip data and the decoder skips exactly those 4 bytes.
 */
package com.jaltelor.leddisplay.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@SuppressLint("SimpleDateFormat")
public class AppUtils {

	public static int maxRetries = 18;

	public static abstract class BuildPropertiesBase {}
	public static final BuildPropertiesBase buildProperties = new BuildPropertiesBase() {
	};

	/**
	 * Open google play to the specific application (nearest match) with URI
	 */
	public static void openStorePage(Context context, String appPackageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			// Unlike the first attempt, a failure of the web fallback is caught and only logged.
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String backupFileName = "RemindersBackup.backup";

	public static Date parseDate(String stringDate, String stringFormat) {
		// A new SimpleDateFormat is built per call because the class keeps mutable parsing state
		// and is not meant to be shared across threads.
		SimpleDateFormat formatter = new SimpleDateFormat(stringFormat);
		Date date = null;
		try {
			date = formatter.parse(stringDate);
		} catch (Exception e) {
			// Any parse failure, including null input, yields null, which callers such as
			// AdManager.isAdsEnded must handle.
			date = null;
		}
		return date;
	}

	public static String formatDate(Date date, String strFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(strFormat);
		// Uses the default locale and time zone; a null date throws.
		return formatter.format(date);
	}

	// Output: 4-byte little-endian length prefix followed by the gzip data, Base64-encoded
	public static String compressToBase64(String text) throws IOException {
		// The prefix holds text.length(), the character count rather than the byte or gzip size;
		// for example abc gives the bytes 03 00 00 00.
		byte[] lengthPrefix = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.length()).array();
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		// getBytes uses the platform default charset, while decompressFromBase64 decodes the
		// result as UTF-8.
		gzip.write(text.getBytes());
		gzip.close();
		out.close();
		byte[] newBa = new byte[out.toByteArray().length + lengthPrefix.length];
		System.arraycopy(lengthPrefix, 0, newBa, 0, lengthPrefix.length);
		System.arraycopy(out.toByteArray(), 0, newBa, 4, out.toByteArray().length);
		return Base64.encodeToString(newBa, Base64.DEFAULT);
	}

	public static String decompressFromBase64(String b64) throws IOException {
		byte[] ba = Base64.decode(b64, Base64.DEFAULT);
		String strreturn = "";
		// Input of 4 bytes or fewer returns the empty string, and the prefix value is never
		// checked against the output.
		if (ba.length > 4) {
			// skip the 4-byte length prefix
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(ba, 4, ba.length - 4));
			ByteArrayOutputStream f = new ByteArrayOutputStream();
			int i = 0;
			// Reads one byte at a time until read returns -1 at the end of the gzip data.
			while (i != -1) {
				i = gis.read();
				if (i != -1) {
					f.write(i);
				}
			}
			gis.close();
			f.close();
			strreturn = new String(f.toByteArray(), "UTF-8");
		}
		return strreturn;
	}
}
