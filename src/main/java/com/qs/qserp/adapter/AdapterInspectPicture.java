/*
 * Shows picture thumbnails in a grid. An item with a negative id is drawn as an add tile using a
 * fixed icon on a white background. Any other item loads its image through Misc.loadImageToView on
 * a transparent background. An optional PicturePathConverter supplies the image path; without one,
 * the item's own pictureurl is used.
 */
package com.qs.qserp.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.vd.VDPicture;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;

import java.util.List;

public class AdapterInspectPicture extends BaseQuickAdapter<VDPicture, BaseViewHolder> {
    private Context mContext;
    /**
     * Null until setPicturePathConverter is called; it is checked on every bind.
     */
    private PicturePathConverter mPicturePathConverter;

    public AdapterInspectPicture(Context context, int layoutResId, @Nullable List<VDPicture> data) {
        super(layoutResId, data);
        mContext = context;
    }

    public AdapterInspectPicture(Context context, int layoutResId) {
        super(layoutResId);
        mContext = context;
    }

    public void setPicturePathConverter(PicturePathConverter mConvertPicturePath) {
        this.mPicturePathConverter = mConvertPicturePath;
    }

    @Override
    protected void convert(BaseViewHolder helper, VDPicture item) {
        ImageView view = helper.getView(R.id.iv_picture);
        // A negative id marks the add placeholder rather than a real picture.
        if (item.getId() < 0) {
            helper.setImageResource(R.id.iv_picture, R.drawable.ic_add);
            // The background is set in both branches because a recycled view would otherwise keep
            // the previous item's color.
            view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            String pictureurl;
            if (mPicturePathConverter != null) {
                pictureurl = mPicturePathConverter.convertPicturePath(item);
            } else {
                pictureurl = item.getPictureurl();
            }
            Misc.loadImageToView(mContext, helper.getView(R.id.iv_picture), pictureurl);
        }
    }

    /**
     * Maps a picture to the path handed to the image loader.
     */
    public interface PicturePathConverter {
        String convertPicturePath(VDPicture picture);
    }
}
