/*
 * Drawer form that collects goods search criteria and posts them on RxBus as an ERPGoodsFilter.
 * onCreateView binds the form views and the activity's drawer; initView wires the Reset, Submit,
 * category and radio clicks; initRxBus subscribes for FilterBean picks. Tapping the category text
 * swaps GoodsFragment into the drawer container. The FilterBean that comes back over the bus sets
 * the label and the category ids in the shared filter, and Submit fills in the remaining fields,
 * posts the filter and closes the drawer.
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

public class GoodsFilterFragment extends BaseServiceFragment {

    private EditText edtNmae;
    private EditText edtSn;
    private EditText edtType;
    private TextView txtChoose;
    private RadioButton rb_all;
    private RadioButton rb_inspected;
    private TextView txtReset, txtSubmit;

    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;

    /**
     * Current bus registration. It is replaced each time the view is created and disposed in
     * onDestroy.
     */
    Disposable subscribe;
    /**
     * Last category picked from the bus.
     */
    FilterBean entity;

    /**
     * Shared by the bus handler and Submit. Category ids from one pick stay until the next
     * FilterBean replaces them, and Reset does not clear them.
     */
    private ERPGoodsFilter filter = new ERPGoodsFilter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_filter, container, false);

        edtNmae = (EditText) view.findViewById(R.id.edt_name);
        edtSn = (EditText) view.findViewById(R.id.edt_sn);
        edtType = (EditText) view.findViewById(R.id.edt_type);
        //弹开所有的分类
        txtChoose = (TextView) view.findViewById(R.id.txt_all_choose);
        txtReset = (TextView) view.findViewById(R.id.txt_reset);
        txtSubmit = (TextView) view.findViewById(R.id.txt_submit);
        rb_all = (RadioButton) view.findViewById(R.id.rb_all);
        rb_inspected = (RadioButton) view.findViewById(R.id.rb_inspected);
        // The drawer views come from the host activity, so this fragment relies on an activity
        // whose layout has drawer_layout and drawer_content.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerContent = (FrameLayout) getActivity().findViewById(R.id.drawer_content);
        initView();
        initRxBus();

        return view;
    }

    private void initView() {
        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only closes the drawer; typed text, radio state and the filter are all
                // kept.
                mDrawerLayout.closeDrawer(mDrawerContent);
            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit reads all the fields at click time, before and after a category pick.
                filter.setCompany_id(Integer.valueOf(Constant.COMPANY_ID));
                filter.setName(edtNmae.getText().toString());
                filter.setEncode(edtSn.getText().toString());
                filter.setSuit(edtType.getText().toString());
                // num becomes 0 for all and 1 for inspected; with neither button checked, it keeps
                // its previous value.
                if (rb_all.isChecked()) {
                    filter.setNum(0);
                } else if (rb_inspected.isChecked()) {
                    filter.setNum(1);
                }
                // This fragment's own subscriber skips this event, because the data is an
                // ERPGoodsFilter and not a FilterBean.
                RxBus.getInstance().post(new MsgEvent<>(filter));
                mDrawerLayout.closeDrawer(mDrawerContent);
            }
        });
        // Here the category label itself opens the category list.
        txtChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出子类分类
                showNext();
            }


        });
        rb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click checks one button and clears the other, keeping the two exclusive.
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

        // Runs on every onCreateView. Each call disposes the previous registration and assigns a
        // new one to subscribe.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        // Observed on the main thread because the handler updates txtChoose and reads the
        // EditTexts and radio buttons.
        subscribe = RxBus.getInstance().register(MsgEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MsgEvent>() {
            @Override
            public void accept(MsgEvent msgEvent) throws Exception {
                if (msgEvent.getData() instanceof FilterBean) {
                    entity = (FilterBean) msgEvent.getData();
                    // For example, name "Brakes" with categoryName "Pads" shows "Brakes-Pads"; an
                    // empty categoryName shows "Brakes" alone.
                    if ("".equals(entity.categoryName)) {
                        txtChoose.setText(entity.name);
                    } else {
                        txtChoose.setText(entity.name + "-" + entity.categoryName);
                    }
                    filter.setType(entity.categoryId);
                    filter.setType_sub(entity.category_sub_id);

                    // Copies the form into filter when a category is picked as well, so the filter
                    // matches the screen even before Submit is pressed.
                    filter.setCompany_id(Integer.valueOf(Constant.COMPANY_ID));
                    filter.setName(edtNmae.getText().toString());
                    filter.setEncode(edtSn.getText().toString());
                    filter.setSuit(edtType.getText().toString());
                    if (rb_all.isChecked()) {
                        filter.setNum(0);
                    } else if (rb_inspected.isChecked()) {
                        filter.setNum(1);
                    }
                    // Submit keeps the listener set in initView, which posts the filter with
                    // these category ids and reads the text fields and radio buttons at click time.
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Disposes the latest registration so bus events stop reaching this fragment; earlier
        // registrations were already disposed by initRxBus.
        super.onDestroy();
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }

    private void showNext() {
        //弹出子类分类
        GoodsFragment fragment = new GoodsFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        //开启一个事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Slides the category list in from the right, and back out to the right when the
        // transaction is popped.
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        fragmentTransaction.replace(R.id.drawer_content, fragment);
        //回退栈
        fragmentTransaction.addToBackStack(null);
        // Commits even after the activity has saved its state; the swap may be lost if the
        // activity is later restored from that state.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
