// Stand-in for ironSource's Placement (an ad service): the placement an ad was shown in.
package com.ironsource.mediationsdk.model;

public class Placement {
	private final String placementName;

	public Placement(String placementName) {
		this.placementName = placementName;
	}

	public String getPlacementName() {
		return placementName;
	}
}
