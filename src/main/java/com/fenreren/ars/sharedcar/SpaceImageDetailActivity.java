package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 大图浏览：全屏显示 images 中的图片，从 position 开始，左右滑动切换，点击关闭。
 * 打开时从缩略图的位置和大小（locationX、locationY、width、height）放大到全屏。
 */
public class SpaceImageDetailActivity extends Activity {

	private ArrayList<String> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = (ArrayList<String>) getIntent().getSerializableExtra("images");
		Gallery gallery = new Gallery(this);
		gallery.setBackgroundColor(Color.BLACK);
		gallery.setSpacing(0);
		gallery.setAdapter(new ImagesAdapter());
		gallery.setSelection(getIntent().getIntExtra("position", 0));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				finish();
			}
		});
		setContentView(gallery);

		// 从缩略图的矩形放大到全屏
		int width = getIntent().getIntExtra("width", 0);
		int height = getIntent().getIntExtra("height", 0);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		if (width > 0 && height > 0) {
			AnimationSet zoom = new AnimationSet(true);
			zoom.addAnimation(new ScaleAnimation((float) width / screenWidth, 1f, (float) height / screenHeight, 1f));
			zoom.addAnimation(new TranslateAnimation(getIntent().getIntExtra("locationX", 0), 0,
					getIntent().getIntExtra("locationY", 0), 0));
			zoom.setDuration(300);
			gallery.startAnimation(zoom);
		}
	}

	private class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(SpaceImageDetailActivity.this);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(images.get(position), imageView);
			return imageView;
		}
	}
}
