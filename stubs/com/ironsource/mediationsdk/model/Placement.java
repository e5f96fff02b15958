// Stand-in for ironSource's Placement (an ad service): the placement an ad was shown in.
package com.ironsource.mediationsdk.model;

public class Placement {
}
