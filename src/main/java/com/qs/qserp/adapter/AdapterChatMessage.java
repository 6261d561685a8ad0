/*
 * Renders chat messages with one layout per message type: text, picture, voice and video, with
 * type 5 reusing the text layout. Messages with a sender name are drawn as incoming: white card,
 * name shown and the locale's layout direction. Messages without one are drawn as outgoing: name
 * hidden, direction flipped and a translucent green card. The status code toggles a progress
 * spinner, and the type switch fills the body with text content, a cached or remote picture, a
 * Base64 video thumbnail, or a voice length.
 */
package com.qs.qserp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.AppApplication;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.model.ChatMessageLocal;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class AdapterChatMessage extends BaseMultiItemQuickAdapter<ChatMessageLocal, BaseViewHolder> {

    private Context mContext;
    private int imageWidth;
    private int imageHeight;

    public AdapterChatMessage(Context context, List<ChatMessageLocal> data) {
        super(data);
        this.mContext = context;//1 文字 ，2 图片，3 语音，4 视频
        addItemType(1, R.layout.item_chat_message_txt);
        addItemType(2, R.layout.item_chat_message_pic);
        addItemType(3, R.layout.item_chat_message_voice);
        addItemType(4, R.layout.item_chat_message_video);
        addItemType(5, R.layout.item_chat_message_txt);
        // Pictures and thumbnails are sized to 60% of the screen width and 160 dp high. For
        // example, a 1080 px wide screen gives 648 px.
        imageWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.6);
        imageHeight = Misc.dipToPix(mContext, 160f);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ChatMessageLocal item) {
        CardView view_msg = helper.getView(R.id.view_msg);
        if (!TextUtils.isEmpty(item.sendername)) {
            helper.setGone(R.id.tv_name, true);
            helper.setText(R.id.tv_name, item.sendername);
            view_msg.setCardBackgroundColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                helper.getView(R.id.constraint).setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
        } else {
            helper.setGone(R.id.tv_name, false);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                helper.getView(R.id.constraint).setLayoutDirection((TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) + 1) % 2);
            view_msg.setCardBackgroundColor(Color.argb(88, 00, 177, 00));
        }
        helper.addOnClickListener(R.id.view_msg);
        // Statuses 120, 220, -100 and -200 hide the progress spinner; any other status shows it.
        if (item.status == 120 || item.status == 220) {
            helper.setGone(R.id.loading_progress, false);
        } else if (item.status == -100 || item.status == -200) {
            helper.setGone(R.id.loading_progress, false);
        } else {
            helper.setGone(R.id.loading_progress, true);
        }
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_msg, item.getContent());
                break;
            case 2:
                view_msg.setCardBackgroundColor(Color.WHITE);
                // The picture is read from the per-recipient chat cache first. If that file is
                // absent, the URL under IMAGE_URL is used instead (as text: a File would fold "//").
                File imageFile = new File(AppApplication.chatCache + item.getToUser() + File.separator + item.getFileName());
                String imagePath = imageFile.getPath();
                if (!imageFile.exists())
                    imagePath = AppApplication.IMAGE_URL + item.getToUser() + "/" + item.getFileName();
                Misc.loadImageToView(mContext, (ImageView) helper.getView(R.id.iv_msg), imagePath, imageWidth, imageHeight);
                break;
            case 4:
                view_msg.setCardBackgroundColor(Color.WHITE);
                // The play icon shows only for status 220 or 120.
                helper.setGone(R.id.iv_play, item.status == 220 || item.status == 120);
                Misc.loadBase64ImageToView(mContext, (ImageView) helper.getView(R.id.iv_msg), item.getFileData(), imageWidth, imageHeight);
                break;
            case 3:
                // Seconds of 60 or more are split into minutes and seconds. For example, 75 gives "1'
                // 15''" and 30 gives "30''". Exactly 0 leaves the text empty.
                StringBuffer buffer = new StringBuffer();
                if (item.getTimeLen() >= 60) {
                    buffer.append(item.getTimeLen() / 60);
                    buffer.append("' ");
                }
                if (item.getTimeLen() % 60 > 0) {
                    buffer.append(item.getTimeLen() % 60);
                    buffer.append("''");
                }
                helper.setText(R.id.tv_msg, buffer.toString());
                break;
            // Type 5 has no case here, so it lands in this branch and shows its content followed
            // by a "not supported" note.
            default:
                helper.setText(R.id.tv_msg, item.getContent() + " 暂不支持");
                break;
        }
    }

}
