/*
 * Collects a new goods item's name, code, price, spec and category, and hands it back to the
 * caller as an RxBus event instead of an intent extra. Tapping the category label resets the
 * drawer's fragment stack to its first level and opens the drawer; the drawer's fragments pick a
 * type and post an AddNewBean, which the subscriber stores in category, shows on the label, and
 * uses to close the drawer. save checks that name, category and price are present, builds the
 * ERPGoods, posts it, and finishes with RESULT_OK. The bus subscription lives from onCreate to
 * onDestroy.
 */
package com.qs.qserp.ui.vd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.model.vd.ERPGoods;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 新增商品, started by ActivityGoods' add menu. The goods type (main type and sub-type, or a new
 * pair) is picked in the drawer with AddGoodFragment / AddGoodOneFragment, which post an AddNewBean.
 * Saving posts the new goods as MsgEvent&lt;ERPGoods&gt; (id 0, count 1): ActivityGoods lists it as
 * selected, and the server books it with the offer.
 */
public class AddGoodsActivity extends BaseWorkActivity {
    private EditText edtName;
    private EditText edtSn;
    private EditText edtPrice;
    private EditText edtType;
    private TextView txtCategory;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;
    /**
     * Null until the drawer posts a choice; save refuses to continue while it is null.
     */
    private AddNewBean category;
    /**
     * Kept so that onDestroy can dispose the bus subscription.
     */
    Disposable subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods);
        initToolbar();
        setTitle("新增商品");
        edtName = (EditText) findViewById(R.id.edt_name);
        edtSn = (EditText) findViewById(R.id.edt_sn);
        edtPrice = (EditText) findViewById(R.id.edt_price);
        edtType = (EditText) findViewById(R.id.edt_type);
        txtCategory = (TextView) findViewById(R.id.txt_category);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerContent = (FrameLayout) findViewById(R.id.drawer_content);
        txtCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Popping every back-stack entry makes the drawer start again at the first level
                // even if an earlier pick left a deeper fragment open.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.beginTransaction().replace(R.id.drawer_content, new AddGoodFragment()).commitAllowingStateLoss();
                mDrawerLayout.openDrawer(mDrawerContent);
            }
        });
        // Every MsgEvent on the bus arrives here, including the ERPGoods event this screen posts
        // itself; only an AddNewBean payload is used. Delivery is moved to the main thread because
        // the handler changes views.
        subscribe = RxBus.getInstance().register(MsgEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgEvent>() {
                    @Override
                    public void accept(MsgEvent msgEvent) throws Exception {
                        if (msgEvent.getData() instanceof AddNewBean) {
                            category = (AddNewBean) msgEvent.getData();
                            // The label reads "name-categoryName" from the picked bean.
                            txtCategory.setText(category.name + "-" + category.categoryName);
                            mDrawerLayout.closeDrawer(mDrawerContent);
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_next).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                save();
                return true;
            }
        });
        return true;
    }

    private void save() {
        String name = edtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Misc.toast("请输入商品名称");
            return;
        }
        if (category == null) {
            Misc.toast("请选择商品分类");
            return;
        }
        // The price only has to be non-empty here; its text is converted by Utils.parseFloat
        // below.
        if (TextUtils.isEmpty(edtPrice.getText().toString().trim())) {
            Misc.toast("请输入单价");
            return;
        }
        ERPGoods goods = new ERPGoods();
        goods.setCompany_id(Integer.parseInt(Constant.COMPANY_ID));
        goods.setName(name);
        goods.setEncode(edtSn.getText().toString().trim());
        goods.setPrice(Utils.parseFloat(edtPrice.getText().toString()));
        goods.setSuit(edtType.getText().toString().trim());
        goods.setType(category.categoryId);
        goods.setType_sub(category.category_sub_id);
        // A new item always starts with a count of 1.
        goods.setCount(1);
        // The result intent carries no data; the goods reach the caller only through this bus
        // event.
        RxBus.getInstance().post(new MsgEvent<ERPGoods>(goods));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing ends the subscription so bus events are no longer handled after the screen is
        // destroyed.
        if (subscribe != null) {
            subscribe.dispose();
        }
    }
}
