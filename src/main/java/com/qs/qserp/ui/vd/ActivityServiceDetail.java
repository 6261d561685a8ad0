/*
 * Lets the user review and adjust the services chosen for a record before handing them back. The
 * list arrives in the "erpServiceList" extra and is shown by a ServiceDetailAdapter. Per-row
 * buttons delete an entry after confirmation or change its count in place. The toolbar save item
 * returns only entries with a non-zero count, each stamped with mRecordid, as RESULT_OK. Back
 * returns mList unfiltered with Constant.RESULT_FINISH under the same extra key.
 */
package com.qs.qserp.ui.vd;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.model.vd.ERPService;

import java.util.ArrayList;
import java.util.List;

public class ActivityServiceDetail extends BaseWorkActivity {
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private ArrayList<ERPService> mList = new ArrayList<>();
    private ServiceDetailAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        initToolbar();
        setTitle("已选服务");

        // The caller must supply the list under this key; mList is then handed to the adapter
        // below.
        ArrayList<ERPService> serviceList = (ArrayList<ERPService>) getIntent().getSerializableExtra("erpServiceList");
        mList = serviceList;

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new ServiceDetailAdapter(R.layout.item_layout_add_service, mList);
        mAdapter.setEnableLoadMore(false);
        // Pull-to-refresh and paging are both switched off because the whole list comes from the
        // intent.
        mSwipeLayout.setEnabled(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_filter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // count is read before the switch, so minus and add both start from the row's
                // current value.
                ERPService service = (ERPService) mAdapter.getData().get(position);
                int count = service.getCount();
                switch (view.getId()) {
                    case R.id.rl_edit:
                        // position is captured when the row is tapped and used later, when the
                        // user confirms the delete.
                        new AlertDialog.Builder(ActivityServiceDetail.this)
                                .setTitle("是否删除？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAdapter.remove(position);
                                mAdapter.notifyDataSetChanged();
                            }
                        }).show();
                        break;

                    case R.id.txt_minus:
                        // A count of 0 cannot go lower, so the user is told to delete the row
                        // instead. Because 0 is caught here, the next check is reached only for
                        // negative counts. A count of 1 steps down to 0, and SelectList later
                        // drops that row.
                        if (mAdapter.getData().get(position).getCount() == 0) {
                            Misc.toast("请删除该项服务");
                            break;
                        }
                        if (count < 1) {
                            Misc.toast("数量至少为1");
                        } else {
                            count--;
                            service.setCount(count);
                            mAdapter.notifyItemChanged(position);
                        }
                        break;

                    case R.id.txt_add:
                        // There is no upper bound; each tap adds one.
                        count++;
                        service.setCount(count);
                        mAdapter.notifyItemChanged(position);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem actionSave = menu.findItem(R.id.action_save);
        actionSave.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent newIntent = new Intent();
                newIntent.putExtra("erpServiceList", SelectList());
                setResult(RESULT_OK, newIntent);
                finish();
                return true;
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent newIntent = new Intent();
        // Unlike the save path, Back returns every entry, including zero counts, with a different
        // result code so the caller can tell the two outcomes apart.
        newIntent.putExtra("erpServiceList", mList);
        setResult(Constant.RESULT_FINISH, newIntent);
        super.onBackPressed();
    }

    /**
     * Keeps the rows whose count is not 0 and sets the record id on the same objects the adapter
     * holds. For example, counts 2, 0, 1 return the first and third entries.
     */
    private ArrayList<ERPService> SelectList() {
        ArrayList<ERPService> arrayList = new ArrayList<ERPService>();
        List<ERPService> data = mAdapter.getData();
        for (ERPService erpService :
                data) {
            if (erpService.getCount() != 0) {
                erpService.setRecord_id(mRecordid);
                arrayList.add(erpService);
            }
        }
        return arrayList;
    }
}
