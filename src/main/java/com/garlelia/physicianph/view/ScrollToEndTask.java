/*
 * A Runnable that smoothly scrolls a HorizontalScrollView rightward by its child count times its
 * first child's width, ignoring any exception.
 */
package com.garlelia.physicianph.view;

import android.view.View;
import android.widget.HorizontalScrollView;

final class ScrollToEndTask implements Runnable{

	private final HorizontalScrollView scrollView;
	final DetailViewActivity activity;
	
	
	ScrollToEndTask(DetailViewActivity activity, HorizontalScrollView scrollView){
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		try{
			int childCount = scrollView.getChildCount();
			View firstChild = scrollView.getChildAt(0);
			int width = 0;
			
			if(firstChild != null){
				width = firstChild.getWidth();
			}
			
			// With one child 300 px wide this scrolls 300 px; with no child the width stays 0, so
			// it does not move.
			scrollView.smoothScrollBy( childCount * width , 0);
		}catch(Exception e){
			e.getMessage();
		}
	}

}
