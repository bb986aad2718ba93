// Stand-in for AMap Navi SDK's PathPlanningStrategy: the driving route strategies.
package com.amap.api.navi.enums;

public class PathPlanningStrategy {

    public static final int DRIVING_DEFAULT = 0;
}
