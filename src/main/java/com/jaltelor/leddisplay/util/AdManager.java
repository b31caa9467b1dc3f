/*
 * Keeps ad settings in step with a remote server and registers this device's push token with it;
 * the server base URL is read from PrefsManager under ADS_SERVER_URL. fetchAppManager may first
 * check a throttle built from the LongAds timestamp and the cached AppManager JSON. It then runs
 * an AsyncTask that GETs the config and, in onPostExecute, writes the timestamp, the JSON,
 * RANDOMTOADSSSS and ISSHOWADS back to PrefsManager. registerDeviceToken sends a Device record
 * only when the token differs from the one in the private Token preferences, and stores it there
 * once the server reports success. Both network paths read the reply through readStream.
 */
package com.jaltelor.leddisplay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.jaltelor.leddisplay.PrefsManager;
import com.jaltelor.leddisplay.entities.Device;
import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.ObjectRespon;
import com.jaltelor.leddisplay.entities.ObjectResponAppManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

public class AdManager {


	/**
	 * Returns true only while the current time is before the stored EndAds value, parsed as
	 * yyyy/MM/dd HH:mm; a missing key gives false.
	 */
	public static boolean isAdsEnded() {
		boolean isTimeToAds = false;
		try {
			String timeEnd = PrefsManager.getInstance().getString("EndAds");
			if (timeEnd != null) {
				Date date = AppUtils.parseDate(timeEnd, "yyyy/MM/dd HH:mm");
				Date now = new Date();
				if (now.before(date)) {
					isTimeToAds = true;
				} else {
					isTimeToAds = false;
				}
			} else {
				isTimeToAds = false;
			}
		} catch (Exception e) {
			// An unparseable EndAds makes parseDate return null, so now.before throws; the key is
			// then removed so later calls see it as missing, and false is returned.
			PrefsManager.getInstance().remove("EndAds");
		}
		return isTimeToAds;
	}
	/**
	 * With isCallLow false the request always runs; with it true the fetch is skipped while the
	 * reload interval since the last stamped reply has not yet passed.
	 */
	public static void fetchAppManager(Context context, String packageName, boolean isCallLow) {
		Log.d("TESTTTCHUT", "callToGetManager");
		if (isCallLow) {
			try {
				long lTime = PrefsManager.getInstance().getLong("LongAds",-1);
				// -1 means no reply has ever been stamped; that case, and a missing cached
				// AppManager JSON, both fall through to a fetch.
				if (lTime != -1) {
					String JsonAppManager = PrefsManager.getInstance().getString("AppManager",null);
					if (JsonAppManager != null) {
						ObjectResponAppManager obj = GsonHelper.getInstance().fromJson(JsonAppManager, ObjectResponAppManager.class);
						// reload interval is configured in hours
						long lNextime = lTime + obj.getObj().getApplication().getTimeToReloadConfig() * 60 * 60 * 1000;
						long now = new Date().getTime();
						// Example: a stamp of 1,000,000 ms and an interval of 2 gives 1,000,000 +
						// 7,200,000 = 8,200,000, so any earlier now returns without fetching.
						if (lNextime > now) {
							return;
						}
					}
				}
			} catch (Exception e) {
				// A failure while reading or parsing the cache also falls through to a fetch
				// instead of skipping it.
				e.printStackTrace();
			}
		}
		try {
			AsyncTask<Void, Void, String> task = createAppManagerTask(packageName);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static AsyncTask<Void, Void, String> createAppManagerTask(final String packageName) {
		return new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return requestAppManager(params);
			}

			protected void onPostExecute(String result) {
				processResult(result);
			};

			protected String requestAppManager(Void... params) {
				InputStream stream = null;
				// packageName is appended to the query string without URL encoding.
				String mUrl = PrefsManager.getInstance().getString("ADS_SERVER_URL", "http://ads-server.example") + "/SAppManager/getAdsInfo?packageName=" + packageName;
				try {
					URL url = new URL(mUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();
					stream = conn.getInputStream();
					// readStream closes its reader and with it this stream, so the close in
					// finally is a second close of the same stream.
					return readStream(stream);
				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// A connection failure, an HTTP error status or a read failure all end here with
				// null, which processResult ignores.
				return null;
			}

			protected void processResult(String results) {
				try {
					Log.d("TESTTTCHUT", "SAppManager " + results);
					if (results != null && results.length() > 0) {
						// The timestamp is written for any non-empty reply before parsing, so even
						// a failed or unparseable reply restarts the throttle window once
						// AppManager JSON is cached.
						PrefsManager.getInstance().putLong("LongAds", new Date().getTime());
						ObjectResponAppManager oResult = GsonHelper.getInstance().fromJson(results.trim(), ObjectResponAppManager.class);
						if (oResult.isStatus()) {
							// The cached JSON is only replaced when status is true, so the
							// throttle keeps using the interval from the last good config.
							PrefsManager.getInstance().putString("AppManager", results.trim());
							PrefsManager.getInstance().putInt("RANDOMTOADSSSS", oResult.getObj().getApplication().getRandomToAds());
							try{
								// A failure reading isActiveAds is caught here so the earlier
								// writes stand and ISSHOWADS keeps its previous value.
								PrefsManager.getInstance().putBoolean("ISSHOWADS", oResult.getObj().getApplication().isActiveAds());
							}catch(Exception e){
								e.printStackTrace();
							}
															
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

	}

	public static void registerDeviceToken(final Context context, final String token) {
		Log.d("TESTTTCHUT", "tokenID received");
		// An unchanged token skips the network call entirely; a new or first token triggers
		// registration.
		if (getSavedToken(context) == null || !getSavedToken(context).equals(token)) {
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return sendRegistration(params);
				}

				protected void onPostExecute(String result) {
					processRegistration(result);
				};

				protected String sendRegistration(Void... params) {
					InputStream stream = null;

					try {
						Device device = new Device();
						// The device code is ANDROID_ID followed by the package name, as built by
						// getDeviceCode.
						device.setDevicecode(getDeviceCode(context));
						device.setDevicetoken(token);
						device.setDevicetype(1);
						device.setIsactive(true);
						device.setLang(Locale.getDefault().getLanguage());
						Gson gson = new Gson();
						String sEntity = gson.toJson(device);
						// The whole Device JSON travels as the URL-encoded data_request query
						// parameter of a GET request.
						String mUrl = PrefsManager.getInstance().getString("ADS_SERVER_URL", "http://ads-server.example") + "/smac2/insertDevice?data_request=" + URLEncoder.encode(sEntity, "UTF-8");
						URL url = new URL(mUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setReadTimeout(10000);
						conn.setConnectTimeout(15000);
						conn.setRequestMethod("GET");
						conn.setDoInput(true);
						conn.connect();
						stream = conn.getInputStream();
						return readStream(stream);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				protected void processRegistration(String results) {
					try {
						Gson gson = new Gson();
						// A null result from a failed request makes trim throw; the empty catch
						// swallows it and the token stays unsaved, so the next call with the same
						// token retries.
						ObjectRespon oResult = gson.fromJson(results.trim(), ObjectRespon.class);
						Log.d("TESTTTCHUT", "result " + results.trim());
						if (oResult.isStatus()) {
							// The token is stored only when the server reports status true.
							saveToken(token, context);
						}
					} catch (Exception e) {

					}

				};
			};
			task.execute();
		}

	}

	/**
	 * Joins all lines with their terminators removed, so a multi-line body comes back as one line,
	 * decoded with the platform default charset; on IOException it returns what was read so far.
	 */
	private static String readStream(InputStream stream) {
		StringBuffer sbResult = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(stream));
			String line = null;

			while ((line = reader.readLine()) != null) {
				sbResult.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sbResult.toString();
	}

	/**
	 * Stores the token together with the current versionCode; commit writes synchronously before
	 * returning.
	 */
	protected static void saveToken(String token, Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("Token", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("TokenID", token);
		int version = getVersionCode(context);
		editor.putInt("Version", version);
		editor.commit();
	}

	public static int getVersionCode(Context context) {
		int v = -1;
		try {
			// If the package lookup fails, -1 is returned.
			v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}

	public static String getSavedToken(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("Token", Context.MODE_PRIVATE);
		return prefs.getString("TokenID", null);
	}

	public static String getDeviceCode(Context context) {
		// The two parts are joined with no separator, so the same device yields a different code
		// for each app package.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + context.getPackageName();
	}

}
