/*
 * Runs the notification context against Robolectric's notification manager, job scheduler and
 * WorkManager. Before each test the controller singleton is cleared, WorkManager started, the
 * context opened and initialize called; afterwards the default time zone is reset and WorkManager
 * drained and forgotten so nothing carries over. Payloads follow the layout update reads: player
 * name as UTF, a night flag byte, a record count, then each record's own save output.
 * Notifications come from starting NotificationService directly or from running the scheduled
 * periodic work.
 */
package com.lorvibex.ane.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import androidx.work.impl.WorkManagerImpl;

import com.lorvibex.ane.ExtensionTestBase;
import com.lorvibex.ane.HostExample;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationExtensionTest extends ExtensionTestBase {
	/**
	 * Seconds since the epoch, as an int like the record times, so begin and delete times can be
	 * set relative to this moment.
	 */
	private final int now = (int) (System.currentTimeMillis() / 1000);
	private NotificationManager manager;

	@Before
	public void startDevice() throws Exception {
		newController();
		HostExample.startDevice();
		manager = activity.getSystemService(NotificationManager.class);
		open("notification");
		call("initialize");
	}

	@After
	public void stopDevice() throws Exception {
		TimeZone.setDefault(null);
		HostExample.stopDevice();
	}

	/** As in a new process: the next initialize makes a new controller. */
	private static void newController() throws Exception {
		Field instance = NotificationController.class.getDeclaredField("_Instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static Object controllerField(String name) throws Exception {
		Field field = NotificationController.class.getDeclaredField(name);
		field.setAccessible(true);
		// Reads a private field by reflection from the current singleton, so it sees whatever the
		// latest initialize created.
		return field.get(NotificationController.getInstance());
	}

	private static NotificationRecord record(String type, String collapse, String text, int begin, int delete, int priority) {
		NotificationRecord record = new NotificationRecord();
		record.typeID = type;
		record.collapseID = collapse;
		record.channelID = "general";
		record.text = text;
		record.beginTime = begin;
		record.deleteTime = delete;
		record.priority = priority;
		return record;
	}

	private static byte[] payload(String player, boolean night, NotificationRecord... records) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(player);
		out.writeByte(night ? 1 : 0);
		out.writeInt(records.length);
		for (NotificationRecord record : records) {
			record.save(out);
		}
		return bytes.toByteArray();
	}

	/** Each posted notification as "type:text", sorted. */
	private List<String> posted() {
		List<String> posted = new ArrayList<String>();
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
			// The record's type is read back from the type query parameter of the data URI the
			// notification opens.
			posted.add(opens.getData().getQueryParameter("type") + ":" + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		Collections.sort(posted);
		return posted;
	}

	private List<String> remaining() throws Exception {
		List<String> types = new ArrayList<String>();
		for (Object record : (List<?>) controllerField("records")) {
			types.add(((NotificationRecord) record).typeID);
		}
		return types;
	}

	private void startService() {
		Robolectric.buildService(NotificationService.class, new Intent(activity, NotificationService.class)).create().startCommand(0, 1);
	}

	private void setLocalHour(int hour) {
		// Finds the whole-hour offset that makes the local clock read the given hour: for hour 12
		// at 18 UTC, (12 - 18) % 24 is -6, plus 24 and mod 24 gives 18.
		int offset = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
		// Offsets over 12 wrap to negative, keeping the zone between GMT-11 and GMT+12, so offset
		// 18 becomes GMT-6, which reads 12 when UTC is 18.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
	}

	@Test
	public void periodicWorkPostsEachGroupsWinnerWithItsFormattedText() throws Exception {
		// Groups g1 and g2 each post one winner: in g1 a2 beats a1, so the lower priority value
		// wins, and c's text id has no string, so g3 posts nothing.
		call("update", "h1", payload("Ann", false,
				record("a1", "g1", "reminder", now - 100, 0, 2),
				record("a2", "g1", "reminder", now - 100, 0, 1),
				record("b", "g2", "reminder", now - 100, 0, 5),
				record("c", "g3", "no_such_text", now - 100, 0, 1)));
		HostExample.runPeriodicWork();
		assertEquals(Arrays.asList("a2:Ann, your rewards are waiting! \uD83C\uDF81", "b:Ann, your rewards are waiting! \uD83C\uDF81"), posted());
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			assertEquals("general", notification.getChannelId());
			assertEquals("Match Arena", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
			assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getDataString().startsWith("air.com.matcharenagame://bynotif?type="));
		}
	}

	@Test
	public void initializeSchedulesOnePeriodicWorkAndANewControllerReadsTheSavedRecords() throws Exception {
		call("update", "h1", payload("Ann", false, record("a", "g1", "reminder", now - 100, 0, 1)));
		newController();
		call("initialize");
		HostExample.drain(WorkManagerImpl.getInstance());
		List<JobInfo> jobs = activity.getSystemService(JobScheduler.class).getAllPendingJobs();
		assertEquals(1, jobs.size());
		// WorkManager schedules one periodic job every 15 minutes with a 5-minute flex window.
		assertEquals(15 * 60 * 1000, jobs.get(0).getIntervalMillis());
		assertEquals(5 * 60 * 1000, jobs.get(0).getFlexMillis());
		// The new controller reloads the hash and records saved by the earlier update, so starting
		// the service still posts a.
		assertEquals("h1", controllerField("currentHash"));
		startService();
		assertEquals(Arrays.asList("a:Ann, your rewards are waiting! \uD83C\uDF81"), posted());
	}

	@Test
	public void createChannelUsesTheChannelStringsAndOnlyLogsAnUnknownId() {
		call("create_channel", "general");
		call("create_channel", "unknown");
		NotificationChannel channel = manager.getNotificationChannel("general");
		assertEquals("General", channel.getName());
		assertEquals("News and reminders from the game", channel.getDescription());
		assertNull(manager.getNotificationChannel("unknown"));
	}

	@Test
	public void setActiveSetsTheControllersFlag() throws Exception {
		call("set_active", true);
		assertEquals(true, controllerField("active"));
		call("set_active", false);
		assertEquals(false, controllerField("active"));
	}

	@Test
	public void updateCancelsShownNotificationsAndSkipsTheSameHash() throws Exception {
		call("update", "h1", payload("Ann", false, record("a", "g1", "reminder", now - 100, 0, 1)));
		startService();
		assertEquals(1, posted().size());
		// Repeating hash h1 cancels the shown notification but ignores the new record, so the
		// service posts nothing until hash h2 brings b in.
		call("update", "h1", payload("Ann", false, record("b", "g1", "reminder", now - 100, 0, 1)));
		assertEquals(0, posted().size());
		startService();
		assertEquals(0, posted().size());
		call("update", "h2", payload("Ann", false, record("b", "g1", "reminder", now - 100, 0, 1)));
		startService();
		assertEquals(Arrays.asList("b:Ann, your rewards are waiting! \uD83C\uDF81"), posted());
	}

	@Test
	public void processKeepsTheRecordsByTheirTimesAndPriority() throws Exception {
		call("update", "h1", payload("", false,
				record("low", "g1", "reminder", now - 10, 0, 2),
				record("early", "g1", "reminder", now - 100, 0, 1),
				record("late", "g1", "reminder", now - 50, 0, 1),
				record("grace", "g2", "reminder", now + 30, 0, 1),
				record("future", "g3", "reminder", now + 120, 0, 1),
				record("deleted", "g4", "reminder", now - 100, now - 10, 1)));
		startService();
		// Low loses g1 to the priority-1 records, and early loses to late, which begins later;
		// deleted is dropped as its delete time has passed; grace, 30 seconds ahead, posts now,
		// while future, 120 seconds ahead, is kept unposted. An empty player name is shown as
		// Player.
		assertEquals(Arrays.asList("late", "grace", "future"), remaining());
		assertEquals(Arrays.asList("grace:Player, your rewards are waiting! \uD83C\uDF81",
				"late:Player, your rewards are waiting! \uD83C\uDF81"), posted());
	}

	@Test
	public void theNightFlagHoldsNotificationsBackInTheQuietHours() throws Exception {
		call("update", "h1", payload("Ann", true, record("a", "g1", "reminder", now - 100, 0, 1)));
		// With the night flag set, a local hour of 2 holds the notification back, and the same
		// record posts once the hour is 12.
		setLocalHour(2);
		startService();
		assertEquals(0, posted().size());
		setLocalHour(12);
		startService();
		assertEquals(1, posted().size());
	}
}
