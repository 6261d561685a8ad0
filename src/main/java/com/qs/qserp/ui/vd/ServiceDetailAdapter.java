/*
 * Binds each ERPService row's name, price, count and code into a list item and writes an edited
 * count back into the item. A TextWatcher is attached once per reused number view, marked by a
 * view tag. After each edit it parses the text into the item found at the holder's current layout
 * position. The minus, add and edit views are child click targets. The minus and add views carry
 * the number view as their tag, so a click handler can reach it.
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
import com.qs.qserp.model.vd.ERPService;

import java.util.List;

/**
 * 服务编辑列表适配器
 */

public class ServiceDetailAdapter extends BaseQuickAdapter<ERPService,BaseViewHolder> {

    public ServiceDetailAdapter(int layoutResId, List<ERPService> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ERPService item) {
        final TextView numberTextView = helper.getView(R.id.txt_number);
        ImageView imgEdit = helper.getView(R.id.img_edit);
        helper.setText(R.id.txt_name,item.getName());
        helper.setText(R.id.txt_price,"￥"+item.getPrice());
        helper.setText(R.id.txt_number,item.getCount()+"");
        // TextUtils.isEmpty also covers a null code, so both null and empty codes show the fixed
        // text.
        if (TextUtils.isEmpty(item.getEncode())){
            helper.setText(R.id.txt_nameSn,"编码："+"无");
        }else {
            helper.setText(R.id.txt_nameSn,"编码："+item.getEncode());
        }
        imgEdit.setImageResource(R.mipmap.icon_delete);

        // Holders are reused, so the tag stops a second watcher being added on every bind. The one
        // watcher reads the position from the holder at edit time, not from the item passed to
        // this bind.
        if (numberTextView.getTag() == null) {
            numberTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    save(helper);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String value = s.toString();
                    // Empty text, e.g. while the field is cleared, leaves the count unchanged;
                    // non-numeric text makes parseInt throw.
                    if (!TextUtils.isEmpty(value)) {
                        getItem(helper.getLayoutPosition()).setCount(Integer.parseInt(value));
                    }
                }
            });
            numberTextView.setTag(true);
        }
        // Setting the text runs the watcher as well; save ignores it unless the number view has
        // focus.
        numberTextView.setText(String.valueOf(item.getCount()));
        helper.setTag(R.id.txt_minus, numberTextView).setTag(R.id.txt_add,numberTextView);
        helper.addOnClickListener(R.id.txt_minus).addOnClickListener(R.id.txt_add).addOnClickListener(R.id.rl_edit);
    }
    /**
     * Does nothing unless the number view has focus and txt_nameSn carries an ERPService as its
     * tag; empty text is also skipped.
     */
    private void save(BaseViewHolder helper) {
        TextView txtName = helper.getView(R.id.txt_nameSn);
        TextView txtNumber = helper.getView(R.id.txt_number);
        if (!txtNumber.isFocused())
            return;

        if (txtName.getTag() != null) {
            ERPService erpService = (ERPService) txtName.getTag();
            String txt = txtNumber.getText().toString();
            if (!TextUtils.isEmpty(txt)) {
                erpService.setPrice(Integer.parseInt(txt));
            }
        }
    }
}
