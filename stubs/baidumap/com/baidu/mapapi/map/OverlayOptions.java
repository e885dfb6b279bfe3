// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map), which no registry here
// serves: what an overlay added to the map is built from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
