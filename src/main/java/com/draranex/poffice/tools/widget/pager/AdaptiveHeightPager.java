/*
 * ViewPager subclass that can be created from code or inflated from XML; measuring is passed to
 * ViewPager unchanged.
 */
package com.draranex.poffice.tools.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 自适应高度的ViewPager控件
 */
public class AdaptiveHeightPager extends ViewPager {
	@SuppressWarnings("unused")
	private String simpleClassName = getClass().getSimpleName();
	
	/**
	 * The LinkedHashMap keeps its integer-keyed image views in insertion order.
	 */
	private HashMap<Integer,ImageView> imageViews = new LinkedHashMap<Integer,ImageView>();
	
	/**
	 * This constructor is the one layout inflation calls with the XML attributes.
	 */
	public AdaptiveHeightPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AdaptiveHeightPager(Context context) {
		// Creating the pager in code routes through the XML constructor with null attributes.
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height therefore follows ViewPager's own measuring rules.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
