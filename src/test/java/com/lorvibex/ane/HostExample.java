package com.lorvibex.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host example: does the AIR runtime's part under Robolectric, the device. It starts what the
 * OS starts from the manifest, creates LorvibexANE and its contexts by name, and runs the calls
 * file named by the "calls" property: one call a line, context|function|arg|arg..., where an arg
 * true or false is a boolean, @path a ByteArray of that file's bytes (relative to the calls file)
 * and anything else a string, in which $FILES stands for the app's files directory. It prints each
 * return value and status event as they come, then runs the periodic work once as the OS's job
 * scheduler would, and prints the posted notifications and the started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(HostExample.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final AtomicInteger eventCount = new AtomicInteger();

	@Test
	public void run() throws Exception {
		startDevice();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		offerShareTarget(activity);
		File calls = new File(System.getProperty("calls"));
		LorvibexANE extension = new LorvibexANE();
		extension.initialize();
		Map<String, FREContext> contexts = new HashMap<>();
		Map<String, Map<String, FREFunction>> functions = new HashMap<>();
		for (String line : Files.readAllLines(calls.toPath())) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|", -1);
			final String name = parts[0];
			if (!contexts.containsKey(name)) {
				FREContext context = extension.createContext(name);
				if (context != null) {
					context.attach(activity, (code, level) -> {
						eventCount.incrementAndGet();
						System.out.println("event " + name + " " + code + " " + level);
					});
					functions.put(name, context.getFunctions());
				}
				contexts.put(name, context);
			}
			FREContext context = contexts.get(name);
			FREFunction function = context == null ? null : functions.get(name).get(parts[1]);
			if (function == null) {
				System.out.println("no function " + name + "." + parts[1]);
				continue;
			}
			FREObject[] args = new FREObject[parts.length - 2];
			for (int i = 0; i < args.length; i++) {
				args[i] = arg(parts[i + 2].replace("$FILES", activity.getFilesDir().getPath()), calls.getAbsoluteFile().getParentFile());
			}
			FREObject result = function.call(context, args);
			System.out.println("return " + name + "." + parts[1] + " " + result);
			idle();
		}
		waitForLateEvents();
		runPeriodicWork();
		NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
		for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
			System.out.println("notification channel=" + notification.getChannelId()
					+ " title=" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
					+ " opens=" + shadowOf(notification.contentIntent).getSavedIntent().getData());
		}
		List<Intent> startedActivities = new ArrayList<>();
		Intent next;
		while ((next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
			startedActivities.add(0, next);
		}
		for (Intent started : startedActivities) {
			StringBuilder extras = new StringBuilder();
			Bundle bundle = started.getExtras();
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					extras.append(' ').append(key).append('=').append(bundle.get(key));
				}
			}
			System.out.println("activity " + started.getAction() + " data=" + started.getData()
					+ " type=" + started.getType() + extras);
		}
	}

	private static FREObject arg(String text, File dir) throws Exception {
		if (text.equals("true") || text.equals("false")) {
			return FREObject.newObject(Boolean.parseBoolean(text));
		}
		if (text.startsWith("@")) {
			return new FREByteArray(Files.readAllBytes(new File(dir, text.substring(1)).toPath()));
		}
		return FREObject.newObject(text);
	}

	/** As the running app would, lets events from background threads come until none has for a while. */
	private void waitForLateEvents() throws InterruptedException {
		int quiet = 0;
		for (int i = 0; i < 100 && quiet < 5; i++) {
			int before = eventCount.get();
			idle();
			Thread.sleep(100);
			quiet = eventCount.get() == before ? quiet + 1 : 0;
		}
	}

	/** The device offers one share target, as a phone with one sharing app would. */
	public static void offerShareTarget(Activity activity) throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("*/*");
		offerActivity(activity, "com.example.share", filter);
	}

	/** Another app's activity, taking the default category and what the filter names. */
	public static void offerActivity(Activity activity, String packageName, IntentFilter filter) throws Exception {
		ComponentName target = new ComponentName(packageName, packageName + ".Main");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the OS starts from the manifest: Robolectric starts no content provider itself. */
	public static void startDevice() {
		Robolectric.setupContentProvider(WorkManagerInitializer.class);
	}

	/** WorkManager's statics outlive a test in the same sandbox: drain, close and forget it. */
	public static void stopDevice() throws Exception {
		WorkManagerImpl workManager = WorkManagerImpl.getInstance();
		if (workManager != null) {
			drain(workManager);
			workManager.getWorkDatabase().close();
		}
		WorkManagerImpl.setDelegate(null);
		Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	public static void drain(WorkManagerImpl workManager) throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		workManager.getWorkTaskExecutor().executeOnBackgroundThread(latch::countDown);
		while (!latch.await(10, TimeUnit.MILLISECONDS)) {
			idle();
		}
	}

	/** Runs each pending job as the OS's job scheduler does when its period is met. */
	public static void runPeriodicWork() throws InterruptedException {
		WorkManagerImpl workManager = WorkManagerImpl.getInstance();
		drain(workManager);
		JobScheduler scheduler = workManager.getApplicationContext().getSystemService(JobScheduler.class);
		for (JobInfo job : scheduler.getAllPendingJobs()) {
			AtomicBoolean done = new AtomicBoolean();
			workManager.getProcessor().addExecutionListener((id, reschedule) -> done.set(true));
			workManager.startWork(job.getExtras().getString("EXTRA_WORK_SPEC_ID"));
			for (int waited = 0; !done.get(); waited += 10) {
				if (waited > 10000) {
					throw new IllegalStateException("the periodic work did not finish");
				}
				idle();
				Thread.sleep(10);
			}
		}
	}
}
