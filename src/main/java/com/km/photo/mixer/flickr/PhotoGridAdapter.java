/*
 * Fills the result grid with one row per Photo, showing its title and its thumbnail, which
 * ImageLoader loads from the thumbnail address. A row is inflated only when the grid offers none
 * to reuse. Each new row keeps its ViewHolder in the view's tag, so a reused row skips the
 * findViewById lookups.
 */
package com.km.photo.mixer.flickr;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photo.mixer.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoGridAdapter extends ArrayAdapter<Photo>
{
	private int layoutResourceId;
	private Context context;
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	/**
	 * This is the shared ImageLoader instance, which must already be configured when the first row
	 * is drawn.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	
	static class ViewHolder
	{
		TextView titleView;
		ImageView imageView;
	}
	
	public PhotoGridAdapter(Context context, int layoutResourceId, ArrayList<Photo> photos)
	{
		super(context, layoutResourceId, photos);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.photos = photos;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ViewHolder holder = null;
		
		// reuse the recycled row and its holder when available
		if (row == null)
		{
			// The context is cast to Activity, so the adapter must be built with an Activity, as
			// FlickrActivity does.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) row.findViewById(R.id.text);
			holder.imageView = (ImageView) row.findViewById(R.id.image);
			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) row.getTag();
		}
		
		// set text and then the image by downloading it from the source URL
		Photo pic = photos.get(position);
		holder.titleView.setText(pic.getTitle());
		imageLoader.displayImage(pic.getThumbnailUrl(), holder.imageView);
		return row;
	}
	
}
