// Stand-in for the Baidu Map SDK 2.x Overlay: the common type of the layers in MapView.getOverlays().
package com.baidu.mapapi.map;

public abstract class Overlay {
}
