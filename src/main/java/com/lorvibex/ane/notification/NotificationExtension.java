/*
 * Exposes four native-extension calls. "initialize" sets up the shared NotificationController and
 * reschedules its periodic work, "create_channel" registers an Android notification channel,
 * "set_active" passes a flag to the controller, and "update" hands it a hash string and a byte
 * array. Every call catches any Throwable, logs it and returns null.
 */
package com.lorvibex.ane.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class NotificationExtension extends ContextBase
{
	@Override
	public String getTag()
	{
		return "notification";
	}
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();

		final NotificationExtension extension = this;
		map.put("initialize", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args)
			{
				try
				{
					NotificationController.getInstance().initialize(extension.getActivity().getApplicationContext());
					// Runs on every call, even when the controller was already initialized, so the
					// periodic request is replaced each time.
					NotificationController.getInstance().restoreTimers();
				}
				catch(Throwable err)
				{
					log("exception in initialize: " + Utils.ExceptionToString(err));
				}
				return null;
			}
		});
		map.put("create_channel", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args)
			{
				try
				{
					String channelID = args[0].getAsString();
					// Notification channels exist only from Android 8.0 (API 26); on older
					// versions this call only logs.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						Context ac = extension.getActivity();
						// Name and description come from the string resources
						// notification_channel_name_<id> and notification_channel_desc_<id>. If
						// one is missing, the identifier is 0, getString throws, and the error is
						// logged with no channel created.
						String name = ac.getString(ac.getResources().getIdentifier("notification_channel_name_" + channelID, "string", ac.getPackageName()));
						String description = ac.getString(ac.getResources().getIdentifier("notification_channel_desc_" + channelID, "string", ac.getPackageName()));
						log("creating channel " + channelID + " with name=" + name + " and description=" + description);
						int importance = NotificationManager.IMPORTANCE_DEFAULT;
						NotificationChannel channel = new NotificationChannel(channelID, name, importance);
						channel.setDescription(description);

						NotificationManager notificationManager = ac.getSystemService(NotificationManager.class);
						notificationManager.createNotificationChannel(channel);

						log("successfully created channel " + channelID);
					}
					else
					{
						log("channels are not available - version is too low");
					}
				}
				catch(Throwable err)
				{
					log("exception in create_channel: " + Utils.ExceptionToString(err));
				}
				return null;
			}
		});
		map.put("set_active", new FREFunction()
		{
			@Override
			public FREObject call(FREContext context, FREObject[] args)
			{
				try
				{
					NotificationController.getInstance().setActive(args[0].getAsBool());
				}
				catch(Throwable err)
				{
					log("exception in set_active: " + Utils.ExceptionToString(err));
				}
				return null;
			}
		});
		map.put("update", new FREFunction()
		{
			@Override
			public FREObject call(FREContext context, FREObject[] args)
			{
				try
				{
					// args[0] is the hash string and args[1] a ByteArray. Its bytes are copied
					// into a Java array between acquire() and release(), so the controller parses
					// its own copy.
					FREByteArray bin = (FREByteArray) args[1];
					bin.acquire();
					byte[] bytes = new byte[(int) bin.getLength()];
					ByteBuffer bb = bin.getBytes();
					bb.get(bytes);
					bin.release();
					NotificationController.getInstance().update(args[0].getAsString(), bytes);
				}
				catch(Throwable err)
				{
					log("exception in update: " + Utils.ExceptionToString(err));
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
