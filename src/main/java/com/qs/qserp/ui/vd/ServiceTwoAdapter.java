/*
 * Binds each ERPService to a list row: the name, the price after a yuan sign, the count, and a
 * code line that is hidden when the code is empty. The count view gets a single text watcher. It
 * parses any non-empty value and stores it as the count of the item at the holder's current
 * position. The minus, add and edit controls are reported through the adapter's child-click
 * listener.
 */
package com.qs.qserp.ui.vd;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPService;

/**
 * 项目服务
 */

public class ServiceTwoAdapter extends BaseQuickAdapter<ERPService, BaseViewHolder> {

    /**
     * The caller supplies the row layout, and it must contain every view id that convert looks up.
     */
    public ServiceTwoAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }




    @Override
    protected void convert(final BaseViewHolder helper, ERPService item) {
        TextView txtNumber = helper.getView(R.id.txt_number);
        TextView txtNamesn = helper.getView(R.id.txt_nameSn);
        helper.setText(R.id.txt_name, item.getName());
        helper.setText(R.id.txt_price, "￥" + item.getPrice());

        txtNumber.setText( item.getCount() + "");
        if (TextUtils.isEmpty(item.getEncode())) {
            txtNamesn.setVisibility(View.GONE);
        } else {
            txtNamesn.setVisibility(View.VISIBLE);
            txtNamesn.setText("编码:" + item.getEncode());
        }
        // Rows are recycled, so the Boolean tag marks a count view that already has a watcher;
        // without this check each rebind would stack another watcher on the same view.
        if (txtNumber.getTag() == null) {
            txtNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    save(helper);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String number = s.toString();
                    if (TextUtils.isEmpty(number)) {
                        return;
                    }
                    // The layout position is read when the edit happens, not captured at bind
                    // time, so a recycled view writes to the item it currently shows.
                    ERPService service = (ERPService) getItem(helper.getLayoutPosition());
                    service.setCount( Integer.parseInt(number));
                }
            });
            txtNumber.setTag(Boolean.TRUE);
        }

        txtNumber.setText(String.valueOf(item.getCount()));
        // The count view is stored as a tag on both buttons so the click handler can read and
        // change it.
        helper.setTag(R.id.txt_minus, txtNumber).setTag(R.id.txt_add, txtNumber);
        helper.addOnClickListener(R.id.txt_minus).addOnClickListener(R.id.txt_add).addOnClickListener(R.id.rl_edit);
    }

    private void save(BaseViewHolder helper) {
        TextView txtNamesn = helper.getView(R.id.txt_nameSn);
        TextView txtNumber = helper.getView(R.id.txt_number);
        // Only edits in a focused count field get past this check; text set during binding returns
        // here.
        if (!txtNumber.isFocused()) {
            return;
        }

        if (txtNamesn.getTag() != null) {
            ERPService itemkit = (ERPService) txtNamesn.getTag();
            String num = txtNumber.getText().toString();
            if (!TextUtils.isEmpty(num)) {
                itemkit.setPrice(Integer.parseInt(num));
            }
        }
    }
}
