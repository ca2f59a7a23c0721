// Stand-in for the Baidu Map SDK 2.x MKGeneralListener, the engine's status callback type taken
// by BMapManager.init. The stand-in has no key or network server, so it reports nothing.
package com.baidu.mapapi;

/**
 * No callbacks here; the SDK's has onGetNetworkState and onGetPermissionState.
 */
public interface MKGeneralListener {
}
