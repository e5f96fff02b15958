/*
 * Registers one native-extension call, "initialize", which takes an app GUID string from the first
 * argument and configures the Kochava tracker with it through the activity's application context.
 * On success it reports back with an asynchronous "init"/"ok" status event.
 */
package com.lorvibex.ane.kochava;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.kochava.base.Tracker;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.util.HashMap;
import java.util.Map;

public class KochavaExtension extends ContextBase
{
	@Override
	public String getTag()
	{
		return "kochava";
	}
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		
		final KochavaExtension extension = this;
		map.put("initialize", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args)
			{
				try
				{
					final String guid = args[0].getAsString();
					Tracker.configure
					(
						new Tracker.Configuration(extension.getActivity().getApplicationContext())
							.setAppGuid(guid)
					);
					// Reached only when configure returns normally; any failure, including a
					// missing argument, is logged instead and no status event is sent.
					dispatchStatusEventAsync("init", "ok");
				}
				catch(Throwable err)
				{
					log("exception in initialize: " + Utils.ExceptionToString(err));
				}
				return null;
			}
		});
		
		return map;
	}
	
	@Override
	public void dispose()
	{
		
	}
}
