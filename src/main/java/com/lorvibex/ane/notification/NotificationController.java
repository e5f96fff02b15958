/*
 * Keeps a list of scheduled notification records, posts and cancels Android notifications for
 * them, and persists the list to notifications.bin in the app's files directory. update() replaces
 * the list from a serialized blob keyed by a hash. process() decides which records to show, cancel
 * or drop, and restoreTimers() schedules a periodic WorkManager request for NotificationWork. All
 * state lives in the one lazily created instance from getInstance(), whose public entry points are
 * synchronized on it, and initialize() must run first because update() and process() use the
 * context it stores.
 */
package com.lorvibex.ane.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationController
{
	private static final String LOG_TAG = "LorvibexANE.Notif";

	private static final boolean DEBUG = false;

	/**
	 * Only the first initialize() call takes effect; a later call with another context is ignored.
	 */
	private boolean initialized = false;

	private ArrayList<NotificationRecord> records = new ArrayList<NotificationRecord>();
	private String playerName = "";
	private Context context;
	/**
	 * Set by write() and when no file exists; read() skips the disk while it is set, and update()
	 * reloads from disk while it is clear.
	 */
	private boolean cached;
	/**
	 * Hash of the blob the current records came from; null when no file exists or the last read
	 * failed, so any incoming hash then counts as new.
	 */
	private String currentHash;
	private boolean active;

	public synchronized void initialize(Context context)
	{
		if(initialized)
		{
			return;
		}
		initialized = true;

		this.context = context;
		read();
	}

	/**
	 * Rounds the clock up to the next period boundary: with 900000 ms, a time of 1000 gives
	 * 900000, and an exact 900000 gives 1800000, a whole period later.
	 */
	private long currentTimeRounded()
	{
		long time = System.currentTimeMillis();
		return (time + NotificationPeriod) / NotificationPeriod * NotificationPeriod;
	}

	public synchronized void restoreTimers()
	{
        // The interval is never below WorkManager's minimum periodic interval, and the flex window
        // is the library's minimum flex.
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(NotificationWork.class, Math.max(NotificationPeriod, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS), TimeUnit.MILLISECONDS, PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS, TimeUnit.MILLISECONDS);

        PeriodicWorkRequest request = builder.build();

        // Cancels every work request of the app before enqueueing, so repeated calls leave one
        // periodic request rather than stacking copies.
        WorkManager.getInstance().cancelAllWork();
        WorkManager.getInstance().enqueue(request);
	}

	/**
	 * A lower priority number wins, and on equal priority the later beginTime wins: priorities 1
	 * and 2 pick 1, and two priority-1 records beginning at 100 and 200 pick the one at 200.
	 */
	private boolean takesPriorityOver(NotificationRecord r1, NotificationRecord r2)
	{
		if(r1.priority < r2.priority)
		{
			return true;
		}
		if(r1.priority > r2.priority)
		{
			return false;
		}
		return r1.beginTime > r2.beginTime;
	}
	
	/**
	 * Times are epoch seconds; a deleteTime of 0 means the record is never removed by time.
	 */
	public boolean shouldRemove(int currentTime, NotificationRecord r)
	{
		return r.deleteTime != 0 && r.deleteTime < currentTime;
	}


	private boolean disableNight = true;

	/**
	 * A record may show up to SHOW_GRACE_PERIOD (60 s) before its beginTime, so beginTime 1060
	 * passes at 1000; an endTime or deleteTime of 0 sets no upper limit.
	 */
	public boolean canSpawn(int currentTime, NotificationRecord r) {
		return r.beginTime <= currentTime + SHOW_GRACE_PERIOD && (r.endTime == 0 || r.endTime >= currentTime) && (r.deleteTime == 0 || r.deleteTime >= currentTime);
	}

	private static final Pattern pattern = Pattern.compile("\\{([0-9]+);([0-9]+)\\}");
	private static final int SHOW_GRACE_PERIOD = 60;
	private static final long NotificationPeriod = 15 * 60 * 1000;

	/**
	 * Copies the text, replacing each "{a;b}" with the chars of codes a and b, so "x{72;105}y"
	 * becomes "xHiy". Each code is cast to char, keeping only its low 16 bits, and a number too
	 * large for int throws NumberFormatException.
	 */
	private String processText(String str) {
		StringBuilder sb = new StringBuilder();
		int old = 0;
		Matcher m = pattern.matcher(str);
		while(m.find()) {
			MatchResult mr = m.toMatchResult();
			int c1 = Integer.parseInt(mr.group(1));
			int c2 = Integer.parseInt(mr.group(2));
			char[] ca = new char[] { (char) c1, (char) c2 };
			sb.append(str, old, mr.start());
			old = mr.end();
			sb.append(ca);
		}
		sb.append(str, old, str.length());
		return sb.toString();
	}

	private HashSet<NotificationRecord> toRemove;

	/**
	 * Builds a VIEW intent for "<package>://bynotif?type=<type>". The notification ID is the
	 * request code, so each notification gets its own PendingIntent, and FLAG_UPDATE_CURRENT
	 * refreshes one that already matches.
	 */
	private PendingIntent buildPendingIntent(int notif, String type) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(context.getPackageName());
		builder.authority("bynotif");
		builder.appendQueryParameter("type", type);
		Uri uri = builder.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// Ensures that the launched app is not re-created if it's already running
		// i.e. this flag starts the earliest activity of your app in this task
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getActivity(context, notif, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Makes three passes over the records: it drops expired ones and keeps the best spawnable
	 * record per collapseID, then marks spawnable losers for removal, then posts the winners that
	 * have no ID yet. Removed records have their notifications cancelled, and the file is
	 * rewritten only when something changed.
	 */
	public synchronized void process()
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int currentTime = (int)(System.currentTimeMillis() / 1000);

		HashMap<String, NotificationRecord> map = new HashMap<>();
		HashSet<NotificationRecord> set = new HashSet<>();
		HashSet<NotificationRecord> kill = new HashSet<>();

		String pName = playerName;
		if(playerName.length() == 0)
		{
			// An empty player name falls back to the notification_default_player string resource.
			pName = context.getString(context.getResources().getIdentifier("notification_default_player", "string", context.getPackageName()));
		}

		boolean wasChanged = false;
		int currentID = 0;

		// New IDs start above the highest ID of any stored record, so they cannot clash with one
		// already posted.
		for(NotificationRecord r : records)
		{
			currentID = Math.max(currentID, r.notificationID);
		}

		for(NotificationRecord r : records)
		{
			if(shouldRemove(currentTime, r))
			{
				kill.add(r);
				continue;
			}

			if(!canSpawn(currentTime, r))
			{
				continue;
			}

			NotificationRecord prev = map.get(r.collapseID);

			if(prev == null || takesPriorityOver(r, prev))
			{
				map.put(r.collapseID, r);
			}
		}

		set.addAll(map.values());

		for(NotificationRecord r : records)
		{
			// A spawnable record that lost its collapse group is removed, and its notification is
			// cancelled if it was posted, so only the winner stays visible.
			if(canSpawn(currentTime, r) && !set.contains(r))
			{
				kill.add(r);
			}
		}

		boolean allowSpawn = true;
		// From 23:00 to 07:59 local time nothing new is posted, but removals still happen. Winners
		// keep ID 0 and are posted on a later call.
		if(disableNight)
		{
			Date now = Calendar.getInstance().getTime();
			if(now.getHours() < 8 || now.getHours() >= 23) {
				allowSpawn = false;
			}
		}

		if(allowSpawn)
		{
			for (NotificationRecord r : set) {
				// A nonzero ID means the record is already posted, so it is not shown again.
				if (r.notificationID != 0) {
					continue;
				}
				int textID = context.getResources().getIdentifier("notification_" + r.text, "string", context.getPackageName());
				// A record with no notification_<text> string resource is dropped.
				if (textID == 0) {
					kill.add(r);
					continue;
				}

				currentID++;
				r.notificationID = currentID;
				wasChanged = true;
				CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
				// The resource string is formatted with the player name as its argument before the
				// "{a;b}" codes are expanded.
				String text = processText(context.getString(textID, pName));

				Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),context.getApplicationInfo().icon);
				PendingIntent pi = buildPendingIntent(r.notificationID, r.typeID);

				// DEFAULT_ALL turns on sound, vibration and lights.
				Notification notification =  new NotificationCompat.Builder(context, r.channelID)
						.setAutoCancel(true)
						.setContentIntent(pi)
						.setContentTitle(title)
						.setContentText(text)
						.setSmallIcon(context.getApplicationInfo().icon)
						.setLargeIcon(largeIcon)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
						.setDefaults(NotificationCompat.DEFAULT_ALL)
						.setPriority(NotificationCompat.PRIORITY_MAX)
						.setChannelId(r.channelID)
						.setWhen(System.currentTimeMillis())
						.build();

				notificationManager.notify(r.notificationID, notification);
			}
		}

		if(kill.size() > 0)
		{
			for(NotificationRecord r : kill)
			{
				if(r.notificationID != 0)
				{
					notificationManager.cancel(r.notificationID);
				}
			}

			records.removeAll(kill);
			wasChanged = true;
		}

		if(wasChanged)
		{
			write();
		}
	}

	public synchronized void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Cancels all of the app's notifications first, even when the hash matches and the records
	 * stay unchanged. The blob has the file's layout without the leading hash.
	 */
	public synchronized void update(String hash, byte[] bytes)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancelAll();

		if(!cached)
		{
			// Loading first makes currentHash match the stored file, so a blob identical to what
			// is on disk is skipped.
			read();
		}

		if(hash.equals(currentHash))
		{
			return;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream in = new DataInputStream(bais);

		try
		{
			// The hash is replaced and the list is cleared before parsing, so a truncated blob
			// leaves the records read so far under the new hash, and write() still saves them.
			currentHash = hash;
			records.clear();
			playerName = in.readUTF();
			disableNight = in.readByte() != 0;
			int count = in.readInt();
			for(int i = 0; i < count; i++)
			{
				records.add(NotificationRecord.Read(in));
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				bais.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		write();
	}

	/**
	 * File layout: hash, player name, night flag byte, record count, then each record via
	 * NotificationRecord.save(). cached is set even if writing fails.
	 */
	private void write()
	{
		cached = true;
		File file = getFile();
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		DataOutputStream out = null;
		try
		{
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			out = new DataOutputStream(bos);
			// A hash cleared by a failed read is saved as an empty string.
			out.writeUTF(currentHash == null ? "" : currentHash);
			out.writeUTF(playerName);
			out.writeByte(disableNight ? 1 : 0);
			out.writeInt(records.size());
			for(NotificationRecord r : records)
			{
				r.save(out);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if(bos != null)
			{
				try
				{
					bos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private File getFile()
	{
		return new File(context.getFilesDir(), "notifications.bin");
	}

	/**
	 * Reads the layout write() produces. Records are cleared first, so a failed read keeps only
	 * the records parsed so far and leaves the hash null. A successful read leaves cached false,
	 * so update() reads the file again on each call until a write sets it.
	 */
	private void read()
	{
		if(cached)
		{
			return;
		}
		File file = getFile();
		if(!file.exists())
		{
			cached = true;
			currentHash = null;
			records.clear();
			return;
		}
		records.clear();

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DataInputStream in = null;

		try
		{
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			in = new DataInputStream(bis);
			currentHash = in.readUTF();
			playerName = in.readUTF();
			disableNight = in.readByte() != 0;
			int count = in.readInt();
			for(int i = 0; i < count; i++)
			{
				records.add(NotificationRecord.Read(in));
			}
			in.close();
			bis.close();
			fis.close();
		} catch (IOException e)
		{
			e.printStackTrace();
			currentHash = null;
		} finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if(bis != null)
			{
				try
				{
					bis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created on the first getInstance() call and kept in this static field from then on.
	 */
	private static NotificationController _Instance = null;

	public static synchronized NotificationController getInstance()
	{
		if(_Instance == null)
		{
			_Instance = new NotificationController();
		}
		return _Instance;
	}
}
