/*
 * Binds ERPGoods rows in a goods-picking list and keeps each item's count in step with the
 * editable quantity field. convert fills in the name, code, price, stock and fitting models, and
 * registers the child click ids. It also attaches one TextWatcher per quantity view, which writes
 * the parsed number back into the list item at the row's current position. The minus and add
 * buttons carry the quantity view as their tag, so click handlers can reach it.
 */
package com.qs.qserp.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoods;

public class AdapterAddGod extends BaseQuickAdapter<ERPGoods, BaseViewHolder> {

    public AdapterAddGod(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ERPGoods item) {
        TextView txt_number = helper.getView(R.id.txt_number);
        TextView txt_model = helper.getView(R.id.txt_model);
        helper.setText(R.id.txt_name, item.getName());
        TextView txt_ecode = helper.getView(R.id.txt_ecode);
        if (TextUtils.isEmpty(item.getEncode())) {
            txt_ecode.setText("编码：无");
        } else {
            txt_ecode.setText("编码：" + item.getEncode());
        }
        if (item.getPrice_4s() == 0) {
            helper.setText(R.id.txt_price, "￥" + item.getPrice());
        } else {
            helper.setText(R.id.txt_price, "￥" + item.getPrice());
        }
        TextView txt_stock = helper.getView(R.id.txt_stock);
        // A stock of exactly -999 hides the stock line instead of showing a number.
        if (item.getNum() == -999) {
            txt_stock.setVisibility(View.GONE);
        } else {
            txt_stock.setVisibility(View.VISIBLE);
            txt_stock.setText("库存：" + item.getNum());
        }
        if (TextUtils.isEmpty(item.getSuit())) {
            txt_model.setText("适用车型：无");
        } else {
            txt_model.setText("适用车型:" + item.getSuit());
        }
        if (TextUtils.isEmpty(String.valueOf(item.getCount()))) {
            item.setCount(0);
            txt_number.setText(item.getCount());
        } else {
            txt_number.setText("" + item.getCount());
        }
        // These child clicks are reported through the adapter's item-child click listener, so the
        // hosting screen decides what minus, add, edit, number and add-goods do.
        helper.addOnClickListener(R.id.txt_minus)
                .addOnClickListener(R.id.txt_add)
                .addOnClickListener(R.id.img_edit)
                .addOnClickListener(R.id.txt_number)
                .addOnClickListener(R.id.txt_addGod);
        // Recycled views keep their watcher. The tag marks a view that already has one, so
        // rebinding never stacks a second watcher.
        if (txt_number.getTag() == null) {
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //在这里记录显示的文字
                    save(helper);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The position is read when the text changes rather than captured at bind
                    // time, because the same watcher serves whichever item the recycled row shows
                    // now.
                    int index = helper.getLayoutPosition();
                    ERPGoods addGood = getItem(index);
                    String txtnumber = s.toString();
                    // Empty text, such as while the user clears the field, leaves the stored count
                    // unchanged.
                    if (!TextUtils.isEmpty(txtnumber)) {
                        addGood.setCount(Integer.parseInt(txtnumber));
                    }
                }
            };
            txt_number.addTextChangedListener(textWatcher);
            txt_number.setTag(textWatcher);
        }
        // This setText also fires the watcher, which writes the same count back into the item.
        txt_number.setText(String.valueOf(item.getCount()));
        helper.setTag(R.id.txt_minus, txt_number)
                .setTag(R.id.txt_add, txt_number);
    }

    /**
     * Acts only while the quantity field has focus, so text set during binding is ignored. It then
     * writes the count into the ERPGoods held as the tag of the txt_nameSn view, if there is one.
     */
    private void save(BaseViewHolder helper) {
        TextView txt_name = helper.getView(R.id.txt_nameSn);
        TextView txt_number = helper.getView(R.id.txt_number);
        boolean focus = txt_number.isFocused();
        if (!focus) {
            return;
        }
        if (txt_name.getTag() != null) {
            ERPGoods goods = (ERPGoods) txt_name.getTag();
            String txtNumber = txt_number.getText().toString();
            if (!TextUtils.isEmpty(txtNumber)) {
                goods.setCount(Integer.parseInt(txtNumber));
            }
        }
    }


}
