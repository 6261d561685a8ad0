/*
 * Shows service assignments read-only: the service name and the comma-joined surnames of every
 * assigned technician, with the choose button hidden. Unlike the detail adapter, no delete flag
 * filters users out here.
 */
package com.qs.qserp.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.erp.ERPServiceAssign;
import com.qs.qserp.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterExecutionRecord extends BaseQuickAdapter<ERPServiceAssign, BaseViewHolder> {

    public AdapterExecutionRecord(int layoutResId) {
        super(layoutResId);

    }

    @Override
    protected void convert(BaseViewHolder helper, ERPServiceAssign item) {
        helper.addOnClickListener(R.id.txt_choose);
        helper.setText(R.id.tv_sid, item.getService().getName());
        TextView txtvisibleorgone = (TextView) helper.getView(R.id.txt_choose);

        txtvisibleorgone.setVisibility(View.GONE);

        //收集已分配技师姓名
        List<String> userRoleStringList = new ArrayList<>();
        for (int a = 0; a < item.getAssignUsers().size(); a++) {
            userRoleStringList.add(item.getAssignUsers().get(a).getUserRole().getSurname());
        }
        String users = "";
        // The first name starts the string and each later one follows a comma, so three names give
        // "A,B,C"; an empty list shows an empty text.
        for (int b = 0; b < userRoleStringList.size(); b++) {
            if (users == "") {
                users = userRoleStringList.get(b);
            } else {
                users = users + "," + userRoleStringList.get(b);
            }
        }
        helper.setText(R.id.tv_time, users);
    }
}
