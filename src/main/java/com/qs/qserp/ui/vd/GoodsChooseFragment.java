/*
 * Builds the goods filter form shown inside the activity's drawer and turns it into an
 * ERPGoodsFilter posted on RxBus. onCreateView binds the views, fills the name field from the
 * "platenumber" argument, wires the clicks in initView and registers a single bus subscriber in
 * initRxBus. Tapping the category row swaps GoodsFragment into the drawer container. A FilterBean
 * arriving on the bus then labels the row and stores its category ids in the shared filter. Submit
 * fills in the rest of the filter from the form, posts it and closes the drawer.
 */
package com.qs.qserp.ui.vd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorlalin.domain.erp.ERPGoodsFilter;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.model.FilterBean;
import com.qs.qserp.ui.BaseServiceFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class GoodsChooseFragment extends BaseServiceFragment {

    private EditText edtNmae;
    private EditText edtSn;
    private EditText edtType;
    private TextView txtChoose;
    private RadioButton rb_all;
    private RadioButton rb_inspected;
    private TextView txtReset, txtSubmit;
    private View rl_category;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;
    /**
     * Bus registration. initRxBus skips registering while this is non-null, so the subscription
     * outlives a rebuilt view; onDestroy clears it.
     */
    Disposable subscribe = null;
    private String mName;
    /**
     * Last category picked. It is kept on the fragment so that initView can show it again when the
     * view is rebuilt.
     */
    FilterBean entity;

    /**
     * One filter object is reused for every post, so category ids from an earlier pick stay in it
     * until another FilterBean arrives.
     */
    private ERPGoodsFilter filter = new ERPGoodsFilter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_filter, container, false);

        edtNmae = (EditText) view.findViewById(R.id.edt_name);
        edtSn = (EditText) view.findViewById(R.id.edt_sn);
        edtType = (EditText) view.findViewById(R.id.edt_type);
        txtChoose = (TextView) view.findViewById(R.id.txt_all_choose);
        txtReset = (TextView) view.findViewById(R.id.txt_reset);
        txtSubmit = (TextView) view.findViewById(R.id.txt_submit);
        rb_all = (RadioButton) view.findViewById(R.id.rb_all);
        rb_inspected = (RadioButton) view.findViewById(R.id.rb_inspected);
        rl_category = view.findViewById(R.id.rl_category);
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerContent = (FrameLayout) getActivity().findViewById(R.id.drawer_content);
        // Expects an arguments bundle carrying the name under this key; with no arguments set,
        // getArguments returns null and this line throws.
        mName = getArguments().getString("platenumber");
        edtNmae.setText(mName);
        initView();
        initRxBus();

        return view;
    }

    private void initView() {
        // Restores the category label after the view is rebuilt. For example, name "Brakes" with
        // categoryName "Pads" shows "Brakes-Pads", while an empty categoryName shows just
        // "Brakes".
        if (entity != null) {
            if ("".equals(entity.categoryName)) {
                txtChoose.setText(entity.name);
            } else {
                txtChoose.setText(entity.name + "-" + entity.categoryName);
            }
        }
        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer without posting; the fields and the filter keep their values.
                mDrawerLayout.closeDrawer(mDrawerContent);
            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter.setCompany_id(Integer.valueOf(Constant.COMPANY_ID));
                filter.setName(edtNmae.getText().toString());
                filter.setEncode(edtSn.getText().toString());
                filter.setSuit(edtType.getText().toString());
                // num is 0 for all goods and 1 for inspected; if neither button is checked, the
                // value from the last submit stays.
                if (rb_all.isChecked()) {
                    filter.setNum(0);
                } else if (rb_inspected.isChecked()) {
                    filter.setNum(1);
                }

                // The posted data is an ERPGoodsFilter, so this fragment's own subscriber ignores
                // it: that subscriber only reacts to FilterBean data.
                RxBus.getInstance().post(new MsgEvent<>(filter));
                mDrawerLayout.closeDrawer(mDrawerContent);
            }
        });
        //弹开所有的分类
        rl_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNext();
            }
        });
        rb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click checks this button and clears the other, so after any click exactly
                // one of the two is checked.
                rb_all.setChecked(true);
                rb_inspected.setChecked(false);
            }
        });
        rb_inspected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rb_inspected.setChecked(true);
                rb_all.setChecked(false);
            }
        });
    }

    private void initRxBus() {
        if (subscribe != null){
            return;
        }
        // Delivered on the main thread because the handler writes to txtChoose. It reads that
        // field when the event arrives, so it updates whichever view onCreateView bound last.
        subscribe = RxBus.getInstance().register(MsgEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MsgEvent>() {
            @Override
            public void accept(MsgEvent msgEvent) throws Exception {
                if (msgEvent.getData() instanceof FilterBean){
                    entity = (FilterBean) msgEvent.getData();
                    if ("".equals(entity.categoryName)) {
                        txtChoose.setText(entity.name);
                    } else {
                        txtChoose.setText(entity.name + "-" + entity.categoryName);
                    }
                    filter.setType(entity.categoryId);
                    filter.setType_sub(entity.category_sub_id);

                }
            }
        });

    }

    @Override
    public void onDestroy() {
        if (subscribe != null) {
            // Stops bus delivery so later FilterBean events no longer touch this fragment's views
            // or filter.
            subscribe.dispose();
            subscribe = null;
        }
        super.onDestroy();
    }

    private void showNext() {
        //弹出子类分类
        GoodsFragment fragment = new GoodsFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        //开启一个事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The enter, exit, pop-enter and pop-exit animations slide the category list in from the
        // right and back out to the right when popped.
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        fragmentTransaction.replace(R.id.drawer_content, fragment);
        //回退栈
        fragmentTransaction.addToBackStack(null);
        // Allows the commit even after the activity has saved its state, at the risk that the swap
        // is lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
