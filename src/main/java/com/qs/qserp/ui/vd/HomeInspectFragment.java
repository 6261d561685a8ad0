/*
 * Home screen of the inspection section: six tiles, each starting its own activity, and an
 * auto-scrolling banner of local images. Each tile's click handler builds an explicit intent from
 * mActivity to one inspection activity and starts it. The banner pages come from localImages and
 * are drawn by LocalImageHolderView, which loads each resource id into a stretched ImageView.
 */
package com.qs.qserp.ui.vd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.qs.qserp.R;
import com.qs.qserp.ui.BaseServiceFragment;

import java.util.ArrayList;

public class HomeInspectFragment extends BaseServiceFragment {
    /**
     * One tile per target activity; each gets exactly one click handler in onCreateView.
     */
    private LinearLayout llJIeche, llShigong, llKucun, llManager, llkehu, llJiuyuan;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ConvenientBanner convenientBanner = (ConvenientBanner) view.findViewById(R.id.banner);
        llJIeche = view.findViewById(R.id.ll_jieche);
        llShigong = view.findViewById(R.id.ll_shigong);
        llKucun = view.findViewById(R.id.ll_kucun);
        llManager = view.findViewById(R.id.ll_manager);
        llkehu = view.findViewById(R.id.ll_kehu);
        llJiuyuan = view.findViewById(R.id.ll_jiuyuan);
        llJIeche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh intent on each click, so repeated taps start new instances of the
                // activity.
                Intent intent = new Intent(mActivity, JieInspectActivity.class);
                startActivity(intent);
            }
        });
        llShigong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ExecutionInspectActivity.class);
                startActivity(intent);
            }
        });
        llKucun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, StockInspectActivity.class);
                startActivity(intent);
            }
        });
        llManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, VehicleInsprctActivity.class);
                startActivity(intent);
            }
        });
        llkehu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, TailGasActivity.class);
                startActivity(intent);
            }
        });
        llJiuyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, RescueInspectActivity.class);
                startActivity(intent);
            }
        });
        // 视图重建时避免重复添加轮播图片
        localImages.clear();
        // Two entries make two banner pages showing the same image; the banner turns every 2000 ms
        // and can also be swiped by hand.
        localImages.add( R.mipmap.icon_banner);
        localImages.add(  R.mipmap.icon_banner);
        //本地图片例子
        convenientBanner.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new LocalImageHolderView();
                    }
                }, localImages)
                .setPointViewVisible(false)
                //设置两个点图片作为翻页指示器
                .setPageIndicator(new int[]{R.drawable.banner_not_selected, R.drawable.banner_selected})
                //设置指示器的方向
        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .startTurning(2000)
                .setManualPageable(true);
        return view;
    }

    /**
     * Holder for one banner page: createView builds the ImageView and UpdateUI fills it, so
     * UpdateUI depends on createView having run first.
     */
    public class LocalImageHolderView implements Holder<Integer> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            // FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            // The resource is set directly, then Glide loads the same id into the same view.
            imageView.setImageResource(data);
            Glide.with(context).load(data).into(imageView);
        }
    }

    /**
     * Resource ids for the banner pages; created with the fragment, so the list already exists
     * when onCreateView fills it.
     */
    private ArrayList<Integer> localImages = new ArrayList<Integer>();


}
