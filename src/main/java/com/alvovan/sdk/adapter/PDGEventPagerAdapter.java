/*
 * Feeds a ViewPager with one page per entry in the shared eventData list of PDGDataManager. Each
 * page inflates a layout found by name and shows the entry's image, either from its stored bitmap
 * or by downloading it and saving the result back. When the entry carries a link, tapping the
 * image opens a confirm dialog whose Ok button launches the link in a browser. The page count and
 * titles come from the same list, which the pages index by position.
 */
package com.alvovan.sdk.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvovan.sdk.util.PDGDataManager;
import com.alvovan.sdk.util.PDGDownloadImage;
import com.alvovan.sdk.util.PDGTools;

public class PDGEventPagerAdapter extends PagerAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private String mPackageName;
	/**
	 * Overwritten by each instantiateItem call, so it only ever holds the newest page.
	 */
	private View view;

	public PDGEventPagerAdapter(Context context) {
		mContext = context;
		mPackageName = context.getPackageName();
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The layout and the image id are looked up by resource name under the host package name.
		int resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "event_pager_item");
		view = mLayoutInflater.inflate(resourceId, null);
		
		resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "img_event_pager_item");
		final ImageView img = (ImageView) view.findViewById(resourceId);
		// If no bitmap is stored yet, the image is downloaded. On success, the bitmap is copied
		// from the ImageView's drawable into the entry, so later rebuilds of this page reuse it.
		if (PDGDataManager.getInstance().eventData.get(position).getImageBitmap() == null) {
			new PDGDownloadImage(img, new PDGDownloadImage.DownloadImage() {

				@Override
				public void onDownloadSuccess() {
					PDGDataManager.getInstance().eventData.get(position)
							.setImageBitmap( ((BitmapDrawable)img.getDrawable()).getBitmap() );
				}
				
			}).execute(PDGDataManager.getInstance().eventData.get(position).getImageUrl());
		} else {
			img.setImageBitmap(PDGDataManager.getInstance().eventData.get(position).getImageBitmap());
		}
		
		String url = PDGDataManager.getInstance().eventData.get(position).getUrl();
		// The string "null" and an empty string are both treated as no link, and the image then
		// stays unclickable.
		if (!url.equals("null") && !url.isEmpty()) {
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
					
					alertDialog.setMessage("Open link in browser?");
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The URL is fetched from the list again when Ok is pressed, by the
							// position fixed at page creation.
							mContext.startActivity(new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse(PDGDataManager.getInstance().eventData.get(position).getUrl())));
						}
					});
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			});
		}
		
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires the inflated page root to be a LinearLayout.
		container.removeView((LinearLayout)object);
	}

	@Override
	public int getCount() {
		return PDGDataManager.getInstance().eventData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==((LinearLayout)object);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return PDGDataManager.getInstance().eventData.get(position).getTitle();
	}

}
