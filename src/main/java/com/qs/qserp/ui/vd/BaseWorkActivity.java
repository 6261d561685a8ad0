/*
 * Base for screens that work on one record. It needs a logged-in user, builds a photo directory
 * for that user and for the record when recordid is positive, and passes recordid to every
 * activity it starts. Both menu actions call processSaveAndNext, which does nothing here.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lorlalin.domain.vd.VDPicture;
import com.qs.qserp.AppApplication;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.ui.BaseServiceActivity;

import java.io.File;

public class BaseWorkActivity extends BaseServiceActivity {

	protected final int REQUEST_ADD_PICTURE = 201;

	protected int mRecordid;
	private String fullPhotoDirectory;
	/**
	 * true unless a subclass changes it.
	 */
	protected boolean editable;
	public BaseWorkActivity(){
		editable = true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without user data the screen backs out before any field that uses the username is set.
		if (AppService.sInititem == null) {
			Misc.toast("用户数据异常，请重新登录");
			onBackPressed();
			return;
		}
		// For example, user name u and recordid 12 give tmpPic + "u/12/", while a missing or zero
		// recordid leaves tmpPic + "u/".
		fullPhotoDirectory = AppApplication.tmpPic + AppService.sInititem.getUsername()+File.separator;

		if(getIntent()!=null){
			mRecordid = getIntent().getIntExtra("recordid",0);
			if(mRecordid>0)
				fullPhotoDirectory = fullPhotoDirectory + mRecordid + File.separator;
		}
	}

	public String getFullPhotoDirectory(){return fullPhotoDirectory;}

	protected boolean uploadPicture(VDPicture p){
		// The picture URL is resolved relative to the record's photo directory.
		return uploadPicture(getFullPhotoDirectory()+p.getPictureurl(),p);
	}

	protected boolean uploadPicture(String filename, VDPicture p){
		// The upload target is username/recordid, taken from the picture, not from mRecordid.
		return uploadFile(filename,AppService.sInititem.getUsername()+File.separator+p.getRecordid());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_work_action, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id){
			case R.id.action_next:
				processSaveAndNext(true);
				return true;
			case R.id.action_save:
				processSaveAndNext(false);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void startActivity(Intent intent){
		// Each started activity gets the current recordid so it works on the same record.
		intent.putExtra("recordid",mRecordid);
		super.startActivity(intent);
	}

	public void startActivityForResult(Intent intent,int requestCode){
		intent.putExtra("recordid",mRecordid);
		super.startActivityForResult(intent,requestCode);
	}

	/**
	 * isNext is true for action_next and false for action_save.
	 */
	protected void processSaveAndNext(boolean isNext){

	}

}
