/*
 * The screen lists the services of one chosen category, one page at a time, and lets the user
 * raise or lower a count on each row. It keeps a separate selection, mSelectedList, of the
 * services counted at least once. Rows and selection share the same ERPService objects wherever a
 * service matches, so a count changed in one shows in the other. Drawer fragments post their picks
 * on the RxBus as FilterBean or AddNewBean, and those picks feed the same selection. The selection
 * goes to ActivityServiceDetail or back to the caller only after selectList has folded in the row
 * counts and dropped zero counts.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.FilterBean;
import com.qs.qserp.model.vd.ERPService;
import com.qs.qserp.model.vd.ERPServiceCategorySub;
import com.qs.qserp.model.vd.ERPServiceCategorySubList;
import com.qs.qserp.model.vd.RPCResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择服务项目. The services of a service category (its sub-categories) are listed with a count each;
 * the category is picked in the drawer (FilterFragment -> FilterOneFragment, posted as FilterBean).
 * The add menu opens AddServiceFragment in the drawer, whose pick or new category arrives as an
 * AddNewBean and is added to the selection. "已选服务" opens ActivityServiceDetail; save returns
 * "erpServiceList" (services with a count, stamped with the record id) to ActivityInspectOffer.
 */
public class ActivityService extends BaseWorkActivity {
    private RecyclerView mRecyclerView;
    private ServiceTwoAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView txtCategory;
    private TextView btnChoose;
    private TextView tvService;
    private RelativeLayout rlMore;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;
    /**
     * RxBus subscription made in initRxBus; it is disposed in onDestroy so no event reaches a
     * destroyed screen.
     */
    Disposable subscribe;
    /**
     * Services counted by the user, matched with sameService rather than equals; onActivityResult
     * replaces the whole list with the detail screen's edited one.
     */
    ArrayList<ERPService> mSelectedList = new ArrayList<>();
    /**
     * Stays 0 until a FilterBean arrives, and is sent as the "categoryid" parameter of every page
     * request.
     */
    private int categoryId;
    /**
     * Page size sent as "pagecount"; a page with fewer rows than this switches load-more off.
     */
    private int pageitemcount = 10;
    // Rows that came from the server pages, the offset of the next page.
    private int loadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        initToolbar();
        setTitle("选择服务项目");
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        txtCategory = (TextView) findViewById(R.id.txt_category);
        btnChoose = (TextView) findViewById(R.id.btn_choose);
        rlMore = (RelativeLayout) findViewById(R.id.rl_more);
        tvService = (TextView) findViewById(R.id.tv_service);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerContent = (FrameLayout) findViewById(R.id.drawer_content);
        tvService.setText("已选服务：");
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // Nothing to refresh until a category is chosen.
        mSwipeLayout.setEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ServiceTwoAdapter(R.layout.item_layout_add_service);
        // loadRecordDatas switches load-more on only after a full page has arrived.
        mAdapter.setEnableLoadMore(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_filter);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDatas();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row object itself is changed, so when it is the same object held in
                // mSelectedList the selection's count moves with it.
                ERPService service = mAdapter.getData().get(position);
                int count = service.getCount();
                switch (view.getId()) {
                    case R.id.txt_add:
                        service.setCount(++count);
                        mAdapter.notifyItemChanged(position);
                        // On the first step from 0 to 1 this adds the row to the selection and
                        // updates the "已选服务" label.
                        updateSelectService(service);
                        break;
                    case R.id.txt_minus:
                        // Minus at zero is ignored, so the buttons never make a count negative.
                        if (count == 0) {
                            return;
                        }
                        service.setCount(--count);
                        mAdapter.notifyItemChanged(position);
                        updateSelectService(service);
                        break;
                }
            }
        });
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDrawer(new FilterFragment());
            }
        });
        rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityService.this, ActivityServiceDetail.class);
                // selectList also folds the current row counts into mSelectedList before the list
                // is passed on.
                intent.putExtra("erpServiceList", selectList());
                // The detail screen's answer, saved or just edited, is handled in
                // onActivityResult.
                startActivityForResult(intent, Constant.ADD_SERVICE);
            }
        });
        initRxBus();
        // The list is the services of one category, so the category picker opens first.
        showDrawer(new FilterFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only add and save are offered here; the next item is hidden.
        menu.findItem(R.id.action_next).setVisible(false);
        menu.findItem(R.id.action_add).setIcon(R.drawable.ic_add_white).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showDrawer(new AddServiceFragment());
                return true;
            }
        });
        menu.findItem(R.id.action_save).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each returned service carries mRecordid as its record id, so the offer screen
                // can link it to its record.
                ArrayList<ERPService> list = selectList();
                for (ERPService service : list) {
                    service.setRecord_id(mRecordid);
                }
                Intent intent = new Intent();
                intent.putExtra("erpServiceList", list);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        });
        return true;
    }

    /**
     * Puts a picker fragment into the drawer, drops what the pickers left on the back stack, and
     * opens the drawer.
     */
    private void showDrawer(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, not only the top
        // one, so a sub-picker pushed during an earlier drawer visit does not reappear.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitAllowingStateLoss lets the swap run even after the activity state is saved,
        // instead of throwing IllegalStateException.
        fragmentManager.beginTransaction().replace(R.id.drawer_content, fragment).commitAllowingStateLoss();
        mDrawerLayout.openDrawer(mDrawerContent);
    }

    private void initRxBus() {
        subscribe = RxBus.getInstance().register(MsgEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgEvent>() {
                    @Override
                    public void accept(MsgEvent msgEvent) throws Exception {
                        // A category (and maybe one of its services) picked in FilterOneFragment.
                        if (msgEvent.getData() instanceof FilterBean) {
                            FilterBean bean = (FilterBean) msgEvent.getData();
                            categoryId = bean.categoryId;
                            txtCategory.setText(bean.name);
                            // A sub id of 0 means only a category was picked, so nothing is added
                            // to the selection.
                            if (bean.category_sub_id != 0) {
                                // This runs before refreshDatas so the reloaded page finds the
                                // selected object through indexOfSelected and shows its count.
                                addService(bean.category_sub_id, bean.categoryName);
                            }
                            mDrawerLayout.closeDrawer(mDrawerContent);
                            // Reloads from offset 0 for the new categoryId.
                            refreshDatas();
                        }
                        // A service picked or a new category / service added in AddServiceFragment
                        // or AddServiceOneFragment; a new one has id 0.
                        if (msgEvent.getData() instanceof AddNewBean) {
                            AddNewBean bean = (AddNewBean) msgEvent.getData();
                            ERPService service = addService(bean.category_sub_id, bean.categoryName);
                            // Not a row of the list shown: it is shown at the end.
                            if (mAdapter.getData().indexOf(service) < 0) {
                                mAdapter.addData(service);
                            }
                            // The count raised by addService may belong to a row already shown, so
                            // the whole list is redrawn.
                            mAdapter.notifyDataSetChanged();
                            mDrawerLayout.closeDrawer(mDrawerContent);
                        }
                    }
                });
    }

    /**
     * Adds one more of the service (id, name) to the selection and returns the selected object.
     */
    private ERPService addService(int id, String name) {
        // Probe object used only for matching; an already selected object or a shown row replaces
        // it when one matches.
        ERPService service = new ERPService();
        service.setId(id);
        service.setName(name);
        // The selection is searched first, so a service already selected has its count raised
        // instead of getting a duplicate entry; for example, a count of 2 becomes 3.
        int index = indexOfSelected(service);
        if (index >= 0) {
            service = mSelectedList.get(index);
        } else {
            // The row of the list shown, when it holds this service.
            for (ERPService row : mAdapter.getData()) {
                if (sameService(row, service)) {
                    service = row;
                    break;
                }
            }
        }
        // The count is raised by one on whichever object was chosen: the selected one, the row, or
        // the new probe.
        service.setCount(service.getCount() + 1);
        updateSelectService(service);
        return service;
    }

    /**
     * Keeps mSelectedList in step with one service's count: below 1 removes it, otherwise it is
     * added once. Then the count label is redrawn.
     */
    private void updateSelectService(ERPService service) {
        int index = indexOfSelected(service);
        if (service.getCount() < 1) {
            if (index >= 0) {
                mSelectedList.remove(index);
            }
        } else if (index < 0) {
            mSelectedList.add(service);
        } else {
            // Replacing in place keeps the service's position in the selection.
            mSelectedList.set(index, service);
        }
        // The label counts distinct services, not the sum of counts: services with counts 3 and 1
        // show "× 2".
        tvService.setText("已选服务： × " + mSelectedList.size());
    }

    /**
     * A known service is the same by id; a new one (id 0) by name.
     */
    private boolean sameService(ERPService a, ERPService b) {
        // For example, ids 5 and 5 match whatever the names are, while two new services (id 0 and
        // id 0) match only when their names are equal.
        return a.getId() == b.getId() && (a.getId() != 0 || a.getName().equals(b.getName()));
    }

    private int indexOfSelected(ERPService service) {
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (sameService(mSelectedList.get(i), service)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The selection with the counts typed into the rows shown, services with a count only.
     */
    private ArrayList<ERPService> selectList() {
        for (ERPService row : mAdapter.getData()) {
            // Unselected rows at 0 are skipped; a selected row whose count has dropped to 0 goes
            // through updateSelectService and is removed.
            if (row.getCount() > 0 || indexOfSelected(row) >= 0) {
                updateSelectService(row);
            }
        }
        ArrayList<ERPService> list = new ArrayList<>();
        for (ERPService service : mSelectedList) {
            // Selected objects that are not shown rows never pass the loop above, so any zero
            // count among them is left out here.
            if (service.getCount() != 0) {
                list.add(service);
            }
        }
        return list;
    }

    protected void refreshDatas() {
        // Load-more stays off while page 0 reloads, so the two kinds of request do not mix.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setEnabled(true);
        mSwipeLayout.setRefreshing(true);
        // A false return means the request could not go out, so no callback will come and the
        // spinner is stopped here.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Pull-to-refresh is blocked while a further page loads, and enabled again when that load
        // ends or fails.
        mSwipeLayout.setEnabled(false);
        // loadedCount is the offset of the next page, reset by every refresh.
        if (!loadRecordDatas(loadedCount)) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * One page of the services (sub-categories) of the chosen category. A service already selected
     * is shown by its selected object, so its count stays.
     */
    private boolean loadRecordDatas(final int offset) {
        Map<String, String> params = new HashMap<>(4);
        params.put("categoryid", "" + categoryId);
        params.put("companyid", "" + Constant.COMPANY_ID);
        params.put("offset", "" + offset);
        params.put("pagecount", "" + pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_service_category_subs", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String data) {
                ERPServiceCategorySubList subList = null;
                // An empty answer is treated as a server timeout, and subList stays null.
                if (TextUtils.isEmpty(data)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse resp = Utils.jsonToObj(data, RPCResponse.class);
                    if (resp == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (resp.getResult() >= 0) {
                        subList = Utils.jsonToObj(resp.getData(), ERPServiceCategorySubList.class);
                        if (subList == null) Misc.toast("数据解析失败");
                    } else {
                        Misc.toast(resp.getMessage());
                    }
                }
                if (subList != null) {
                    ArrayList<ERPService> services = new ArrayList<>();
                    for (ERPServiceCategorySub sub : subList.getServiceCategorySubs()) {
                        ERPService service = new ERPService();
                        service.setId(sub.getId());
                        service.setName(sub.getName());
                        // A service already selected is shown by its selected object, so the row
                        // and the selection stay linked.
                        int index = indexOfSelected(service);
                        services.add(index < 0 ? service : mSelectedList.get(index));
                    }
                    // For example, a refresh returning 10 rows sets loadedCount to 10; the next
                    // page, asked for at offset 10, returns 4 rows, making it 14 and switching
                    // load-more off because 4 < 10.
                    loadedCount = (offset < 1 ? 0 : loadedCount) + services.size();
                    if (offset < 1)
                        mAdapter.setNewData(services);
                    else
                        mAdapter.addData(services);
                    mAdapter.setEnableLoadMore(services.size() >= pageitemcount);
                }
                // An offset below 1 is the refresh path; any other offset is a load-more request,
                // whose adapter state must be ended either way.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    // loadMoreFail lets the user retry the same page; loadedCount was not moved.
                    if (subList == null)
                        mAdapter.loadMoreFail();
                    else
                        mAdapter.loadMoreComplete();
                    mSwipeLayout.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.ADD_SERVICE) {
            if (resultCode == RESULT_OK) {
                // Saved on the detail screen: its list goes straight to the offer.
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == Constant.RESULT_FINISH) {
                // Back from the detail screen: its edited list is the selection now.
                ArrayList<ERPService> list = (ArrayList<ERPService>) data.getSerializableExtra("erpServiceList");
                // A new list built from the detail screen's objects becomes the selection, keeping
                // only counts above 0.
                mSelectedList = new ArrayList<>();
                for (ERPService service : list) {
                    if (service.getCount() > 0) {
                        mSelectedList.add(service);
                    }
                }
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    ERPService row = mAdapter.getData().get(i);
                    int index = indexOfSelected(row);
                    if (index >= 0) {
                        // A matching row is replaced by the selection object so the two stay
                        // linked; any other row is reset to 0 because the detail screen dropped
                        // it.
                        mAdapter.getData().set(i, mSelectedList.get(index));
                    } else {
                        row.setCount(0);
                    }
                }
                mAdapter.notifyDataSetChanged();
                tvService.setText("已选服务： × " + mSelectedList.size());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops bus events from reaching this activity's views after it is destroyed.
        if (subscribe != null) {
            subscribe.dispose();
        }
    }
}
