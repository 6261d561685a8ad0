/*
 * A licence-plate input field that shows either a custom plate keyboard run by KeyboardUtil or,
 * when the plate type is undefined, the system input method. setPlateType picks the rules: it may
 * write a fixed prefix into the text, trim characters that break the type's pattern and set the
 * maximum length, while a suffix is only painted by onDraw. Each edit passes through the input
 * filter, then onTextChanged, which tracks a multi-character leading block in preOffset and calls
 * afterTextChanged to enforce length and per-type character rules. Cursor moves call getKeyview to
 * swap the key layout for the cursor position, and negative editor action ids drive showing,
 * hiding and deleting before they are forwarded to the caller's listener.
 */
package im.oncloud.cpad.platekeyboard.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import im.oncloud.cpad.platekeyboard.KeyboardUtil;
import im.oncloud.cpad.platekeyboard.R;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class PlateEditText extends AppCompatEditText implements View.OnTouchListener, TextView.OnEditorActionListener {

    private KeyboardUtil mKeyboardUtil = null;

    /**
     * Written only by getKeyview at cursor index 2 for farm plates: true when the character before
     * the cursor is a digit.
     */
    private boolean secondIsNum = false;

    private String prefix;//前缀文字
    private String suffix;//后缀文字
    /**
     * Number of characters beyond the first in a block inserted at index 0 in one edit, e.g. a
     * two-character block gives 1. A value of 0 means a single leading character.
     */
    private int preOffset = 0;
    /**
     * A value of zero or less means no length limit; showKeyboard sets -1 in system-IME mode.
     */
    private int maxLength = 7;
    private int plateType = 0;//默认黄牌
    /**
     * Set by afterTextChanged when the text length equals maxLength.
     */
    private boolean isDone = false;

    private InputMethodManager imm;

    /**
     * The caller's listener, kept here because this view registers itself as the real TextView
     * listener and forwards events.
     */
    private TextView.OnEditorActionListener onEditorActionListener;

    public PlateEditText(Context context) {
        super(context);
        init();
    }

    public PlateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The field starts out false, so it is forced to true first; otherwise the equality guard
        // in setShowSoftInput would return early and the reflective calls that suppress the system
        // keyboard would never run.
        showSoftInput = true;
        setShowSoftInput(false);
        setInputType(getInputType() | 0x80000);
        setOnTouchListener(this);
        // Goes to super because the override below only stores the listener; this view must be the
        // real receiver so it can handle the negative action ids first.
        super.setOnEditorActionListener(this);
        setFilters(new InputFilter[]{new InputFilter() {
            Pattern pattern_plate = Pattern.compile("[^A-HJ-NOP-Z\\d\u4E00-\u9FA5]", Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The pattern matches one character that is not a digit, a CJK ideograph or a
                // letter other than I. A single inserted character outside that set is therefore
                // rejected, and any other input is passed on in upper case.
                if (pattern_plate.matcher(source.toString()).matches()) {
                    return "";
                } else {
                    return source.toString().toUpperCase();
                }
            }
        }});
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * True while the system input method is used instead of the plate keyboard; changed only
     * through setShowSoftInput.
     */
    private boolean showSoftInput = false;

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        // Only TYPE_UNDEFINED switches to the system input method; every other type uses the plate
        // keyboard.
        setShowSoftInput(getPlateType() == PlateType.TYPE_UNDEFINED);
        if (showSoftInput) {
            // The system keyboard has no plate rules, so the length limit is removed and the plate
            // keyboard is hidden before the system one is forced open.
            setMaxLength(-1);
            hideKeyboard();
            requestFocusFromTouch();
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        } else {
            if (mKeyboardUtil == null) {
                Context context = getContext();
                // The context may be a ContextWrapper around the Activity; only one level is
                // unwrapped before the cast.
                if (!(context instanceof Activity)) {
                    context = ((ContextWrapper) getContext()).getBaseContext();
                }
                // Created once and reused; the first layout is chosen from the cursor position at
                // creation time.
                mKeyboardUtil = new KeyboardUtil((Activity) context, this, getKeyview(getSelectionStart()));
            }
            mKeyboardUtil.showKeyboard();
        }
    }

    /**
     * 隐藏键盘
     */
    private boolean hideKeyboard() {
        if (mKeyboardUtil != null) {
            return mKeyboardUtil.hideKeyboard();
        }
        return false;
    }

    public boolean isDone() {
        // Unlimited length counts as done, so in system-IME mode the show-keyboard action never
        // reopens the keyboard.
        return maxLength < 0 || isDone;
    }

    public void setPlateType(int type) {
        setPlateType(type, "", "");
    }

    public void setPlateType(int type, String prefix, String suffix) {
        this.plateType = type;
        this.suffix = suffix;

        // Runs first so that showSoftInput reflects the new type; in system-IME mode the prefix,
        // trimming and length rules below are skipped.
        showKeyboard();
        if (showSoftInput) {
            return;
        }

        final String oldPrefix = this.prefix;
        this.prefix = prefix;

        boolean prefixChanged;
        if (TextUtils.isEmpty(oldPrefix)) {
            prefixChanged = !TextUtils.isEmpty(prefix);
        } else {
            prefixChanged = !oldPrefix.equals(prefix);
        }

        // A new prefix replaces the whole text, e.g. switching the prefix to one of two characters
        // leaves just those two characters; an unchanged prefix keeps what the user typed.
        if (prefixChanged) {
            if (getEditableText().length() > 0) {
                getText().delete(0, getEditableText().length());
            }
            if (!TextUtils.isEmpty(prefix)) {
                setText(prefix);
            }
        }

        int deleteIndx = -1;
        switch (plateType) {
            case PlateType.TYPE_YELLOW:
            // The default label shares this branch, so blue, white and any unlisted type also
            // follow the yellow rule.
            default:
                // Only without a prefix: if the second character is not a letter, text from index
                // 1 - preOffset onward is cut; e.g. a single leading character followed by a digit
                // leaves just the leading character.
                if (getEditableText().length() > 1 && TextUtils.isEmpty(this.prefix) && !Pattern.matches("[A-Z]", getEditableText().subSequence(1, 2))) {
                    deleteIndx = 1 - preOffset;
                }
                setMaxLength(7);
                break;
            case PlateType.TYPE_FARM:
                deleteIndx = -1;
                setMaxLength(8);
                break;
            case PlateType.TYPE_BLACK:
                deleteIndx = -1;
                setMaxLength(7);
                break;
            case PlateType.TYPE_GREEN:
                /***
                 * 绿牌：第2位须为字母，第3位须为D/F等指定字母
                 * **/
                if (getEditableText().length() > 1) {
                    if (!Pattern.matches("[A-Z]", getEditableText().subSequence(1, 2))) {
                        deleteIndx = 1 - preOffset;
                    } else if (getEditableText().length() > 2 && !Pattern.matches("[DFABCEGHJK]", getEditableText().subSequence(2, 3))) {
                        // A valid letter at index 1 but a disallowed one at index 2 keeps the
                        // first two characters only.
                        deleteIndx = 2;
                    }
                }

                setMaxLength(8);
                break;
            case PlateType.TYPE_YELLOW_GREEN:
                /***
                 * 黄绿牌：第2位须为字母，第8位须为D/F等指定字母
                 * **/
                if (getEditableText().length() > 1) {
                    if (!Pattern.matches("[A-Z]", getEditableText().subSequence(1, 2))) {
                        deleteIndx = 1 - preOffset;
                    } else {
                        if (getEditableText().length() > 7 && !Pattern.matches("[DFABCEGHJK]", getEditableText().subSequence(7, 8))) {
                            deleteIndx = 7;
                        }
                    }
                }

                setMaxLength(8);
                break;
            case PlateType.TYPE_XINCHE:
                // New-vehicle plates allow six characters after any prefix, e.g. a two-character
                // prefix gives a limit of 8.
                setMaxLength(6 + (TextUtils.isEmpty(this.prefix) ? 0 : this.prefix.length()));
                break;
        }

        // When preOffset is 2 or more, 1 - preOffset is below zero and nothing is removed.
        if (deleteIndx > -1) {
            getText().delete(deleteIndx, getEditableText().length());
        }

        if (!TextUtils.isEmpty(this.suffix)) {
            // The suffix is drawn, not typed, so it takes up one of the slots, e.g. a yellow limit
            // of 7 becomes 6.
            setMaxLength(maxLength - 1);
        }

        setSelection(getText().length());
        // Called directly so the plate keyboard switches to the layout for the new end position
        // even if the selection did not move.
        onSelectionChanged(getSelectionStart(), getSelectionEnd());
    }

    public int getPlateType() {
        return plateType;
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
        // Characters beyond the new limit are deleted, e.g. eight characters with a limit of 7
        // lose the last one.
        if (maxLength > 0 && getText().length() > maxLength) {
            getText().delete(maxLength, getText().length());
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            showKeyboard();
        } else {
            hideKeyboard();
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        final boolean result = super.requestFocus(direction, previouslyFocusedRect);
        return result;
    }

    @Override
    public void setOnEditorActionListener(OnEditorActionListener onEditorActionListener) {
        // Stored rather than registered; onEditorAction calls it after handling the plate actions.
        this.onEditorActionListener = onEditorActionListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every action keeps the default touch handling from running in
        // plate-keyboard mode. The first tap only takes focus, which shows the keyboard through
        // onFocusChanged, and later taps show it again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (showSoftInput) {
                requestFocusFromTouch();
                // In system-IME mode the event is passed on by hand so normal cursor placement
                // still happens.
                onTouchEvent(event);
                return true;
            } else {
                if (isFocused()) {
                    showKeyboard();
                } else {
                    requestFocusFromTouch();
                }
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        if ((action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only when hideKeyboard reports that the plate keyboard was hidden;
            // otherwise it propagates as usual.
            if (hideKeyboard())
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // In system-IME mode the listener's result is returned; in plate mode the method returns
        // true in every path.
        if (showSoftInput) return onEditorActionListener != null && onEditorActionListener.onEditorAction(v, actionId, event);
        final int IME_ACTION_HIDE_KEYBOARD = -3;
        final int IME_ACTION_SHOW_PLATE_KEYBOARD = -4;
        final int IME_ACTION_DELETE_TEXT = -5;
        switch (actionId) {
            case IME_ACTION_SHOW_PLATE_KEYBOARD:
                if (!isDone()) {
                    showKeyboard();
                    return true;
                }
                break;
            case IME_ACTION_DELETE_TEXT:
                int start = getSelectionStart();
                int end = getSelectionEnd();
                // With no selection the start moves back one so the character before the cursor is
                // removed.
                if (end <= start) start = start - 1;
                // Protects the prefix: with prefix length 2 and the cursor at 2, start becomes 1
                // and the deletion is refused without notifying the listener.
                if (!TextUtils.isEmpty(prefix) && start == prefix.length() - 1) {
                    return true;
                } else {
                    deleteText(start, end);
                }
                break;
            // Falls through to default, so the listener is still notified after hiding.
            case IME_ACTION_HIDE_KEYBOARD:
                hideKeyboard();
            default:
                break;
        }
        if (onEditorActionListener != null) {
            onEditorActionListener.onEditorAction(v, actionId, event);
        }
        return true;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (showSoftInput) return;
        if (mKeyboardUtil != null) {
            // Every cursor move picks the layout for the new position through getKeyview.
            mKeyboardUtil.setKeyboard(getKeyview(selStart));
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    /***
     * 参数 text:变化后整个字符串<br/>
     * start:变化的字符串的起始位置<br/>
     * before:变化前的字符串的长度<br/>
     * count:变化后的字符串的长度<br/>
     **/
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (showSoftInput) return;

        /**非农牌时第二位只能输入英文
         * **/
        if (before == 0) {//新增
            // A multi-character insertion on a non-farm plate without a two-character prefix is
            // removed whole when the resulting second character is not a letter; the nested delete
            // calls this method again, which then runs afterTextChanged.
            if (getPlateType() != PlateType.TYPE_FARM
                    && (TextUtils.isEmpty(prefix) || prefix.length() < 2)
                    && count > 1 && !Pattern.matches("[A-Z]", getEditableText().subSequence(1, 2))) {
                getEditableText().delete(start, start + count);
                return;
            } else if (start == 0 && count > 0 && !Pattern.compile("^[^A-Z][A-Z0-9]+$").matcher(text).matches()) {
                this.preOffset = count - 1;
            }
        } else if (count == 0) {
            // Deleting the last character of a recorded leading block also deletes the rest of it,
            // so e.g. with preOffset 1 one backspace at index 1 clears indices 0 and 1.
            if (before > 0 && start == preOffset && preOffset > 0) {
                getEditableText().delete(start - preOffset, start);
                return;
            }
            if (start == 0) {
                this.preOffset = 0;
            }
        }
        afterTextChanged(getEditableText());
    }

    /**
     * Called from onTextChanged rather than registered as a TextWatcher, so it runs only in
     * plate-keyboard mode.
     */
    public void afterTextChanged(Editable s) {
        /***农牌输入超过2位时，按第二位是否为字母更新最大长度**/
        if (getPlateType() == PlateType.TYPE_FARM && s.length() > 2) {
            // Farm plates allow 7 characters when the second one is a letter and 8 otherwise.
            boolean is7len = Pattern.matches("[A-Z]", getEditableText().subSequence(1, 2));
            this.maxLength = is7len ? 7 : 8;
        }

        isDone = s.length() == maxLength;

        boolean commit = maxLength <= 0 || s.length() <= maxLength;
        if (!commit) {
            Toast.makeText(getContext(), "当前号牌类型最多输入" + maxLength + "位", Toast.LENGTH_SHORT).show();
            commit = false;
        } else {
            switch (getPlateType()) {
                case PlateType.TYPE_FARM:
                case PlateType.TYPE_BLUE:
                case PlateType.TYPE_WHITE:
                case PlateType.TYPE_BLACK:
                    break;
                case PlateType.TYPE_YELLOW_GREEN:
                    // Index 1 must be a letter, and once eight characters exist index 7 must be
                    // one of DFABCEGHJK.
                    commit = getEditableText().length() <= 1 ||
                            (Pattern.matches("[A-Z]", getEditableText().subSequence(1, 2)) && (
                                    getEditableText().length() <= 7 ||
                                            Pattern.matches("[DFABCEGHJK]", getEditableText().subSequence(7, 8))
                            ));
                    break;
                case PlateType.TYPE_GREEN:
                    // Index 1 must be a letter, and once three characters exist index 2 must be
                    // one of DFABCEGHJK.
                    commit = getEditableText().length() <= 1 ||
                            (Pattern.matches("[A-Z]", getEditableText().subSequence(1, 2)) && (
                                    getEditableText().length() <= 2 ||
                                            Pattern.matches("[DFABCEGHJK]", getEditableText().subSequence(2, 3))
                            ));
                    break;
                default:
                    break;
            }
        }
        if (!commit) {
            // A rejected edit removes the character before the cursor, or the selected range; e.g.
            // typing X at index 2 of a green plate deletes that X.
            s.delete(getSelectionStart() > 0 ? getSelectionStart() - 1 : 0, getSelectionEnd());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(this.suffix)) return;
        // The suffix is right-aligned inside the right padding on the text baseline, using the
        // text paint.
        canvas.drawText(
                suffix,
                getWidth() - getPaint().measureText(suffix) - getPaddingRight(),
                getBaseline(),
                getPaint()
        );
    }

    /**
     * Plate kinds passed to setPlateType; TYPE_UNDEFINED selects the system input method.
     */
    public interface PlateType {
        int TYPE_YELLOW = 0;    // 黄牌
        int TYPE_BLUE = 1;      // 蓝牌
        int TYPE_FARM = 2;      // 农牌
        int TYPE_BLACK = 3;     // 黑牌
        int TYPE_WHITE = 4;     // 白牌
        int TYPE_GREEN = 5;      // 绿牌
        int TYPE_YELLOW_GREEN = 6;  // 黄绿牌
        int TYPE_UNDEFINED = -99;   // 未定义，使用系统输入法
        int TYPE_XINCHE = -98;      // 新车
    }

    /**
     * Maps a cursor index to a keyboard XML resource; indices 3 to 5 and above 7 keep the general
     * letter-and-digit layout.
     */
    private int getKeyview(int selectionStart) {
        int xmlRes = R.xml.keyboard_plate_letter_num;
        if (selectionStart == 0) {//第一位
            // The first position shows the area keyboard unless the suffix is "使", in which case
            // it shows digits.
            xmlRes = TextUtils.isEmpty(suffix) || !suffix.equals("使") ? R.xml.keyboard_plate_area : R.xml.keyboard_plate_num;
        } else if (plateType == PlateType.TYPE_XINCHE) {
            xmlRes = R.xml.keyboard_plate_letter_num;
        } else if (selectionStart == 1) {
            xmlRes = !TextUtils.isEmpty(this.prefix) && this.prefix.equals("使") ?
                    R.xml.keyboard_plate_letter_num :
                    !TextUtils.isEmpty(suffix) && suffix.equals("使") ?
                            R.xml.keyboard_plate_num :
                            preOffset <= 0 && (getPlateType() == PlateType.TYPE_FARM || getPlateType() == PlateType.TYPE_BLACK) ?
                                    R.xml.keyboard_plate_letter_num : R.xml.keyboard_plate_letter_1;
        } else if (selectionStart == 2) {
            if (getPlateType() == PlateType.TYPE_FARM) {
                String regex = "[0-9]";
                String selectText = getText().subSequence(selectionStart - 1, selectionStart).toString();
                secondIsNum = Pattern.compile(regex).matcher(selectText).matches();
                xmlRes = secondIsNum ? R.xml.keyboard_plate_num : R.xml.keyboard_plate_letter_num;
            } else if (getPlateType() == PlateType.TYPE_GREEN) {
                xmlRes = R.xml.keyboard_plate_letter_df;
            } else {
                xmlRes = R.xml.keyboard_plate_letter_num;
            }
        } else if (selectionStart == 6) {
            // The end layout appears at index 6 only on non-farm plates whose limit is 7, where
            // index 6 is the last slot.
            xmlRes = getPlateType() != PlateType.TYPE_FARM &&
                    maxLength - 1 == selectionStart ?
                    R.xml.keyboard_plate_letter_num_end :
                    R.xml.keyboard_plate_letter_num;
        } else if (selectionStart == 7) {
            if (getPlateType() == PlateType.TYPE_YELLOW_GREEN) {
                xmlRes = R.xml.keyboard_plate_letter_df;
            } else if (getPlateType() == PlateType.TYPE_FARM) {
                xmlRes = R.xml.keyboard_plate_letter_num;
            } else if (maxLength - 1 == selectionStart) {
                xmlRes = R.xml.keyboard_plate_letter_num;
            }
        }
        return xmlRes;
    }

    private void setShowSoftInput(boolean show) {
        if (showSoftInput == show) {
            return;
        } else {
            showSoftInput = show;
        }
        // Devices at SDK 10 or below only get TYPE_NULL; newer ones try two method names by
        // reflection, and a failure of either is ignored so whichever exists takes effect.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            this.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.
                        getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(this, show);
            } catch (Exception e) {
            }
            try {
                Method setSoftInputShownOnFocus =
                        EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(this, show);
            } catch (Exception e) {
            }
        }
    }

    private void deleteText(int start, int end) {
        Editable editable = getEditableText();
        if (editable != null && editable.length() > 0) {
            // A start of -1, from a backspace at index 0, deletes nothing.
            if (start > -1) editable.delete(start, end);
        }
    }
}
