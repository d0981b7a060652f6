/*
 * Pages a list of views in a ViewPager, setting each page's image view to the drawable resource at
 * the same index when the page is created. imageResIds needs at least as many entries as there are
 * views, because getCount follows the view list.
 */
package com.android.diananxin.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.common.net.CommonUtils;
import com.android.diananxin.R;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter{

	public List<View> views;
	private int [] imageResIds;
	
    public ImagePagerAdapter(int[] imageResIds,List<View> views) {
    	this.imageResIds=imageResIds;
    	this.views=views;
    }
    
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CommonUtils.setImageBackground((ImageView)views.get(position).findViewById(R.id.image),imageResIds[position]);
		container.addView(views.get(position));
		return views.get(position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
