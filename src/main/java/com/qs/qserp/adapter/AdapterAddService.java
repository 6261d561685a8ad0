/*
 * Binds ERPService rows (repair items) with name, price, code and an editable count, following the
 * same pattern as the goods list. A TextWatcher is added once per recycled count view and parses
 * the typed number into the item at the row's current layout position. The minus and add buttons
 * carry the count view as their tag for the click handlers.
 */
package com.qs.qserp.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPService;

/**
 * 维修项目
 */
public class AdapterAddService extends BaseQuickAdapter<ERPService, BaseViewHolder> {

    public AdapterAddService(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ERPService item) {
        TextView txt_number = helper.getView(R.id.txt_number);
        TextView edit_content = helper.getView(R.id.txt_nameSn);
        helper.setText(R.id.txt_name, item.getName());
        helper.setText(R.id.txt_price, "￥" + item.getPrice());
        txt_number.setText("" + item.getCount());
        if (TextUtils.isEmpty(item.getEncode())) {
            edit_content.setText("编码：无");
        } else {
            edit_content.setText("编码:" + item.getEncode());
        }
        // The tag marks a view that already has a watcher, so rebinding a recycled row adds no
        // second one.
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
                    String txtnumber = s.toString();
                    // The item is looked up when the text changes because the watcher outlives any
                    // one binding of this row.
                    int index = helper.getLayoutPosition();
                    ERPService addService = getItem(index);
                    if (!TextUtils.isEmpty(txtnumber)) {
                        addService.setCount(Integer.parseInt(txtnumber));
                    }
                }
            };
            txt_number.addTextChangedListener(textWatcher);
            txt_number.setTag(textWatcher);
        }
        // This setText fires the watcher too, which stores the same count again.
        txt_number.setText(String.valueOf(item.getCount()));
        helper.setTag(R.id.txt_minus, txt_number)
                .setTag(R.id.txt_add, txt_number);
        helper.addOnClickListener(R.id.txt_minus)
                .addOnClickListener(R.id.txt_add)
                .addOnClickListener(R.id.rl_edit);

    }


    /**
     * Returns at once unless the count field has focus, so text set while binding passes through
     * untouched.
     */
    private void save(BaseViewHolder helper) {
        TextView txt_name = helper.getView(R.id.txt_nameSn);
        TextView txt_number = helper.getView(R.id.txt_number);
        boolean focus = txt_number.isFocused();
        if (!focus) {
            return;
        }
        if (txt_name.getTag() != null) {
            ERPService service = (ERPService) txt_name.getTag();
            String txtNumber = txt_number.getText().toString();
            if (!TextUtils.isEmpty(txtNumber)) {
                service.setPrice(Integer.parseInt(txtNumber));
            }
        }
    }


}
