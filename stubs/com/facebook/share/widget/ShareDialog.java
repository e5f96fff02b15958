// Stand-in for the Facebook SDK's ShareDialog: only its Mode is used.
package com.facebook.share.widget;

public class ShareDialog {
	public enum Mode {
		AUTOMATIC
	}
}
