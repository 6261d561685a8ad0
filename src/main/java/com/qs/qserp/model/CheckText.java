/*
 * A text view that acts as a three-state check mark. Each click steps the value through 1, 2, 3
 * and back to 1, shows √, × or --, takes focus and tells the listener.
 */
package com.qs.qserp.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CheckText extends TextView {
    private int value = 1;
    public interface OnCheckValueChangedListener {
        public void onValueChanged(CheckText v,int iValue);
    }
    public void setOnCheckChangedListener(OnCheckValueChangedListener listen){
        this.mChangedListener = listen;
    }
    OnCheckValueChangedListener mChangedListener = null;

    public CheckText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setText("√");
        this.setTextSize(18);
        this.setPadding(6,6,6,6);
        this.getPaint().setFakeBoldText(true);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps after 3, so a click on 3 gives 1.
                if(CheckText.this.value<3)
                    CheckText.this.value++;
                else
                    CheckText.this.value = 1;
                CheckText.this.setFocusableInTouchMode(true);
                CheckText.this.requestFocus();
                // setValue updates the text; the listener is told only about clicks, not about
                // calls to setValue from code.
                CheckText.this.setValue(CheckText.this.value);
                if(CheckText.this.mChangedListener!=null)
                    CheckText.this.mChangedListener.onValueChanged(CheckText.this,CheckText.this.value);
            }
        });
    }

    public void setValue(int iValue){
        switch(iValue){
            case 1:
                CheckText.this.setText("√");
                break;
            case 2:
                CheckText.this.setText("×");
                break;
            case 3:
                CheckText.this.setText("--");
                break;
            default:
                // Any value outside 1 to 3 resets to 1 through the recursive call, which then
                // stores 1.
                this.setValue(1);
                return;
        }
        this.value = iValue;
    }

    public void setValue(int iValue,boolean isClickable){
        // A false flag disables the view, so clicks no longer change the value.
        this.setEnabled(isClickable);
        this.setValue(iValue);
    }

    public int getValue(){
        return this.value;
    }
}
