/*
 * Fills the category grid with rows that each pair a label with an icon, taking both from parallel
 * arrays at the same position. getCount uses only the labels array, so the icon array must have at
 * least as many entries or getView fails on the last rows.
 */
package com.km.photo.mixer.flickr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photo.mixer.R;

public class CategoryAdapter extends BaseAdapter
{
	/**
	 * It is static and each constructor call replaces it, so every instance uses the inflater from
	 * the context of the adapter built most recently.
	 */
	private static LayoutInflater inflater = null;
	
	String[] labels;
	
	Context context;
	
	int[] imageIds;
	
	public CategoryAdapter(Context context, String[] names, int[] ids)
	{
		labels = names;
		this.context = context;
		imageIds = ids;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		return labels.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, boxed as an Integer, rather than the label at that
		// position.
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = new ViewHolder();
		View rowView;
		rowView = inflater.inflate(R.layout.layout_search_item, null);
		holder.labelView = (TextView) rowView.findViewById(R.id.textView1);
		holder.imageView = (ImageView) rowView.findViewById(R.id.imageView1);
		
		holder.labelView.setText(labels[position]);
		holder.imageView.setImageResource(imageIds[position]);
		return rowView;
	}
	
	public class ViewHolder
	{
		TextView labelView;
		ImageView imageView;
	}
}
