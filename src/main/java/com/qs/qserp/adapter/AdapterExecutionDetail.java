/*
 * Binds service assignments for an order being worked on. Each row shows the service name, a
 * visible choose button reported as a child click, and the comma-joined surnames of assigned
 * technicians whose delete flag is 0.
 */
package com.qs.qserp.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPServiceAssign;

import java.util.ArrayList;
import java.util.List;

public class AdapterExecutionDetail extends BaseQuickAdapter<ERPServiceAssign, BaseViewHolder> {

    public AdapterExecutionDetail(int layoutResId) {
        super(layoutResId);

    }

    @Override
    protected void convert(BaseViewHolder helper, ERPServiceAssign item) {
        helper.addOnClickListener(R.id.txt_choose);
        helper.setText(R.id.tv_sid, item.getService().getName());
        TextView txtvisibleorgone = (TextView) helper.getView(R.id.txt_choose);

        txtvisibleorgone.setVisibility(View.VISIBLE);
        //收集未删除的已分配技师姓名
        List<String> userRoleStringList = new ArrayList<>();
        for (int a = 0; a < item.getAssignUsers().size(); a++) {
            if (item.getAssignUsers().get(a).delete == 0) {
                userRoleStringList.add(item.getAssignUsers().get(a).userRole.getSurname());
            }
        }
        String users = "";
        // Joins names with commas and no trailing separator, so ["A", "B"] gives "A,B"; with no
        // names the text stays empty.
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
