/*
 * Spinner or list adapter over plain strings, with each row a CheckedTextView inflated from
 * spinner_dropdown_item_left. setDatas swaps the list and notifies, and getView reuses recycled
 * rows through a tagged holder.
 */
package com.qs.qserp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.qs.qserp.R;

import java.util.ArrayList;
import java.util.List;

public class FueltypeAdapter extends BaseAdapter {
    List<String> datas = new ArrayList<>();
    Context mContext;

    public FueltypeAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<String> datas) {
        // Keeps the caller's list reference; null is accepted, and getCount then reports 0.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (datas == null) ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return (datas == null) ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler mHodler;
        if (convertView == null) {
            mHodler = new ViewHodler();
            // Inflating with a null parent means the root's XML layout params are not applied to
            // the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_dropdown_item_left, null);
            // The layout root must be a CheckedTextView, or this cast throws ClassCastException.
            mHodler.mTextView = (CheckedTextView) convertView;
            convertView.setTag(mHodler);
        } else {
            // A reused row already carries its holder as a tag, so the inflation and lookup are
            // skipped.
            mHodler = (ViewHodler) convertView.getTag();
        }
        mHodler.mTextView.setText(datas.get(position));
        return convertView;
    }

    private static class ViewHodler {
        CheckedTextView mTextView;
    }

}
