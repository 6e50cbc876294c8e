/*
 * Hides the soft keyboard for the window that holds the given EditText, using the input method
 * service obtained from ctx.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘帮助类
 * 
 */
public class KeyboardUtils
{
    /**
     * 关闭键盘.
     */
    public static void hideKeyboard(EditText v, Context ctx)
    {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }
}
