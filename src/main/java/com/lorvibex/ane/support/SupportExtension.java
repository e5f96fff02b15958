/*
 * Provides the Android side of an AIR native extension: getFunctions maps names to FREFunction
 * handlers that ActionScript calls by name. The handlers act on the host activity for advertising
 * ID lookup, files path, keep-screen-on, sharing and store review. Results come back as return
 * values, or for the advertising ID as a later status event. Each handler catches its own errors
 * and logs them instead of throwing into the runtime.
 */
package com.lorvibex.ane.support;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.WindowManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SupportExtension extends ContextBase {
	@Override
	public String getTag() {
		return "support";
	}

	/**
	 * Copies src to dst in 1024-byte chunks until read reports end of stream; nested finally
	 * blocks close the input even when opening the output fails.
	 */
	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * With a uri, shares that content stream with the given mime type and read-permission grant;
	 * without one, shares text only as text/plain.
	 */
	private void share(String title, String subject, String text, Uri uri, String mime) {
		Intent intent;
		if (uri != null) {
			intent = ShareCompat.IntentBuilder.from(getActivity()).addStream(uri).setChooserTitle(title)
					.setSubject(subject).setText(text).setType(mime).getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// On API 16 to 21 the uri is also placed in the intent's ClipData, so the read grant
			// reaches the receiving app.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				intent.setClipData(ClipData.newRawUri("", uri));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		} else {
			intent = ShareCompat.IntentBuilder.from(getActivity()).setChooserTitle(title)
					.setSubject(subject).setText(text).setType("text/plain").getIntent();
		}
		// Checking for a resolving activity first avoids ActivityNotFoundException when nothing
		// can handle the share.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			log("Invoking share chooser...");
			getActivity().startActivity(intent);
		} else {
			log("No activity to serve chooser");
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<>();
		functions.put("initialize", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				dispatchStatusEventAsync("init", "ok");
				return null;
			}
		});

		final SupportExtension extension = this;
		functions.put("query_adid", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				// The application context is captured before the thread starts, so the background
				// lookup does not hold the activity.
				final Context context = extension.getActivity().getApplicationContext();
				// getAdvertisingIdInfo blocks and must not run on the main thread, so the lookup
				// runs on a new thread and the call returns null at once.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
							String id;
							if (adInfo != null) {
								id = adInfo.getId();
							} else {
								// A null info and any exception both produce an empty id, so the
								// caller always gets exactly one "adid" event.
								id = "";
							}
							dispatchStatusEventAsync("adid", id);
							log("ADID: " + id);
						} catch (Exception ignored) {
							dispatchStatusEventAsync("adid", "");
						}
					}
				});
				thread.start();
				return null;
			}
		});
		functions.put("get_files_path", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				FREObject object = null;
				try {
					// Returns the app's internal files directory as a string, or null if it cannot
					// be built.
					object = FREObject.newObject(getActivity().getApplicationContext().getFilesDir().toString());
				} catch (Throwable err) {
					log("exception in get_files_path: " + Utils.ExceptionToString(err));
				}
				return object;
			}
		});
		functions.put("set_keep_awake", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				try {
					// Argument 0 is a boolean: true keeps the screen on for this window, false
					// clears that flag.
					boolean flag = freObjects[0].getAsBool();
					if (flag) {
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} else {
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				} catch (Throwable err) {
					log("exception in set_keep_awake: " + Utils.ExceptionToString(err));
				}
				return null;
			}
		});
		functions.put("share", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				try {
					// Arguments are title, subject, text, file path, mime type and FileProvider
					// authority, in indexes 0 to 5.
					File file = new File(freObjects[3].getAsString());
					String title = freObjects[0].getAsString();
					String subject = freObjects[1].getAsString();
					String text = freObjects[2].getAsString();
					String mime = freObjects[4].getAsString();
					String authority = freObjects[5].getAsString();
					// Below API 16 the file and mime are ignored and only text is shared.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						share(title, subject, text, null, null);
					} else {
						// getUriForFile throws if the file is outside the provider's configured
						// paths; the catch below logs it and nothing is shared.
						Uri uri = FileProvider.getUriForFile(getActivity(), authority, file);
						share(title, subject, text, uri, mime);
					}
				} catch (Throwable err) {
					log("exception in share: " + Utils.ExceptionToString(err));
				}
				return null;
			}
		});
		functions.put("open_review", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				try {
					String packageID = freObjects[0].getAsString();
					try {
						Uri uri = Uri.parse("market://details?id=" + packageID);
						Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
						getActivity().startActivity(goMarket);
					} catch (ActivityNotFoundException e) {
						Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageID);
						Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
						getActivity().startActivity(goMarket);
					}
				} catch (Throwable err) {
					log("exception in open_review: " + Utils.ExceptionToString(err));
				}
				return null;
			}
		});
		return functions;
	}

	/**
	 * Nothing to release, since no resources are held between calls.
	 */
	@Override
	public void dispose() {

	}
}
