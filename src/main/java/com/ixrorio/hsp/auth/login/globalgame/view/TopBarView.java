/*
 * Top bar shown above HSP views. It inflates the hsp_globalgame_topbar layout and finds its title
 * text and close button by tag, and each time it resumes it fills in the title from the current
 * view's URI. The button sets the topbarClose bundle flag, then closes either the current view or
 * all views.
 */
package com.ixrorio.hsp.auth.login.globalgame.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.TopBarViewContainer;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.ViewRecycleUtil;

public class TopBarView extends TopBarViewContainer{
	
	private static final String TAG = "TopbarView";
	
	private final View mTopbarButton;
	
	private final TextView mTopbarTextView;
	
	private final ViewGroup mTopbarView;
	
	public TopBarView() {
		Log.v(TAG, "TopbarView()");
		
		mTopbarView = (ViewGroup)ResourceUtil.getLayout("hsp_globalgame_topbar");
		mTopbarTextView = (TextView) mTopbarView.findViewWithTag("hsp.topbar.title");
		mTopbarTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topBarPressed();
				
			}
		});
		
		mTopbarButton = mTopbarView.findViewWithTag("hsp.topbar.button");
		mTopbarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HSPUiUri currView = HSPUiLauncher.getInstance().getCurrentView();
				if(currView!=null){
					String closeCurrentView = currView.getParameter("_closecurrentview");
					// Set before either close call, and only when there is a current view.
					AppBundle.setBundle("topbarClose", true);
					// Only a _closecurrentview value of "true", in any case, limits the close to
					// the current view; a missing or different value closes all views.
					if("true".equalsIgnoreCase(closeCurrentView)){
						HSPUiLauncher.getInstance().closeCurrentView();
					}
					else{
						HSPUiLauncher.getInstance().closeAllView();
					}
				}
			}
		});
		
		// HSPServiceDomain 설정에 따라 Topbar의 아래 Line 색상을 변경한다.
		if(HSPServiceDomain.isLineGame()){
			View bottomLine = mTopbarView.findViewWithTag("hsp.topbar.bottomline");
			bottomLine.setBackgroundColor(ResourceUtil.getColor("hsp.topbar.bottomline.line"));
		}
		setView(mTopbarView);
	}
	
	@Override
	protected void onResume() {
		HSPUiUri currView = HSPUiLauncher.getInstance().getCurrentView();
		if(currView!=null){
			// An explicit _title parameter wins, even when empty. Otherwise the title comes from
			// the string resource named hsp.title plus the action, so auth.login reads
			// hsp.title.auth.login, and an empty resource keeps the old title.
			String titleValue = currView.getParameter("_title");
			if(titleValue!=null){
				setTitle(titleValue);
			}
			else if(currView.getAction()!=null){
				String title = ResourceUtil.getString("hsp.title."+currView.getAction());
				if(!TextUtils.isEmpty(title)){
					setTitle(title);
				}
			}
		}
	}
	@Override
	protected void resetView() {
		
		
	}
	@Override
	protected void onClose() {
		// Releases the inflated layout tree through ViewRecycleUtil when the bar closes.
		ViewRecycleUtil.recursiveRecycle(mTopbarView);
		
	}
	
	@Override
	protected void onOffCloseBtn(Boolean onoff) {
		
	}
	
	@Override
	protected void setTopBarButtonView(View topBarBtnView) {
		
	}
	
	@Override
	protected void setTitle(String title) {
		Log.v(TAG, "TopbarView() setTitle: "+title);
		mTopbarTextView.setText(title);
	}
	
	@Override
	protected String getTitle() {
		return mTopbarTextView.getText().toString();
	}
	
}
