/*
 * Lets the user pick a vehicle brand and then one of its series, and returns both to the caller as
 * result extras. Brands load once the service connects, are sorted and grouped under letter
 * headers in the left list. Tapping a brand slides in the series panel through a constraint-set
 * transition and fills it from a per-brand cache or an RPC request. Selection state lives in
 * selectedBrandItem, selectedSeriesItem and selectorSeriesShowed, which the click handlers, the
 * transition and both RPC callbacks all share. Choosing a series sets the result and finishes the
 * screen.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.TransitionManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorlalin.domain.vd.VehicleBrand;
import com.lorlalin.domain.vd.VehicleBrandItem;
import com.lorlalin.domain.vd.VehicleSeries;
import com.lorlalin.domain.vd.VehicleSeriesItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterVehicleBrand;
import com.qs.qserp.adapter.AdapterVehicleSeries;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.model.vd.VehicleBrandSection;
import com.qs.qserp.model.vd.VehicleSeriesSection;
import com.qs.qserp.ui.BaseServiceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActivityVehicleModelSelector extends BaseServiceActivity {

    private SwipeRefreshLayout mSwipeLayoutBrand, mSwipeLayoutSeries;
    private AdapterVehicleBrand mAdapterVehicleBrand;
    private AdapterVehicleSeries mAdapterVehicleSeries;
    private RecyclerView mRecyclerViewBrand, mRecyclerViewSeries;
    private ConstraintLayout constraint;
    private FloatingActionButton fab_go_top;
    /**
     * Snapshot of the inflated layout, reapplied to put the series panel back; constraintSetDest
     * is the same layout with the series panel's start edge pinned to the guideline's end.
     */
    private ConstraintSet constraintSetSource;
    private ConstraintSet constraintSetDest;

    /**
     * True while constraintSetDest is applied; switchSeriesSelector compares against it so the
     * transition only runs on a real change.
     */
    private boolean selectorSeriesShowed = false;
    private VehicleBrandItem selectedBrandItem;
    private VehicleSeriesItem selectedSeriesItem;

    /**
     * Series sections already fetched, keyed by brandid, so reopening a brand reuses its list
     * instead of sending another RPC. Entries are not removed here, and a pull-to-refresh
     * overwrites the entry for the requested brand.
     */
    private Map<Integer, ArrayList<VehicleSeriesSection>> cachedSeriesSection = new HashMap<>(5);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_model_selector);
        initToolbar();
        setTitle("车型选择");
        mRecyclerViewBrand = (RecyclerView) findViewById(R.id.rv_list_brand);
        mSwipeLayoutBrand = (SwipeRefreshLayout) findViewById(R.id.swipeLayout_brand);
        mRecyclerViewSeries = (RecyclerView) findViewById(R.id.rv_list_series);
        mSwipeLayoutSeries = (SwipeRefreshLayout) findViewById(R.id.swipeLayout_series);
        constraint = (ConstraintLayout) findViewById(R.id.constraint);
        fab_go_top = (FloatingActionButton) findViewById(R.id.fab_go_top);

        //keep receive intent or gettintent parameter
        selectedBrandItem = (VehicleBrandItem) getIntent().getSerializableExtra("brand");
        // Optional extras from the caller. selectedSeriesItem is matched by seriesid to scroll the
        // series list to it once loaded, and selectedBrandItem is the value the first brand tap
        // compares against.
        selectedSeriesItem = (VehicleSeriesItem) getIntent().getSerializableExtra("series");

        constraintSetSource = new ConstraintSet();
        // Both sets are cloned from the untouched layout, so switching back restores the inflated
        // constraints exactly.
        constraintSetSource.clone(constraint);

        constraintSetDest = new ConstraintSet();
        constraintSetDest.clone(constraint);
        // This connection is the only difference between the two sets.
        constraintSetDest.connect(R.id.swipeLayout_series, ConstraintSet.START, R.id.guideline, ConstraintSet.END);

        mSwipeLayoutBrand.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerViewBrand.setLayoutManager(new LinearLayoutManager(this));
        mAdapterVehicleBrand = new AdapterVehicleBrand(this, R.layout.item_layout_vehicle_brand, R.layout.item_layout_letter_section);
        mRecyclerViewBrand.setAdapter(mAdapterVehicleBrand);
        mAdapterVehicleBrand.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        //设置fab点击离顶
        fab_go_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the series panel first, then jumps the brand list back to its first row.
                switchSeriesSelector(false);
                mRecyclerViewBrand.scrollToPosition(0);
            }
        });

        mRecyclerViewBrand.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                VehicleBrandSection brandSection = (VehicleBrandSection) mAdapterVehicleBrand.getItem(position);
                // 100 is the item type of letter section headers
                if (brandSection.getItemType() != 100) {
                    // Tapping the brand that is already selected acts as a toggle: it clears the
                    // selection and closes the panel. Any other brand becomes selected and opens
                    // or refreshes the panel. Header rows also clear the selection and close it.
                    if (!brandSection.brandItem.equals(selectedBrandItem)) {
                        selectedBrandItem = brandSection.brandItem;
                        switchSeriesSelector(true);
                    } else {
                        selectedBrandItem = null;
                        switchSeriesSelector(false);
                    }
                } else {
                    selectedBrandItem = null;
                    switchSeriesSelector(false);
                }
            }
        });

        // Keeps the current letter header pinned at the top of the brand list while it scrolls.
        mRecyclerViewBrand.addItemDecoration(new PinnedHeaderItemDecoration.Builder(100)
                .create());


        mSwipeLayoutBrand.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshBrandDatas();
            }
        });

        mSwipeLayoutSeries.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerViewSeries.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; rows arrive through switchSeriesSelector or refreshSeriesDatas.
        mAdapterVehicleSeries = new AdapterVehicleSeries(new ArrayList<VehicleSeriesSection>(0), R.layout.item_layout_vehicle_series, R.layout.item_layout_letter_section);
        mRecyclerViewSeries.setAdapter(mAdapterVehicleSeries);
        mAdapterVehicleSeries.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                VehicleSeriesSection seriesSection = (VehicleSeriesSection) mAdapterVehicleSeries.getItem(position);

                Intent intent = new Intent();
                boolean isResult = false;
                // A series row records the series. Its extra is attached only when seriesid is
                // above 0, so a row without a positive id returns just the brand. A header row
                // ends the screen only when the adapter holds fewer than 2 items.
                if (seriesSection.getItemType() != 100) {
                    selectedSeriesItem = seriesSection.seriesItem;
                    if (selectedSeriesItem.seriesid > 0)
                        intent.putExtra("series", selectedSeriesItem);
                    isResult = true;
                } else if (baseQuickAdapter.getItemCount() < 2) {
                    isResult = true;
                }

                if (isResult) {
                    // The brand extra goes with every result that is set here.
                    intent.putExtra("brand", selectedBrandItem);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        };
        mRecyclerViewSeries.addOnItemTouchListener(itemClickListener);

        // Taps on the pinned header go to the same handler as list taps, using the header's
        // adapter position.
        OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View view, int id, int position) {
                itemClickListener.onSimpleItemClick(mAdapterVehicleSeries, view, position);
            }

            @Override
            public void onHeaderDoubleClick(View view, int id, int position) {

            }

            @Override
            public void onHeaderLongClick(View view, int id, int position) {

            }
        };
        mRecyclerViewSeries.addItemDecoration(new PinnedHeaderItemDecoration.Builder(100)
                .setHeaderClickListener(headerClickListener)
                .create());

        mSwipeLayoutSeries.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshSeriesDatas();
            }
        });
    }

    /**
     * 选择系列模式， 切换动画效果
     */
    void switchSeriesSelector(boolean enabled) {
        // The transition runs only when the state changes. Hiding (showed true, enabled false)
        // applies constraintSetSource, and showing applies constraintSetDest. The flag is updated
        // after applying, so the ternary reads the old state.
        if (selectorSeriesShowed != enabled) {
            TransitionManager.beginDelayedTransition(constraint);
            (selectorSeriesShowed ? constraintSetSource : constraintSetDest).applyTo(constraint);
            selectorSeriesShowed = enabled;
        }

        // While the panel is shown, a cached list for the selected brand is displayed without a
        // request. Otherwise, including when no brand is selected, refreshSeriesDatas is called.
        if (selectorSeriesShowed) {
            if (selectedBrandItem != null) {
                ArrayList<VehicleSeriesSection> cachedList = cachedSeriesSection.get(selectedBrandItem.brandid);

                if (cachedList != null) {
                    mAdapterVehicleSeries.setNewData(cachedList);
                    return;
                }
            }
            refreshSeriesDatas();
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // inited comes from the base activity, so the brand load happens on the first connection
        // only, and a refresh already running is not restarted.
        if (inited) return;
        inited = true;
        if (mSwipeLayoutBrand.isRefreshing()) return;
        refreshBrandDatas();
    }

    /**
     * Requests the brand list over RPC and shows the spinner until the callback runs, then
     * replaces the brand adapter's data with letter-grouped sections. An empty reply, an
     * unparsable envelope, a result below 1 or an unparsable payload each end with a toast and
     * leave the current list in place.
     */
    protected void refreshBrandDatas() {
        mSwipeLayoutBrand.setRefreshing(true);

        boolean result = ServiceHelper.sendRpcMessage(mService, "get_vehicle_brands", "", new SmackRPCCallback() {
            @Override
            public void proccessMessage(String resultStr) {
                mSwipeLayoutBrand.setRefreshing(false);
                if (TextUtils.isEmpty(resultStr)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                    return;
                }
                RPCResponse response = Utils.jsonToObj(resultStr, RPCResponse.class);
                if (response == null) {
                    Misc.toast(getString(R.string.error_server_data));
                    return;
                }
                if (response.getResult() < 1) {
                    Misc.toast(response.getMessage());
                    return;
                }
                VehicleBrand brand = Utils.jsonToObj(response.getData(), VehicleBrand.class);
                if (brand == null) {
                    Misc.toast("车辆品牌" + getString(R.string.error_data_error));
                    return;
                }

                // Sorting first lets the loop add a header each time an item's prefix differs from
                // the previous one. For example, prefixes A, A, B give header A, two items, header
                // B, one item. Equal prefixes that are not adjacent after sorting would each get
                // their own header.
                Collections.sort(brand.getBranditems());
                ArrayList<VehicleBrandSection> sections = new ArrayList<VehicleBrandSection>();
                String lastPlaceholder = "";

                for (VehicleBrandItem item : brand.getBranditems()) {
                    if (lastPlaceholder != null && !lastPlaceholder.equals(item.prefix)) {
                        lastPlaceholder = item.prefix;
                        sections.add(new VehicleBrandSection(item.prefix));
                    }
                    if (selectedBrandItem != null) {
                        int selectedBrandid = selectedBrandItem.brandid;
                        int itemBrandid = item.brandid;
                    }

                    sections.add(new VehicleBrandSection(item));
                }

                mAdapterVehicleBrand.setNewData(sections);
            }
        });
        // When the message cannot be sent, the spinner is stopped here and a connection-failure
        // toast is shown.
        if (!result) {
            Misc.toast("服务器连接失败");
            mSwipeLayoutBrand.setRefreshing(false);
        }
    }

    /**
     * Fetches the series for the selected brand, reading selectedBrandItem.brandid at once to
     * build the request. Unlike the brand load, every failure path in the callback also calls
     * onBackPressed.
     */
    protected void refreshSeriesDatas() {
        mSwipeLayoutSeries.setRefreshing(true);

        Map<String, String> params = new HashMap<>(1);
        params.put("brandid", "" + selectedBrandItem.brandid);
        // Records which brand this request is for, because the selection may change before the
        // reply arrives.
        final VehicleBrandItem requestBrandItem = selectedBrandItem;

        boolean result = ServiceHelper.sendRpcMessage(mService, "get_vehicle_series", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String resultStr) {
                mSwipeLayoutSeries.setRefreshing(false);
                if (TextUtils.isEmpty(resultStr)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                    onBackPressed();
                    return;
                }
                RPCResponse response = Utils.jsonToObj(resultStr, RPCResponse.class);
                if (response == null) {
                    Misc.toast(getString(R.string.error_server_data));
                    onBackPressed();
                    return;
                }
                if (response.getResult() < 1) {
                    Misc.toast(response.getMessage());
                    onBackPressed();
                    return;
                }
                VehicleSeries series = Utils.jsonToObj(response.getData(), VehicleSeries.class);
                if (series == null) {
                    Misc.toast("车系" + getString(R.string.error_data_error));
                    onBackPressed();
                    return;
                }

                Collections.sort(series.getSeriesItems());
                ArrayList<VehicleSeriesSection> sections = new ArrayList<VehicleSeriesSection>();

                // A fixed first row, built from a new VehicleSeriesItem with only its name set,
                // precedes the server series, so every server row sits one position lower.
                VehicleSeriesItem itemUnknow = new VehicleSeriesItem();
                itemUnknow.name = "不清楚";
                sections.add(new VehicleSeriesSection(itemUnknow));
                int selectedIndex = -1;
                int index = 0;
                for (VehicleSeriesItem item : series.getSeriesItems()) {
                    if (selectedSeriesItem != null) {
                        // Records the position of the first series whose seriesid matches the
                        // preselected one. For example, a match at loop index 2 gives position 3
                        // because of the fixed row.
                        if (selectedIndex < 0 && selectedSeriesItem.seriesid == item.seriesid) {
                            selectedIndex = index + 1;
                        }
                    }
                    sections.add(new VehicleSeriesSection(item));
                    index++;
                }

                // The reply is cached under the requested brand even if the user has moved on.
                if (requestBrandItem != null)
                    cachedSeriesSection.put(requestBrandItem.brandid, sections);
                else
                    cachedSeriesSection.put(0, sections);

                // A reply for a brand that is no longer selected stays only in the cache and does
                // not replace the visible list.
                if (requestBrandItem != null && !requestBrandItem.equals(selectedBrandItem))
                    return;

                mAdapterVehicleSeries.setNewData(sections);
                // Scrolls to the preselected series when one was found, else to the top.
                if (selectedIndex > -1) {
                    mRecyclerViewSeries.scrollToPosition(selectedIndex);
                } else
                    mRecyclerViewSeries.scrollToPosition(0);
            }
        });

        // As in refreshBrandDatas, a failed send stops the spinner and shows a toast. The screen
        // is not closed on this path.
        if (!result) {
            Misc.toast("服务器连接失败");
            mSwipeLayoutSeries.setRefreshing(false);
        }
    }


}
