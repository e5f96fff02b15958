// Stand-in for the Facebook SDK's CallbackManager: the login callbacks are registered with it;
// the stand-in login answers without an activity result, so it holds nothing.
package com.facebook;

public interface CallbackManager {
	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
			};
		}
	}
}
