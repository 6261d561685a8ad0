/*
 * Selectable named entry with an id, passed between Android components as a Parcelable. The
 * newList factories build selection lists from plain names, all with id 0. One factory selects
 * only the first entry; the other selects every entry equal to a default value.
 */
package com.qs.qserp.model.vd;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ItemBean implements Parcelable {
    public boolean selected;
    public String itemName;
    public int itemId;

    public ItemBean(boolean selected, String itemName) {
        this(selected, 0, itemName);
    }

    public ItemBean(boolean selected, int itemId, String itemName) {
        this.selected = selected;
        this.itemId = itemId;
        this.itemName = itemName;
    }

    public static ArrayList<ItemBean> newList(List<String> itemNames) {
        ArrayList<ItemBean> beans = new ArrayList<>();
        int length = itemNames.size();
        for (int i = 0; i < length; i++) {
            // Only index 0 starts selected: ["A","B"] yields A selected and B not, and an empty
            // input yields an empty list.
            if (i == 0) {
                beans.add(new ItemBean(true, itemNames.get(i)));
                continue;
            }
            beans.add(new ItemBean(false, itemNames.get(i)));
        }
        return beans;
    }

    public static ArrayList<ItemBean> newList(List<String> itemNames, String defVal) {
        ArrayList<ItemBean> beans = new ArrayList<>();
        int length = itemNames.size();
        for (int i = 0; i < length; i++) {
            String name = itemNames.get(i);
            // Every name equal to defVal is selected, including duplicates; a null defVal selects
            // none, and a null name throws.
            if (name.equals(defVal)) {
                beans.add(new ItemBean(true, name));
                continue;
            }
            beans.add(new ItemBean(false, name));
        }
        return beans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: selection byte, then name, then id.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.itemName);
        dest.writeInt(this.itemId);
    }

    protected ItemBean(Parcel in) {
        // Reads in the order written; any nonzero byte counts as selected.
        this.selected = in.readByte() != 0;
        this.itemName = in.readString();
        this.itemId = in.readInt();
    }

    public static final Creator<ItemBean> CREATOR = new Creator<ItemBean>() {
        @Override
        public ItemBean createFromParcel(Parcel source) {
            return new ItemBean(source);
        }

        @Override
        public ItemBean[] newArray(int size) {
            return new ItemBean[size];
        }
    };
}
