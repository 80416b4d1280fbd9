/*
 * Serves a GridView from a list of prebuilt thumbnail views. The count and items come straight
 * from that list, and each item's id is its position. getView hands back the list's own view
 * rather than reusing convertView.
 */
package com.dalvetec.familyfridge;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

/**
 * Hands the gallery's thumbnail views to its GridView, in list order.
 */
public class ImageGridAdapter extends BaseAdapter {

	/**
	 * The height the gallery makes its thumbnails, and so the height of each cell.
	 */
	static final int THUMB_SIZE = 200;
	/**
	 * The list is held, not copied, so the grid sees changes to it once it is told its data
	 * changed.
	 */
	private List<Object> thumbs;

	public ImageGridAdapter(Activity activity, List<Object> thumbs) {
		this.thumbs = thumbs;
	}

	public int getCount() {
		return thumbs.size();
	}

	public Object getItem(int position) {
		return thumbs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Every entry must be an ImageThumbView, or this cast fails.
		ImageThumbView thumb = (ImageThumbView) thumbs.get(position);
		// An ImageView without a drawable measures nothing, so the cell is sized here, once: the
		// GridView keeps its own flags in these params.
		if (thumb.getLayoutParams() == null) thumb.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, THUMB_SIZE));
		return thumb;
	}
}
