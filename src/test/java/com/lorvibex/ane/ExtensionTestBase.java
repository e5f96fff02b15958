package com.lorvibex.ane;

import android.app.Activity;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A context as the program joins it: created by LorvibexANE, attached to an activity, called through its function map. */
@RunWith(RobolectricTestRunner.class)
public abstract class ExtensionTestBase {
	protected Activity activity;
	protected FREContext context;
	protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private Map<String, FREFunction> functions;

	@Before
	public void createActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected void open(String name) {
		context = new LorvibexANE().createContext(name);
		context.attach(activity, (code, level) -> events.add(code + " " + level));
		functions = context.getFunctions();
	}

	/** Calls a function with strings, booleans and byte arrays as ActionScript would pass them, then lets the main looper run. */
	protected FREObject call(String function, Object... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof Boolean) {
				objects[i] = FREObject.newObject((Boolean) args[i]);
			} else if (args[i] instanceof byte[]) {
				objects[i] = new FREByteArray((byte[]) args[i]);
			} else {
				objects[i] = FREObject.newObject((String) args[i]);
			}
		}
		FREObject result = functions.get(function).call(context, objects);
		HostExample.idle();
		return result;
	}

	protected String callForString(String function, Object... args) {
		FREObject result = call(function, args);
		return result == null ? null : result.getAsString();
	}
}
