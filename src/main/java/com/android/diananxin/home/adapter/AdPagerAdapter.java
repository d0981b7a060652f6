/*
 * Pages a list of views in a ViewPager, each position showing the view at that index. When built
 * with an ad list, each page's img image view also gets that ad's image loaded as the page is
 * created, so ads and views must line up by index.
 */
package com.android.diananxin.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.common.net.ImageLoader;
import com.android.diananxin.R;
import com.android.diananxin.home.model.GuangGaoModel;

import java.util.List;

public class AdPagerAdapter extends PagerAdapter{

	/**
	 * getCount reads this list's size, so a caller may add views and then call
	 * notifyDataSetChanged.
	 */
	public List<View> views;
	private List<GuangGaoModel> ads;

    public AdPagerAdapter(List<GuangGaoModel> ads,List<View> views) {
    	this.ads=ads;
    	this.views=views;
    }
    
	public AdPagerAdapter(List<View> views) {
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
		if(ads!=null){
			ImageView imageView=(ImageView)views.get(position).findViewById(R.id.img);
			ImageLoader.loadImage(ads.get(position).getF_img(), imageView);
		}
		container.addView(views.get(position));
		return views.get(position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
