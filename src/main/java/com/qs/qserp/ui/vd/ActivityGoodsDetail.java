/*
 * Shows the goods list handed in under "SALE_LIST" and lets the user raise or lower each item's
 * count or delete a row after a confirm dialog. When the user leaves, the list goes back to the
 * caller in one of two forms. The save menu item returns RESULT_OK with only the nonzero-count
 * goods, rebuilt as ERPGoodsSnp. The back key returns Constant.RESULT_FINISH with mList as
 * ERPGoods. Both paths echo the incoming "position" extra so the caller can match the result to
 * the entry it came from.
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
import com.qs.qserp.model.vd.ERPGoods;
import com.qs.qserp.model.vd.ERPGoodsSnp;

import java.util.ArrayList;

/*
    1.商品明细
*/
public class ActivityGoodsDetail extends BaseWorkActivity {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * The empty list set here is replaced in onCreate by the intent extra, which is null if the
     * caller sent no "SALE_LIST".
     */
    private ArrayList<ERPGoods> mList = new ArrayList<>();
    private GoodsDetailAdapter mAdapter;
    /**
     * Caller-supplied index, defaulting to 0. It is never used for lookups here, only sent back in
     * both results. The click listener's own position parameter shadows it.
     */
    private  int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        initToolbar();
        setTitle("已选商品");
        // Unchecked cast, so the caller must put an ArrayList of ERPGoods under this key.
        mList= (ArrayList<ERPGoods>) getIntent().getSerializableExtra("SALE_LIST");
        position = getIntent().getIntExtra("position",0);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // Pull-to-refresh is turned off because the list comes entirely from the intent and there
        // is nothing to reload.
        mSwipeLayout.setEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsDetailAdapter(R.layout.item_layout_goods_detail, mList);
        // Load-more is off for the same reason: every row is already present.
        mAdapter.setEnableLoadMore(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_filter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // This position is the tapped adapter row, not the field of the same name.
                ERPGoods erpGoods = mAdapter.getData().get(position);
                // Both increment cases compute the new count from this value read before the
                // switch.
                int mcount = erpGoods.getCount();
                switch (view.getId()) {
                    case R.id.txt_add:
                        erpGoods.setCount(mcount+1);
                        mAdapter.notifyItemChanged(position);
                        break;
                    case R.id.txt_minus:
                            // Stops the count at zero. For example, a count of 1 becomes 0 on one
                            // tap, and the next minus tap returns without any change or message.
                            if (mAdapter.getData().get(position).getCount() == 0){
                                return;
                            }
                            if (mcount==0) {
                            Misc.toast("数量至少为1");
                            return;
                        }
                        erpGoods.setCount(mcount-1);
                        mAdapter.notifyItemChanged(position);
                        break;
                    case R.id.txt_addGod:
                    // Behaves exactly like the txt_add case: one more unit and a redraw of the
                    // row.
                    erpGoods.setCount(mcount+1);
                    mAdapter.notifyItemChanged(position);
                    break;
                    case R.id.rl_delete:

                        new AlertDialog.Builder(ActivityGoodsDetail.this).setTitle("是否删除？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Removes the row at the adapter position captured when
                                        // the delete area was tapped, which is why that parameter
                                        // is final.
                                        mAdapter.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                })
                                .show();
                        break;
                        default:break;
                    }
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The super call is expected to have inflated a menu containing action_save, which is made
        // visible only on this screen.
        menu.findItem(R.id.action_save).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Sends the filtered snapshot list from SelectList, so zero-count items are
                // dropped from the saved result.
                bundle.putSerializable("SALE_LIST", SelectList());
                intent.putExtras(bundle);
                intent.putExtra("position",position);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Unlike save, this sends mList as ERPGoods, unfiltered, so zero-count items stay in it.
        bundle.putSerializable("SALE_LIST", mList);
        intent.putExtras(bundle);
        intent.putExtra("position",position);
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(Constant.RESULT_FINISH, intent);
        super.onBackPressed();
    }
    /**
     * Walks the adapter's current rows and copies each item with a nonzero count into a new
     * ERPGoodsSnp, with status forced to 0. For example, rows with counts 2, 0 and 1 give two
     * snapshots, with counts 2 and 1. An empty adapter gives an empty list.
     */
    private ArrayList<ERPGoodsSnp> SelectList() {
        ArrayList<ERPGoodsSnp> list=new ArrayList<>();
        for (ERPGoods item: mAdapter.getData())
        {
            if(item.getCount() != 0) {
                ERPGoodsSnp goodsSnp = new ERPGoodsSnp();
                goodsSnp.setId(item.getId());
                goodsSnp.setName(item.getName());
                goodsSnp.setCompany_id(item.getCompany_id());
                goodsSnp.setNickname(item.getNickname());
                goodsSnp.setEncode(item.getEncode());
                goodsSnp.setType(item.getType());
                goodsSnp.setType_sub(item.getType_sub());
                goodsSnp.setPrice(item.getPrice());
                goodsSnp.setPrice_4s(item.getPrice_4s());
                goodsSnp.setFactory_type(item.getFactory_type());
                goodsSnp.setOrigin(item.getOrigin());
                goodsSnp.setBar_code(item.getBar_code());
                goodsSnp.setBrand(item.getBrand());
                goodsSnp.setUnit(item.getUnit());
                goodsSnp.setEarly_warning(item.getEarly_warning());
                goodsSnp.setSuit(item.getSuit());
                goodsSnp.setMemo(item.getMemo());
                goodsSnp.setStatus(0);
                goodsSnp.setCount(item.getCount());
                goodsSnp.setDelete(item.getDelete());
                list.add(goodsSnp);
            }
        }
        return list;
    }

}
