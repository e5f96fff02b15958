// Stand-in for Firebase's instance id (Google's servers): the token is made once per install and
// kept. getInstance() before FirebaseApp.initializeApp throws, as the real one does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
	private final Context context;

	private FirebaseInstanceId(Context context) {
		this.context = context;
	}

	public static FirebaseInstanceId getInstance() {
		return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
	}

	public synchronized Task<InstanceIdResult> getInstanceId() {
		SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
		if (!prefs.contains("token")) {
			prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		final String token = prefs.getString("token", null);
		return new Task<InstanceIdResult>(new InstanceIdResult() {
			@Override
			public String getToken() {
				return token;
			}
		}, null);
	}
}
