/*
 * Feeds a ViewPager with one page per entry in the announcementData list held by the
 * PDGDataManager singleton. Each page shows the entry's image, taken from its cached bitmap or
 * downloaded and then cached. When the entry has a link, tapping the image asks for confirmation
 * and then opens the link with a view intent. The count, the titles and the pages all index the
 * same shared list by position, so the list must keep its order while pages exist.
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

public class PDGAnnouncementPagerAdapter extends PagerAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private String mPackageName;
	/**
	 * Reassigned on every instantiateItem call, so it refers only to the most recently built page.
	 */
	private View view;

	public PDGAnnouncementPagerAdapter(Context context) {
		mContext = context;
		mPackageName = context.getPackageName();
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Layout and view ids are resolved by name in the host package, so these resource names
		// must exist there.
		int resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "announcement_pager_item");
		view = mLayoutInflater.inflate(resourceId, null);
		
		resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "img_announcement_pager_item");
		final ImageView img = (ImageView) view.findViewById(resourceId);
		// A null bitmap means the image has not been fetched yet. After a successful download, the
		// shown drawable's bitmap is stored back into the entry, so a page rebuilt later for this
		// position needs no second download.
		if (PDGDataManager.getInstance().announcementData.get(position).getImageBitmap() == null) {
			new PDGDownloadImage(img, new PDGDownloadImage.DownloadImage() {

				@Override
				public void onDownloadSuccess() {
					PDGDataManager.getInstance().announcementData.get(position)
							.setImageBitmap( ((BitmapDrawable)img.getDrawable()).getBitmap() );
				}
				
			}).execute(PDGDataManager.getInstance().announcementData.get(position).getImageUrl());
		} else {
			img.setImageBitmap(PDGDataManager.getInstance().announcementData.get(position).getImageBitmap());
		}
		
		String url = PDGDataManager.getInstance().announcementData.get(position).getUrl();
		// Both the literal text "null" and an empty string mean no link, and such images get no
		// click listener.
		if (!url.equals("null") && !url.isEmpty()) {
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
					
					alertDialog.setMessage("Open link in browser?");
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The URL is read again at click time, using the position captured
							// when the page was built.
							mContext.startActivity(new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse(PDGDataManager.getInstance().announcementData.get(position).getUrl())));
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
		// The object is the view returned by instantiateItem, so the inflated layout's root must
		// be a LinearLayout for this cast.
		container.removeView((LinearLayout) object);
	}

	@Override
	public int getCount() {
		return PDGDataManager.getInstance().announcementData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==((LinearLayout)object);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return PDGDataManager.getInstance().announcementData.get(position).getTitle();
	}

}
