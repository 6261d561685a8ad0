/*
 * Lets the user adjust a service's price and count and the price, count and presence of its goods,
 * then hands the result back to the caller. onCreate reads an ERPService from the launching Intent
 * and copies its goods into dataList, which AdapterOfferEdit shows under a header row for the
 * service itself. A goods row's edit area opens showPopWindow and the header's edit area opens
 * showHeadWindow; both use one dialog layout, write the entered price and count back, and call
 * initPrice to refresh the combined total. Deleted goods are flagged and kept in deleteList so the
 * save button can return them with the kept goods in the "SALE_LIST" result along with the
 * original position.
 */
package com.qs.qserp.ui.vd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.adapter.AdapterOfferEdit;
import com.qs.qserp.model.vd.ERPGoodsSnp;
import com.qs.qserp.model.vd.ERPService;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ActivityOfferEdit extends BaseWorkActivity {

    //服务商品列表
    private ArrayList<ERPGoodsSnp> dataList = new ArrayList<>();
    /**
     * Goods the user removed. They are kept, flagged with setDelete(1), rather than dropped, so
     * the save handler can still pass them back through the service.
     */
    private ArrayList<ERPGoodsSnp> deleteList = new ArrayList<>();
    /**
     * Read once from the "service" extra and changed in place by the header dialog and the save
     * handler, so the returned result carries this same object.
     */
    private ERPService service;

    private TextView txtSave,txtTotalPrice;
    private RecyclerView mRecyclerView;
    private AdapterOfferEdit mAdapter;
    /**
     * Sum of price times count over dataList; initPrice rebuilds it from zero on each call.
     */
    private double mTotalPrice;
    /**
     * The service's own price times count, also rebuilt by initPrice.
     */
    private double mHeaderPrice;
    /**
     * Shared by both edit dialogs. Each open replaces it, the cancel and submit handlers dismiss
     * through it, and onDestroy dismisses whichever dialog was opened last.
     */
    private Dialog dialog;
    private RelativeLayout rlEdit;
    private ImageView img_delete;
    /**
     * Header views, reassigned each time initHeader builds a new header.
     */
    private TextView txt_categoryName,txt_sn,txt_itemPrice,txt_count,txt_totalPrice;
    /**
     * Index of this service in the caller's list, returned unchanged in the result.
     */
    private int position;
    //可领用
    private int enable_inventory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_edit);
        mRecyclerView = findViewById(R.id.rv_list);
        txtTotalPrice = findViewById(R.id.txt_totalPrice);
        txtSave = findViewById(R.id.txt_save);

        // A missing "service" extra leaves service null, and the getGoods call below then throws.
        // "position" and "enable_inventory" default to 0, and with enable_inventory at 0 every
        // delete is refused.
        service = (ERPService) getIntent().getSerializableExtra("service");
        position = getIntent().getIntExtra("position",0);
        enable_inventory = getIntent().getIntExtra("enable_inventory",0);
        setTitle("编辑项目");
        initToolbar();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // addAll copies element references. Removing rows changes only dataList, while price and
        // count edits change the same goods objects the service holds.
        dataList.addAll(service.getGoods());
        mAdapter=new AdapterOfferEdit(R.layout.item_layout_offer_edit, dataList);
        mAdapter.setEnableLoadMore(false);
        // The header row shows the service itself above its goods rows.
        mAdapter.addHeaderView(initHeader());
        mAdapter.bindToRecyclerView(mRecyclerView);

        // Clicks inside a goods row: the edit area opens the goods dialog, and the delete area
        // asks for confirmation first.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()){
                    case R.id.rl_edit:
                        showPopWindow(position);
                        break;
                    case R.id.rl_detele:
                        new AlertDialog.Builder(ActivityOfferEdit.this)
                                .setTitle("是否删除？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion goes ahead only when the caller passed a
                                        // nonzero "enable_inventory". At 0 the toast says the
                                        // material has already been taken for use, and the list is
                                        // left as is.
                                        if(enable_inventory==0){
                                            Misc.toast("材料已被领用，请勿删除");
                                            return;
                                        }
                                        // The order matters: the item is flagged and parked using
                                        // get(position) before remove(position) shifts later items
                                        // down. The list and the total are then refreshed.
                                        dataList.get(position).setDelete(1);
                                        deleteList.add(dataList.get(position));
                                        dataList.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                        initPrice();
                                    }
                                })
                                .show();
                        break;
                }
            }
        });

        // Shows the starting total before any edit.
        initPrice();

        //保存选择的材料
        txtSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The kept goods replace the service's goods list. Then each deleted item,
                    // still carrying its delete flag, is passed to addGoods, so the caller
                    // receives both kept and deleted goods.
                    service.setGoods(dataList);
                    for (int i = 0; i < deleteList.size(); i++) {
                        service.addGoods(deleteList.get(i));
                    }
                    Intent intent = new Intent();
                    intent.putExtra("SALE_LIST", service);
                    intent.putExtra("position",position);
                    setResult(RESULT_OK, intent);
                    finish();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Saving goes through txtSave, so the toolbar save item is hidden. Returning true keeps
        // the menu shown.
        menu.findItem(R.id.action_save).setVisible(false);
        return true;
    }

    //加载头部
    private View initHeader() {
        // Builds a new header view on each call. showHeadWindow calls this again after an edit,
        // because the header texts are set only here.
        View view = View.inflate(this, R.layout.activity_offer_edit_header, null);
        rlEdit = view.findViewById(R.id.rl_edit);
        txt_categoryName = view.findViewById(R.id.txt_categoryName);
        txt_sn = view.findViewById(R.id.txt_sn);
        txt_itemPrice = view.findViewById(R.id.txt_itemPrice);
        txt_count = view.findViewById(R.id.txt_count);
        txt_totalPrice = view.findViewById(R.id.txt_totalPrice);
        img_delete = view.findViewById(R.id.img_delete);

        txt_categoryName.setText(service.getName());
        // The code line is hidden when the service has no encode; otherwise it is shown with its
        // label.
        if(TextUtils.isEmpty(service.getEncode())){
            txt_sn.setVisibility(View.GONE);
        }else{
            txt_sn.setText("服务编码:"+service.getEncode());
        }
        txt_count.setText("×"+service.getCount());
        txt_itemPrice.setText("￥"+service.getPrice());
        // This line total is printed with Java's default number-to-string conversion, not the
        // two-digit NumberFormat that initPrice uses.
        txt_totalPrice.setText("￥"+service.getCount()*service.getPrice());

        rlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHeadWindow(view);
            }
        });
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the header view from the list. The service object is untouched, and
                // initPrice still adds its price times count to the total.
                mAdapter.removeAllHeaderView();
            }
        });
        return view;
    }

    // 统计总价
    private void initPrice() {
        // Both totals are reset so that repeated calls do not accumulate.
        mTotalPrice = 0;
        mHeaderPrice = 0;

        NumberFormat nf = NumberFormat.getNumberInstance();
        // Allows at most two fraction digits, so 235.456 prints as 235.46; grouping follows the
        // default locale.
        nf.setMaximumFractionDigits(2);
        for (int i=0;i<dataList.size();i++) {
            ERPGoodsSnp sale = dataList.get(i);
            mTotalPrice += (sale.getPrice()*sale.getCount());
        }
        // Example: a service at 100 × 2 gives 200; goods at 10 × 3 and 5 × 1 give mTotalPrice 35;
        // the label then shows ￥235.
        mHeaderPrice = service.getPrice()*service.getCount();
        String str= String.valueOf(mTotalPrice);
        // When the goods total is exactly 0.0, as with an empty dataList, only the header price is
        // formatted. Otherwise the goods total and the header price are added before formatting.
        if (str==null||str.equals("0.0")){
            txtTotalPrice.setText("￥"+nf.format(mHeaderPrice));
        }else {
            txtTotalPrice.setText("￥"+nf.format(mTotalPrice+mHeaderPrice));
        }
    }

    /**
     * 显示材料编辑弹窗
     */
    private void showPopWindow(final int position) {
        //设置contentView
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_activity_offer_edit,null);
        // Overwrites the shared dialog field; the cancel and submit handlers below dismiss through
        // it.
        dialog = new Dialog(this,R.style.common_dialog);
        dialog.setContentView(popView);
        dialog.show();
        EditText edtPrice = popView.findViewById(R.id.edt_price);
        EditText edtRebate = popView.findViewById(R.id.edt_rebate);
        EditText edtNumber = popView.findViewById(R.id.edt_number);
        EditText edtTotal = popView.findViewById(R.id.edt_total);
        TextView txtCancel = popView.findViewById(R.id.txt_cancel);
        TextView txtSubmit = popView.findViewById(R.id.txt_submit);
        final View viewOne = popView.findViewById(R.id.view_one);
        final View viewTwo = popView.findViewById(R.id.view_two);
        final View viewThree = popView.findViewById(R.id.view_three);
        final View viewFour = popView.findViewById(R.id.view_four);
        // Fields start from the chosen item's current values, and the total field shows their
        // product.
        edtPrice.setText(""+dataList.get(position).getPrice());
        edtNumber.setText(""+dataList.get(position).getCount());
        edtTotal.setText(""+dataList.get(position).getPrice()*dataList.get(position).getCount());
        // Each focus listener colours the underline view beneath its field with colorPrimary while
        // the field has focus, and with bg_color once focus leaves.
        edtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    viewOne.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    viewOne.setBackgroundColor(getResources().getColor(R.color.bg_color));
                }
            }
        });
        edtRebate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    viewTwo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    viewTwo.setBackgroundColor(getResources().getColor(R.color.bg_color));
                }
            }
        });
        edtNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    viewThree.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    viewThree.setBackgroundColor(getResources().getColor(R.color.bg_color));
                }
            }
        });
        //对商品的数量进行监听
        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence cs,int i,int i1, int i2){
            }
            //数量输入格式限制
            public void afterTextChanged(Editable editable) {
                // Strips one leading zero when more text follows. The replace fires this watcher
                // again, so "007" becomes "07" and then "7". A lone "0" stays, for submit to
                // reject.
                String temp = editable.toString();
                if (editable.toString().length() > 1 && temp.startsWith("0")) {
                    editable.replace(0,1,"");
                }
            }
        });
        edtTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    viewFour.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    viewFour.setBackgroundColor(getResources().getColor(R.color.bg_color));
                }
            }
        });

        //取消按钮
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //确定按钮
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   // Checks run in order: count must be non-empty and not "0", then price must be
                   // non-empty, then it must parse as a float. A failure shows a toast and keeps
                   // the dialog open.
                   if (TextUtils.isEmpty(edtNumber.getText().toString()) || edtNumber.getText().toString().equals("0")) {
                           Misc.toast("数量不能为0");
                   }else{
                       if(TextUtils.isEmpty(edtPrice.getText().toString())){
                           Misc.toast("价格不能为空");
                       }else{
                           float price;
                           try {
                               price = Float.parseFloat(edtPrice.getText().toString());
                           } catch (NumberFormatException e) {
                               Misc.toast("价格格式不正确");
                               return;
                           }
                           // Writes into the goods object that the service also holds, then
                           // refreshes the rows and total before closing the dialog.
                           dataList.get(position).setPrice(price);
                           dataList.get(position).setCount(Integer.valueOf(edtNumber.getText().toString()));
                           mAdapter.notifyDataSetChanged();
                           initPrice();
                           dialog.dismiss();
                       }
                   }
            }
        });

        //去除内边距
        Window window = dialog.getWindow();
        // Runs after show(): it clears the decor view's padding and centres the dialog window
        // through its layout attributes.
        window.getDecorView().setPadding(0,0,0,0);
        //设置居中显示
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    /**
     * 显示服务编辑弹窗
     */
    private void showHeadWindow(View view) {
        //设置contentView
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_activity_offer_edit,null);
        // Same layout, listeners and validation as showPopWindow, but the values are read from and
        // written to service instead of a goods item.
        dialog = new Dialog(this,R.style.common_dialog);
        dialog.setContentView(popView);

        dialog.show();

        EditText edtPrice = popView.findViewById(R.id.edt_price);
        EditText edtRebate = popView.findViewById(R.id.edt_rebate);
        EditText edtNumber = popView.findViewById(R.id.edt_number);
        EditText edtTotal = popView.findViewById(R.id.edt_total);
        TextView txtCancel = popView.findViewById(R.id.txt_cancel);
        TextView txtSubmit = popView.findViewById(R.id.txt_submit);
        final View viewOne = popView.findViewById(R.id.view_one);
        final View viewTwo = popView.findViewById(R.id.view_two);
        final View viewThree = popView.findViewById(R.id.view_three);
        final View viewFour = popView.findViewById(R.id.view_four);
        // Fields start from the service's own price and count, with their product as the total.
        edtPrice.setText(""+service.getPrice());
        edtNumber.setText(""+service.getCount());
        edtTotal.setText(""+service.getPrice()*service.getCount());
        edtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    viewOne.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    viewOne.setBackgroundColor(getResources().getColor(R.color.bg_color));
                }
            }
        });
        edtRebate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    viewTwo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    viewTwo.setBackgroundColor(getResources().getColor(R.color.bg_color));
                }
            }
        });
        edtNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    viewThree.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    viewThree.setBackgroundColor(getResources().getColor(R.color.bg_color));
                }
            }
        });
        //对商品的数量进行监听
        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence cs,int i,int i1, int i2){
            }
            //数量输入格式限制
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();
                // Same leading-zero stripping as in the goods dialog: "05" becomes "5", while a
                // lone "0" is left for submit to reject.
                if (editable.toString().length() > 1 && temp.startsWith("0")) {
                    editable.replace(0,1,"");
                }
            }
        });
        edtTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    viewFour.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    viewFour.setBackgroundColor(getResources().getColor(R.color.bg_color));
                }
            }
        });

        //取消按钮
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //确定按钮
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the same order as the goods dialog: a non-zero count first, then a
                // non-empty price that parses as a float.
                if (TextUtils.isEmpty(edtNumber.getText().toString()) || edtNumber.getText().toString().equals("0")) {
                    Misc.toast("数量不能为0");
                }else{
                if(TextUtils.isEmpty(edtPrice.getText().toString())){
                    Misc.toast("价格不能为空");
                }else{
                    float price;
                    try {
                        price = Float.parseFloat(edtPrice.getText().toString());
                    } catch (NumberFormatException e) {
                        Misc.toast("价格格式不正确");
                        return;
                    }
                    // After price and count are written to service, the header is rebuilt through
                    // setHeaderView(initHeader()), since its texts are set only when built.
                    // initPrice then picks up the new header price.
                    service.setPrice(price);
                    service.setCount(Integer.valueOf(edtNumber.getText().toString()));
                    mAdapter.notifyDataSetChanged();
                    mAdapter.setHeaderView(initHeader());
                    initPrice();
                    dialog.dismiss();
                }
                }
            }
        });

        //去除内边距
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0,0,0,0);
        //设置居中显示
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the last dialog opened, so it is not left attached to the destroyed activity's
        // window.
        if (dialog != null) dialog.dismiss();
    }
}
