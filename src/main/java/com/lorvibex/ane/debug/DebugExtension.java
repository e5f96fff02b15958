/*
 * Provides a debug context whose ActionScript calls are mostly no-ops: initialize only reports
 * init ok; crash, update_user_info and set_exception_handler return null; and get_log returns the
 * device log. The functions share no state.
 */
package com.lorvibex.ane.debug;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class DebugExtension extends ContextBase {
	@Override
	public String getTag() {
		return "debug";
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		
		// Reports init with status ok asynchronously and does no other setup.
		functions.put("initialize", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				dispatchStatusEventAsync("init", "ok");
				return null;
			}
		});
		// Returns null without doing anything, as do the next two functions.
		functions.put("crash", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				return null;
			}
		});
		functions.put("update_user_info", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] args) {
				return null;
			}
		});
		functions.put("set_exception_handler", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				return null;
			}
		});
		// Runs logcat -d, which dumps the current log and exits, so the read loop ends at end of
		// stream; lines are rejoined with newline endings. Any failure is logged and null
		// returned.
		functions.put("get_log", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				FREObject result = null;
				Process process = null;
				try {
					log("about to start logcat");
					process = Runtime.getRuntime().exec("logcat -d");
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(process.getInputStream()));

					StringBuilder log = new StringBuilder();
					String line = "";
					while ((line = bufferedReader.readLine()) != null) {
						log.append(line);
						log.append('\n');
					}
					log("logcat completed successfully");
					result = FREObject.newObject(log.toString());
				} catch(Throwable e) {
					log("in initialize: " + Utils.ExceptionToString(e));
				} finally {
					// Destroying the process also closes its streams, and with them the reader.
					if(process != null) {
						process.destroy();
					}
				}
				return result;
			}
		});
		return functions;
	}
	
	@Override
	public void dispose() {
	
	}
}
