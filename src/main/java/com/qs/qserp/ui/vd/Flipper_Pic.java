/*
 * Shows a swipeable series of work-standard pages, each an image with a caption and an "(n/total)"
 * counter. The intent extra "i" picks the stage, and onCreate fills matching caption and image
 * arrays for it. setPic inflates one page per caption into the ViewFlipper and then creates the
 * gesture detector. Touches reach that detector, whose fling handler moves one page forward or
 * back with slide animations and stops at either end.
 */
package com.qs.qserp.ui.vd;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qs.qserp.R;

public class Flipper_Pic extends BaseWorkActivity
{
	/**
	 * Holds one inflated page per caption, so the displayed child index equals the index into
	 * items.
	 */
	private ViewFlipper flipper=null;
    private String[] items=null;
    private int [] pic=null;
	/**
	 * Created only in setPic, after the pages exist; onTouchEvent forwards every touch to it.
	 */
	private GestureDetector gd=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flipper);

		initToolbar();
		setTitle("作业规范");

		flipper=(ViewFlipper)this.findViewById(R.id.flipper);

		// Each branch pairs captions and images by index, because setPic reads pic[i] for every
		// caption index. In every branch shown, both arrays have equal length; for example, "维修检验"
		// has 10 captions and 10 images.
		String i=getIntent().getStringExtra("i");

		if(i.equals("进厂检验"))
		{
			items=new String[]//创建存放说明文字的数组
					{"拍摄车辆成45度角左前车辆照片（车辆号牌）","拍摄车辆成45度角左前车辆照片（车辆外形特征）","车架号","车辆铭牌"};
            pic=new int []{R.mipmap.a1,R.mipmap.a2,R.mipmap.a3,R.mipmap.a4};//创建图片资源数组

			setPic(items,pic);//添加响应试图
		}
		else if(i.equals("维修检验")) {
			items=new String[]//创建存放说明文字的数组
					{"燃油滤芯","空气滤芯","机油滤芯",
							"传动轴,拍摄车辆底盘，对传动轴凸缘叉或连接盘处聚焦，确定底盘的紧固、润滑及清洁情况。",
							"传动轴,拍摄车辆底盘，对传动轴凸缘叉或连接盘处聚焦，确定底盘的紧固、润滑及清洁情况。",
							"拍摄车辆转向器，转向节、臂，转向拉杆及球销等作业情况，小型车辆视情况拍摄",
							"前轮刹车蹄片、轴承检查维修保养",
							"前轮刹车蹄片、轴承检查维修保养",
							"后轮刹车蹄片、轴承检查维修保养",
							"后轮刹车蹄片、轴承检查维修保养"};
            pic=new int []{
					R.mipmap.a5,
					R.mipmap.a6,
					R.mipmap.a7,
					R.mipmap.a8,
					R.mipmap.a9,
					R.mipmap.a10,
					R.mipmap.a11,
					R.mipmap.a12,
					R.mipmap.a13,
					R.mipmap.a14
			};//创建图片资源数组

			setPic(items,pic);//添加响应试图
		}else if(i.equals("材料领用")) {
			items=new String[]//创建存放说明文字的数组
					{"空气滤芯、燃油滤芯","机油、润滑脂"};
            pic=new int []{
					R.mipmap.a16,R.mipmap.a17
			};//创建图片资源数组

			setPic(items,pic);//添加响应试图
		}else if(i.equals("竣工检验")) {
			items=new String[]//创建存放说明文字的数组
					{"质检员签字时，应拍摄车辆右后45度角照车辆照片（含后号牌号码及车辆外形特征）及本人的留底照片"};
            pic=new int []{
					R.mipmap.a18
			};//创建图片资源数组

			setPic(items,pic);//添加响应试图
		}else if(i.equals("车辆进厂")) {
			items=new String[]//创建存放说明文字的数组
					{"拍摄车辆成45度角左前车辆照片（车辆号牌）"};
            pic=new int []{
					R.mipmap.a1
			};//创建图片资源数组

			setPic(items,pic);//添加响应试图
		}else if(i.equals("车辆报修")) {
			items=new String[]//创建存放说明文字的数组
					{"点击“单证拍照”图标，拍摄汽车维修报修检验单"};
            pic=new int []{
					R.mipmap.a19
			};//创建图片资源数组

			setPic(items,pic);//添加响应试图
		}else if(i.equals("维修检验exh")) {
			items=new String[]//创建存放说明文字的数组
					{"燃油滤芯","点击“单证拍照”图标，拍摄汽车维修过程和检验记录单"};
            pic=new int []{
					R.mipmap.a5, R.mipmap.a21,
			};//创建图片资源数组

			setPic(items,pic);//添加响应试图
		}else if(i.equals("竣工检验exh")) {
			items=new String[]//创建存放说明文字的数组
					{"质检员签字时，应拍摄车辆右后45度角照车辆照片（含后号牌号码及车辆外形特征）及本人的留底照片","点击“单证拍照”图标，拍摄汽车维修竣工检验单"};
            pic=new int []{
					R.mipmap.a18, R.mipmap.a21,
			};//创建图片资源数组

			setPic(items,pic);//添加响应试图
		}

	}
	/**
	 * 为flipper动态加入View
	 */
	public void setPic(String[] items,int [] pic)
	{
		// Builds one page per caption with its own counter; the third of four pages shows "(3/4)".
		for(int i=0;i<items.length;i++)
		{
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View myView=inflater.inflate(R.layout.every, null);//加载layout管理器
			TextView tv=(TextView)myView.findViewById(R.id.tvInfo);
			ImageView iv=(ImageView)myView.findViewById(R.id.imageView1);
			TextView tv1=(TextView)myView.findViewById(R.id.tvInfo1);

			tv.setText(items[i]);  //填写text简介

			tv1.setText("("+(i+1)+"/"+items.length+")");

			iv.setImageResource(pic[i]); //把图片贴上去

			flipper.addView(myView);

		}
		// The detector is bound to mygl, so flings handled there drive the flipper filled above.
		gd=new GestureDetector(Flipper_Pic.this, mygl);
	}

	public GestureDetector.OnGestureListener mygl=new GestureDetector.OnGestureListener()        //用来设置手势监听器
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) { //横向使用，velocityX,速度，以像素每秒为单位，velocityY,就是纵向划过的速度

			Log.i("TTT", "fling----");

			// Only the horizontal distance from press to release is compared, and speed is
			// ignored. A finger moving left from x=400 to x=250 gives 150, which is over 120, so
			// the next page is shown.
			if((e1.getX()-e2.getX())>120) //当左劃手势时的动画
			{
				// On the last page the fling is refused instead of calling showNext, which would
				// wrap round to the first page.
				if(flipper.getDisplayedChild()==items.length-1)
				{
					flipper.stopFlipping();

					return false;
				}

				// Animations are set again on each fling because the two directions use different
				// slide pairs.
				flipper.setInAnimation(AnimationUtils.loadAnimation(Flipper_Pic.this,R.anim.left_in));

				flipper.setOutAnimation(AnimationUtils.loadAnimation(Flipper_Pic.this,R.anim.left_out));

				flipper.showNext();
				return true;
			}

			else if((e1.getX()-e2.getX())<-120)  //当右划手势时的动画
			{
				// On the first page a right fling is refused, so showPrevious never wraps to the
				// last page.
				if(flipper.getDisplayedChild()==0)
				{
					flipper.stopFlipping();

					return false;
				}

				flipper.setInAnimation(AnimationUtils.loadAnimation(Flipper_Pic.this,R.anim.right_in));

				flipper.setOutAnimation(AnimationUtils.loadAnimation(Flipper_Pic.this,R.anim.right_out));

				flipper.showPrevious();
				return true;
			}

			// Swipes shorter than 120 pixels either way change nothing.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// The remaining callbacks do nothing; only a fling changes the page.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
								float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	/**
	 * 屏幕Touch事件监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity here and are passed to the
		// detector.
		return gd.onTouchEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items to the menu.
		return true;
	}
}
