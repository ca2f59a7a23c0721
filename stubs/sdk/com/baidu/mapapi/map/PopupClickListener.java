// Stand-in for the Baidu Map SDK 2.x PopupClickListener: told which bitmap of a shown popup was tapped.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
