// Stand-in for the Facebook SDK's GraphRequest: completes on the main looper; "me" answers the
// stand-in user's id and name, any other path an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;

	/**
	 * Parameters and HTTP method are ignored here; the SDK sends them with the request to the
	 * Graph API.
	 */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (accessToken != null && graphPath.equals("me")) {
					String name = FacebookSdk.USER_FIRST_NAME + " " + FacebookSdk.USER_LAST_NAME;
					callback.onCompleted(new GraphResponse("{\"id\":" + JSONObject.quote(accessToken.getUserId())
							+ ",\"name\":" + JSONObject.quote(name) + "}", null));
				} else {
					callback.onCompleted(new GraphResponse(null,
							new FacebookRequestError(2500, 0, "OAuthException", "Unknown path components: /" + graphPath)));
				}
			}
		});
	}
}
