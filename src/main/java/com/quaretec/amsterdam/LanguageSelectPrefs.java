/*
 * Shows a full-screen list of six languages, each tied by list position to one city database name,
 * and opens MainActivity with the chosen database. onResume loads the preferences and the list of
 * databases already installed. The row click listener uses that list to either store "currentDB"
 * at once or, after a connectivity check and a confirmation dialog, start GetDBFromUrlTask. That
 * task saves the file to external storage, shows progress in dialog 0, adds the database to
 * "dbListJSON" and then opens MainActivity. GetLanguagesJSONTask and parseLanguagesJSON fetch a
 * language list, cache it in "languagesJSON" and fall back to the cached copy when the request
 * does not return 200.
 */
package com.quaretec.amsterdam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageSelectPrefs extends Activity {
	/**
	 * Name of the SharedPreferences file holding "currentDB", "dbListJSON" and "languagesJSON";
	 * the download task reads the same file again after a download.
	 */
	public static final String PREFERENCES_NAME = "cityprefs";
	private DisplayMetrics metrics;
	/**
	 * Requested by GetLanguagesJSONTask through getLanguagesJSON.
	 */
	public static final String LANG_URL = "http://apps.travelapp.example/age/languages.json";

	private RelativeLayout container;
	private ListView langListView;
	private ProgressDialog pDialog;
	/**
	 * Row data for LangListAdapter; row i here and entry i in cityLangVersions must describe the
	 * same language, because the click listener only has the position.
	 */
	private ArrayList<LanguageOBject> languageList = new ArrayList<LanguageOBject>();
	private int screenWidthPix;
	private int width;
	/**
	 * After onCreate this holds the height of one row rather than the screen height.
	 */
	private int height;
	/**
	 * Written by getLanguagesJSON on the background thread and read in
	 * GetLanguagesJSONTask.onPostExecute; -1 means an exception occurred.
	 */
	private int responseCode;
	private Handler mHandler = new Handler();
	boolean buttonsAdded = false;
	/**
	 * Cached languages JSON read in onResume; it is the fallback input to parseLanguagesJSON when
	 * the fetch does not return 200.
	 */
	private String langJSON;
	SharedPreferences prefs;
	DisplayImageOptions options;
	/**
	 * Parsed "dbListJSON", shaped {"dbArray":[{"dbName":..., "dbVersion":...}]}; stays null until
	 * onResume finds a stored value longer than two characters.
	 */
	private JSONObject installedDbJSON = null;
	// Database names, indexed by position in the language list
	private ArrayList<String> cityLangVersions = new ArrayList<String>();

	/** Cheks if smartphone is online         */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Connecting counts as online, so this can return true before the connection is usable.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/** Returns the flag drawable for the given language name. */
	public int getImagePic(String lang) {
		// The names must match exactly and are case-sensitive; any name not matched above,
		// "Chinese" included, gets the last drawable.
		if (lang.equals("Serbian"))
			return R.drawable.serbia;
		else if (lang.equals("English"))
			return R.drawable.uk;
		else if (lang.equals("Russian"))
			return R.drawable.russia;
		else if (lang.equals("French"))
			return R.drawable.france;
		else if (lang.equals("Germany"))
			return R.drawable.germany;
		else
			return R.drawable.china;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the crash-reporting session started in onCreate.
		BugSenseHandler.closeSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;
		// The order must match the languageList entries added below, e.g. position 0 is Serbian in
		// both lists.
		cityLangVersions.add("amsterdam_srp_v1");
		cityLangVersions.add("amsterdam_eng_v1");
		cityLangVersions.add("amsterdam_rus_v1");
		cityLangVersions.add("amsterdam_fra_v1");
		cityLangVersions.add("amsterdam_nem_v1");
		cityLangVersions.add("amsterdam_kin_v1");
		
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).diskCache(new UnlimitedDiscCache(getCacheDir()))
				.denyCacheImageMultipleSizesInMemory().build();
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.transp_bg) 
				.showImageForEmptyUri(R.drawable.transp_bg) 
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		ImageLoader.getInstance().init(config);
		// Starts the session that onStop closes.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.lang_select1);
		container = (RelativeLayout) findViewById(R.id.rel_cont);
		metrics = getResources().getDisplayMetrics();
		screenWidthPix = metrics.widthPixels;
		languageList.add(new LanguageOBject("Serbian", "Srpski", "srp", "",
				true));
		languageList
				.add(new LanguageOBject("English", "English", "eng", "", true));
		languageList.add(new LanguageOBject("Russian", "Русский", "rus", "",
				true));
		languageList.add(new LanguageOBject("French", "Français", "fre", "",
				true));
		languageList.add(new LanguageOBject("Germany", "Deutsch", "ger", "",
				true));
		languageList.add(new LanguageOBject("Chinese", "中国的", "chi", "", true));
		// Each row gets an equal share of the screen; e.g. a 1920 px screen with six languages
		// gives 320 px rows, which LangListAdapter.getView applies.
		height = height / languageList.size();
		langListView = (ListView) findViewById(R.id.listView1);
		langListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For example, tapping the second row (position 1) selects "amsterdam_eng_v1".
				String cityClicked = cityLangVersions.get(position);
				// Depends on installedDbJSON and prefs, which onResume sets; the activity
				// lifecycle runs onResume before the user can tap.
				if (isCityDownloaded(cityClicked)) {
					Editor editor = prefs.edit();
					editor.putString("currentDB", cityClicked);
					editor.apply();
					Intent i = new Intent(LanguageSelectPrefs.this,
							MainActivity.class);
					startActivity(i);
				} else {
					// Runs only when the database is not installed: online leads to the warning
					// dialog whose Ok starts the download; offline leads to a dialog that opens
					// WiFi settings.
					if (isOnline()) {
						showDataWarningDialogBox("3G or WiFi?",
								"Big file to download so please check if " +
									"you are connected to WiFi!",
								LanguageSelectPrefs.this, cityClicked);
					} else {
						showGreskaDialogBox("Internet?",
								"Turn on WiFi please.", LanguageSelectPrefs.this);
					}
				}
			}

		});

		Handler handler = new Handler();
		// The list has no adapter, and so no rows, until this runs 3000 ms after onCreate.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				langListView.setAdapter(new LangListAdapter());
				langListView.setVisibility(View.VISIBLE);
			}
		}, 3000);

	}

	/**
	 * Ok (in the negative slot) starts GetDBFromUrlTask with the database name; Cancel only closes
	 * the dialog.
	 */
	public void showDataWarningDialogBox(String title, String message,
			Context c, String city) {

		try {
			AlertDialog.Builder myBuilder = new AlertDialog.Builder(c);
			Drawable img = CheckConnectivity.getMyMarker(c, R.drawable.greska32);

			myBuilder.setIcon(img).setTitle(title)
					.setMessage(message + "\n")
					.setPositiveButton("Cancel", null)
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new GetDBFromUrlTask().execute(city);
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scans dbArray for an entry whose dbName equals city; returns false when the list is not
	 * loaded, lacks "dbArray" (JSONException caught) or has no match.
	 */
	public boolean isCityDownloaded(String city) {
		if (installedDbJSON != null) {

			try {
				JSONArray installedDB = installedDbJSON.getJSONArray("dbArray");
				for (int i = 0; i < installedDB.length(); i++) {
					if (installedDB.getJSONObject(i).get("dbName").equals(city)) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// prefs is first set here, not in onCreate; the click listener and GetDBFromUrlTask both
		// write through it.
		prefs = this.getApplicationContext().getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		langJSON = prefs.getString("languagesJSON", null);
		String currentDbList = prefs.getString("dbListJSON", null);
		if (currentDbList != null) {
			try {
				// A stored value of two characters or fewer (e.g. "{}") is treated as no list, and
				// installedDbJSON keeps its previous value.
				if (currentDbList.length() > 2)
					installedDbJSON = new JSONObject(currentDbList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println("Language prefs: " + langJSON);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 is handled; GetDBFromUrlTask opens and closes it with showDialog(0) and
		// dismissDialog(0), and onProgressUpdate drives its 0–100 bar through pDialog.
		switch (id) {
		case 0:
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Downloading city data. Please wait while download is finished...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
			return pDialog;
		default:
			return null;
		}
	}

	private class GetDBFromUrlTask extends AsyncTask<String, String, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; it decides whether the result is
		 * recorded and MainActivity is opened.
		 */
		boolean isDownloadFinished = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... args) {
			InputStream input = null;
			OutputStream output = null;
			try {
				// The database name is both the URL suffix and the local file name under /age/.
				URL url = new URL(Constants.base_url + args[0]);
				// This connection only provides the content length; the bytes are read through a
				// separate url.openStream() call.
				URLConnection conection = url.openConnection();
				conection.connect();
				// If the server reports a length of 0, the division on each read throws
				// ArithmeticException, and the catch reports the download as failed.
				int lenghtOfFile = conection.getContentLength();
				input = new BufferedInputStream(url.openStream(),
						8192);

				File dir = new File(Environment.getExternalStorageDirectory()
						.toString() + "/age/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				output = new FileOutputStream(Environment
						.getExternalStorageDirectory().toString()
						+ "/age/" + args[0]);

				byte data[] = new byte[1024];

				long total = 0;
				int count = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Progress is a percentage sent as text; e.g. 256000 of 512000 bytes gives
					// "50", which onProgressUpdate parses back into an int.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				isDownloadFinished = true;
			} catch (Exception e) {
				Log.e("Error: ", "" + e.getMessage());
				System.out.println("Error happened while downloading..");
				isDownloadFinished = false;
			} finally {
				// Closes any stream left open when an exception breaks out of the copy loop.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The name is returned whether or not the download worked; onPostExecute checks
			// isDownloadFinished to tell the cases apart.
			return args[0];
		}

		protected void onProgressUpdate(String... progress) {

			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before branching, so the progress dialog closes on both success and
			// failure.
			dismissDialog(0);
			if (!isDownloadFinished) {
				Toast.makeText(LanguageSelectPrefs.this,
						"Download failed, please try again later!!",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(LanguageSelectPrefs.this,
						"Great, city downloaded!!", Toast.LENGTH_LONG).show();
				try {
					// Analytics errors are swallowed so they cannot stop the database from being
					// recorded.
					AnalitikaUtil.sendAnalitica("dblink: " + result,
							getApplicationContext());
				} catch (Exception e) {

				}
				// Read fresh from preferences instead of installedDbJSON, so a download that
				// finished after onResume still sees the current list.
				String currentDbList = getApplicationContext()
						.getSharedPreferences(PREFERENCES_NAME,
								Context.MODE_PRIVATE)
						.getString("dbListJSON", null);
				// With no list, or one of two characters or fewer, a new list holding only this
				// database is written.
				if (currentDbList == null || currentDbList.length() <= 2) {
					JSONObject dbListObject = new JSONObject();
					JSONArray dbArray = new JSONArray();
					JSONObject db = new JSONObject();

					try {
						db.put("dbName", result);
						// Every recorded entry gets version "1.0".
						db.put("dbVersion", "1.0");
						dbArray.put(db);
						dbListObject.put("dbArray", dbArray);
					} catch (JSONException e) {
						System.out.println("greska blaki");
						e.printStackTrace();
					}
					Editor editor = prefs.edit();
					editor.putString("dbListJSON", dbListObject.toString());
					editor.apply();

				} else {
					// Otherwise the entry is appended to the stored dbArray without checking for
					// an existing entry of the same name; a parse failure leaves the list
					// unchanged.
					JSONObject db = new JSONObject();
					try {
						db.put("dbName", result);
						db.put("dbVersion", "1.0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						JSONObject dblist = new JSONObject(currentDbList);
						dblist.getJSONArray("dbArray").put(db);
						Editor editor = prefs.edit();
						editor.putString("dbListJSON", dblist.toString());
						editor.apply();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// "currentDB" is set even if updating the list failed; MainActivity gets
				// firstTime=true only on this path.
				Editor editor = prefs.edit();
				editor.putString("currentDB", result);
				editor.apply();

				Intent i = new Intent(LanguageSelectPrefs.this,
						MainActivity.class);
				i.putExtra("firstTime", true);
				startActivity(i);
			}
		}

	}

	/**
	 * Runs on GetLanguagesJSONTask's background thread; caches the body to "languagesJSON" and
	 * parses it, and any exception leaves responseCode at -1.
	 */
	private void getLanguagesJSON(String urlToSendRequest) {
		Log.i("URL", urlToSendRequest);
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(urlToSendRequest);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// The body is cached and parsed below whatever this status is; only onPostExecute
			// compares it with 200.
			responseCode = httpResponse.getStatusLine().getStatusCode();
			String message = httpResponse.getStatusLine().getReasonPhrase();

			System.out.println("Response Code :" + responseCode);
			System.out.println("Response Message :" + message);

			HttpEntity ent = httpResponse.getEntity();

			if (ent != null) {

				InputStream instream = ent.getContent();
				String response = convertStreamToString(instream);
				System.out.println("Lang response: " + response);

				System.out.println("Response Code: " + responseCode); 

				Editor editor = prefs.edit();
				editor.putString("languagesJSON", response);
				editor.apply();
				parseLanguagesJSON(response, true);

				instream.close();
			}

		} catch (Exception ex) {
			responseCode = -1;
			Log.i("JSON parsing error!!", "---------------------");
			ex.printStackTrace();
		}
	}

	/**
	 * Appends parsed entries to languageList without clearing it. Each element needs language,
	 * langOrigName, shorty, iconRel and disable; a missing key throws JSONException, which ends
	 * the loop and keeps the rows added so far.
	 */
	public void parseLanguagesJSON(String json, boolean isOnline) {
		JSONObject langJSON = null;
		if (json != null) {
			try {
				langJSON = new JSONObject(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A null input skips parsing and leads to the WiFi dialog below.
			langJSON = null;
		}
		if (langJSON != null) {
			try {
				JSONArray langs = langJSON.getJSONArray("languages");
				for (int i = 0; i < langs.length(); i++) {
					LanguageOBject lo = new LanguageOBject(langs.getJSONObject(
							i).getString("language"), langs.getJSONObject(i)
							.getString("langOrigName"), langs.getJSONObject(i)
							.getString("shorty"), langs.getJSONObject(i)
							.getString("iconRel"), langs.getJSONObject(i)
							.getBoolean("disable"));
					languageList.add(lo);

				}
				buttonsAdded = true;
				// On the online path GetLanguagesJSONTask.onPostExecute attaches the adapter, so
				// only the offline path posts it here.
				if (!isOnline) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							container.setBackgroundColor(Color
									.parseColor("#244254"));
							langListView.setAdapter(new LangListAdapter());
							langListView.setVisibility(View.VISIBLE);
						}
					}, 3000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
			showGreskaDialogBox("Internet?", "Turn on WiFi please and try again.",
					LanguageSelectPrefs.this);

	}

	/**
	 * Ok opens the system WiFi settings screen; the dialog has no other button.
	 */
	public void showGreskaDialogBox(String title, String message, Context c) {

		try {
			AlertDialog.Builder myBuilder = new AlertDialog.Builder(c);
			Drawable img = CheckConnectivity.getMyMarker(c, R.drawable.greska32);

			myBuilder.setIcon(img).setTitle(title)
					.setMessage(message + "\n")
					 
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class GetLanguagesJSONTask extends AsyncTask<String, Void, Void> {
		/**
		 * Loading dialog shown while getLanguagesJSON runs.
		 */
		private final ProgressDialog dialog = new ProgressDialog(
				LanguageSelectPrefs.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Loading, please wait...");
			this.dialog.show();

		}

		@Override
		protected Void doInBackground(String... args) {

			getLanguagesJSON(LANG_URL);
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {

			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			this.dialog.cancel();
			// Only status 200 shows the list directly; anything else reparses the cached langJSON
			// with isOnline false, which shows the list or, with no cache, the WiFi dialog.
			if (responseCode == 200) {
				System.out.println("JSON OK");
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						container.setBackgroundColor(Color.parseColor("#244254"));
						langListView.setAdapter(new LangListAdapter());
						langListView.setVisibility(View.VISIBLE);
					}
				}, 3000);
			} else {
				Toast.makeText(
						LanguageSelectPrefs.this,
						"JSON parsing error...try to load local JSON",
						Toast.LENGTH_LONG).show();
				parseLanguagesJSON(langJSON, false);
			}
		}
	}

	/**
	 * Reads line by line and appends "\n" after every line, so non-empty output ends with a
	 * newline; on IOException the text read so far is returned.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// For example, at 480 dpi the factor is 3, so 10 dp gives 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Binds languageList to rows of R.layout.language_row, each sized to the per-row height
	 * computed in onCreate.
	 */
	public class LangListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return languageList.size();
		}

		@Override
		public Object getItem(int position) {
			return languageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0; the click listener relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View v = getLayoutInflater().inflate(R.layout.language_row, parent,
					false);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, height);
			v.setLayoutParams(params);
			ImageView img = (ImageView) v.findViewById(R.id.imageView1);
	        // The flag comes from the English name, while the text shows the native name.
	        img.setImageResource(getImagePic(languageList.get(position).getLanguage()));		
	        TextView txt = (TextView) v.findViewById(R.id.textView1);
	        txt.setText(languageList.get(position).getLangOrigName());
			return v;
		}

	}

	/**
	 * Holds one language row: English name, native name, short code, relative icon path and the
	 * disable flag.
	 */
	public class LanguageOBject {
		private String language;
		private String langOrigName;
		private String shorty;
		private String relUrl;
		private boolean disable;

		public LanguageOBject(String language, String langOrigName,
				String shorty, String relUrl, boolean visible) {
			this.language = language;
			this.langOrigName = langOrigName;
			this.shorty = shorty;
			this.relUrl = relUrl;
			// The fifth constructor argument is stored as disable; every built-in row passes true.
			this.disable = visible;

		}

		public boolean isDisable() {
			return disable;
		}

		public void setDisable(boolean disable) {
			this.disable = disable;
		}

		public String getLanguage() {
			return language;
		}

		public void setLanguage(String language) {
			this.language = language;
		}

		public String getLangOrigName() {
			return langOrigName;
		}

		public void setLangOrigName(String langOrigName) {
			this.langOrigName = langOrigName;
		}

		public String getShorty() {
			return shorty;
		}

		public void setShorty(String shorty) {
			this.shorty = shorty;
		}

		public String getRelUrl() {

			// The relative path is prefixed with Constants.base_url on each call.
			return Constants.base_url + this.relUrl;
		}

		public void setRelUrl(String relUrl) {
			this.relUrl = relUrl;
		}

	}
}
