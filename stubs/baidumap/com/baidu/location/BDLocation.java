package com.baidu.location;

/**
 * Stand-in for Baidu's location fix (a location service that cannot be had here); the app's
 * LocationDataEvent only carries it.
 */
public class BDLocation {
}
