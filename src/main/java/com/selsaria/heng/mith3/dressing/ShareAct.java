/*
 * Shows a share panel with four target buttons and a close button, and hands the choice back to
 * the starting activity as an activity result. onCreate loads the layout, finds the views, points
 * every button at this class's onClick, then moves the panel down to 35% of the screen height. A
 * target button finishes the screen only when its package is in the installed-applications list.
 * Otherwise a toast is shown and the panel stays open. The close button and the back key both
 * report a "share_do" of -1.
 */
package com.selsaria.heng.mith3.dressing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.AppUtils;

import java.util.List;

public class ShareAct extends Activity implements View.OnClickListener {

	private LinearLayout mBoxShare;
	private ImageButton mBtnLine, mBtnFB, mBtnIG, mBtnWechat, mBtnClose;

	/**
	 * Screen height in pixels, read once in onCreate and used only to place the panel.
	 */
	int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		height = AppUtils.getScreenHeight(ShareAct.this);
		findViews();
		setListeners();
		init();
		// Must run after findViews so mBoxShare is set; on a screen 1920 pixels tall the panel's
		// top lands at 672.
		mBoxShare.setY((float) (height * 0.35));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; repeats from a held back key and every other
		// key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intentData = new Intent();
			intentData.putExtra("share_do", -1);
			// When the stored "manufacturer" preference equals the matched value, the result
			// intent also names a fixed component; the same branch is repeated on every exit path
			// in onClick.
			if(AppUtils.getSP(ShareAct.this, "manufacturer").equals("OPPO")){
				ComponentName comp= new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
				intentData.setComponent(comp);
			}
			// Every exit, cancel included, reports RESULT_OK. The caller tells the cases apart only
			// by "share_do".
			setResult(RESULT_OK, intentData);
			ShareAct.this.finish();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		// Returning true marks the back press as consumed, so the default handling does not run as
		// well.
		return true;
	}
	private void findViews(){
		mBtnLine = (ImageButton) findViewById(R.id.btnLine);
		mBtnFB = (ImageButton) findViewById(R.id.btnFacebook);
		mBtnIG = (ImageButton) findViewById(R.id.btnInstagram);
		mBtnWechat = (ImageButton) findViewById(R.id.btnWechat);
		mBtnClose = (ImageButton) findViewById(R.id.btnClose);

		mBoxShare = (LinearLayout) findViewById(R.id.box_share);
	}
	private void setListeners(){
		mBtnLine.setOnClickListener(this);
		mBtnFB.setOnClickListener(this);
		mBtnIG.setOnClickListener(this);
		mBtnWechat.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
	}
	private void init(){

	}
	@Override
	public void onClick(View v) {
		Intent intentData;
		// Each target case follows one pattern: if the package is installed, return that target's
		// AppUtils share code and finish; otherwise show a toast and keep the panel open.
		switch(v.getId()){
			case R.id.btnLine:
				if(checkHasLine()){
					intentData = new Intent();
					intentData.putExtra("share_do", AppUtils.SHARE_IMAGE_LINE);
					if(AppUtils.getSP(ShareAct.this, "manufacturer").equals("OPPO")){
						ComponentName comp= new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
						intentData.setComponent(comp);
					}
					setResult(RESULT_OK, intentData);
					ShareAct.this.finish();
				}else{
					Toast.makeText(ShareAct.this, getString(R.string.not_install_line), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnFacebook:
				if(checkHasFacebook()){
					intentData = new Intent();
					intentData.putExtra("share_do", AppUtils.SHARE_IMAGE_FACEBOOK);
					if(AppUtils.getSP(ShareAct.this, "manufacturer").equals("OPPO")){
						ComponentName comp= new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
						intentData.setComponent(comp);
					}
					setResult(RESULT_OK, intentData);
					ShareAct.this.finish();
				}else{
					Toast.makeText(ShareAct.this, getString(R.string.not_install_facebook), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnInstagram:
				if(checkHasInstagram()){
					intentData = new Intent();
					intentData.putExtra("share_do", AppUtils.SHARE_IMAGE_INSTAGRAM);
					if(AppUtils.getSP(ShareAct.this, "manufacturer").equals("OPPO")){
						ComponentName comp= new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
						intentData.setComponent(comp);
					}
					setResult(RESULT_OK, intentData);
					ShareAct.this.finish();
				}else{
					Toast.makeText(ShareAct.this, getString(R.string.not_install_instagram), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnWechat:
				if(checkHasWechat()){
					intentData = new Intent();
					intentData.putExtra("share_do", AppUtils.SHARE_IMAGE_WECHAT);
					if(AppUtils.getSP(ShareAct.this, "manufacturer").equals("OPPO")){
						ComponentName comp= new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
						intentData.setComponent(comp);
					}
					setResult(RESULT_OK, intentData);
					ShareAct.this.finish();
				}else{
					Toast.makeText(ShareAct.this, getString(R.string.not_install_wechat), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnClose:
				// Close sends the same -1 result as the back key, so the caller cannot tell the
				// two apart.
				intentData = new Intent();
				intentData.putExtra("share_do", -1);
				if(AppUtils.getSP(ShareAct.this, "manufacturer").equals("OPPO")){
					ComponentName comp= new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
					intentData.setComponent(comp);
				}
				setResult(RESULT_OK, intentData);
				ShareAct.this.finish();
				break;
		}
	}
	/**
	 * 確認手機是否有安裝Line
	 */
	public boolean checkHasLine(){
		// Walks the whole installed-application list and stops at the first exact package-name
		// match; it returns false when nothing matches, including on an empty list.
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> m_appList = pm.getInstalledApplications(0);
		boolean lineInstallFlag = false;
		for (ApplicationInfo ai : m_appList) {
			if(ai.packageName.equals("jp.naver.line.android")){
				lineInstallFlag = true;
				break;
			}
		}
		return lineInstallFlag;
	}
	/**
	 * 確認手機是否有安裝FB
	 */
	public boolean checkHasFacebook(){
		// Same scan as checkHasLine with a different package name; the two checks below differ in
		// the same way.
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> m_appList = pm.getInstalledApplications(0);
		boolean hasFacebook = false;
		for (ApplicationInfo ai : m_appList) {
			if(ai.packageName.equals("com.facebook.katana")){
				hasFacebook = true;
				break;
			}
		}
		return hasFacebook;
	}
	/**
	 * 確認手機是否有安裝Instagram
	 */
	public boolean checkHasInstagram(){
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> m_appList = pm.getInstalledApplications(0);
		boolean hasInstagram = false;
		for (ApplicationInfo ai : m_appList) {
			if(ai.packageName.equals("com.instagram.android")){
				hasInstagram = true;
				break;
			}
		}
		return hasInstagram;
	}
	/**
	 * 確認手機是否有安裝Wechat
	 */
	public boolean checkHasWechat(){
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> m_appList = pm.getInstalledApplications(0);
		boolean hasWechat = false;
		for (ApplicationInfo ai : m_appList) {
			if(ai.packageName.equals("com.tencent.mm")){
				hasWechat = true;
				break;
			}
		}
		return hasWechat;
	}
}
