/*
 * Binds ERPGoods items into BaseQuickAdapter rows that show name, code, price, applicable vehicle
 * model and an editable count. convert fills each recycled row and registers child-click ids for
 * the minus, add, delete, count and add-goods views. It also attaches one TextWatcher per count
 * view, which writes typed numbers back into the item at the row's current position.
 */
package com.qs.qserp.ui.vd;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoods;

import java.util.List;

public class GoodsDetailAdapter extends BaseQuickAdapter<ERPGoods, BaseViewHolder> {
    public GoodsDetailAdapter(int layoutResId, List<ERPGoods> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ERPGoods item) {

        TextView text = (TextView) helper.getView(R.id.txt_number);
        TextView txtModel = (TextView) helper.getView(R.id.txt_model);
        ImageView imageView = (ImageView) helper.getView(R.id.img_edit);
        helper.setText(R.id.txt_name, item.getName());
        imageView.setImageResource(R.mipmap.icon_delete);
        TextView code = (TextView) helper.getView(R.id.txt_ecode);
        // An empty or null code shows the 无 placeholder after the label instead of leaving it
        // blank.
        if (TextUtils.isEmpty(item.getEncode())) {
            code.setText("编码：无");
        } else {
            code.setText("编码：" + item.getEncode());
        }
        if (item.getPrice_4s() == 0) {
            helper.setText(R.id.txt_price, "￥" + item.getPrice());
        } else {
            helper.setText(R.id.txt_price, "￥" + item.getPrice());
        }
        if (TextUtils.isEmpty(item.getSuit())) {
            txtModel.setText("适用车型：无");
        } else {
            txtModel.setText("适用车型:" + item.getSuit());
        }
        if (TextUtils.isEmpty(String.valueOf(item.getCount()))) {
            item.setCount(0);
            text.setText(item.getCount());
        } else {
            text.setText(item.getCount() + "");
        }
        helper.addOnClickListener(R.id.txt_minus)
                .addOnClickListener(R.id.txt_add)
                .addOnClickListener(R.id.rl_delete)
                .addOnClickListener(R.id.txt_number)
                .addOnClickListener(R.id.txt_addGod);
        // The Boolean tag marks a count view that already has its watcher, so a recycled row does
        // not gain another watcher on every bind.
        if (text.getTag() == null) {
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // save only acts while the count field has focus, so the setText calls made
                    // while binding do not pass through it.
                    GoodsDetailAdapter.this.save(helper);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s)) {
                        // Uses the holder's layout position at the moment of the change, so a
                        // recycled view updates the item it currently shows. Text that is not an
                        // integer makes parseInt throw.
                        GoodsDetailAdapter.this.getItem(helper.getLayoutPosition()).setCount(Integer.parseInt(s.toString()));
                    }
                }
            });
            text.setTag(Boolean.TRUE);
        }
        text.setText(String.valueOf(item.getCount()));
        // Storing the count view on the minus and add buttons lets code that holds either button
        // reach the count it should change.
        helper.setTag(R.id.txt_minus, text)
                .setTag(R.id.txt_add, text);

    }

    private void save(BaseViewHolder helper) {
        TextView txtPrice = (TextView) helper.getView(R.id.txt_nameSn);
        TextView txtSubtotal = (TextView) helper.getView(R.id.txt_number);
        // Ignores the change unless this count field is focused. It writes only when txt_nameSn
        // carries an ERPGoods tag and the text is non-empty.
        if (!txtSubtotal.isFocused()) {
            return;
        } else {
            if (txtPrice.getTag() != null) {
                ERPGoods goods = (ERPGoods) txtPrice.getTag();
                String num = txtSubtotal.getText().toString();
                if (!TextUtils.isEmpty(num)) {
                    goods.setCount(Integer.parseInt(num));
                }

            }

        }
    }
}
