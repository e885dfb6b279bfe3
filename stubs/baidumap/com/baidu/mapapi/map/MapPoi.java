// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map), which no registry here serves:
// a point of interest on the map; the stand-in map shows none.
package com.baidu.mapapi.map;

public class MapPoi {
}
