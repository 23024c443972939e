/*
 * Keeps an EditText's text in step with a map of mentioned users, so that a mention can be deleted
 * as one unit. The add methods store a userId-to-name entry and append the name to the last known
 * text. The text watcher forwards each change to an optional ITextChanged callback. When one
 * character is deleted at the end of text whose last '@' segment is a stored name plus a space, it
 * drops that entry and cuts the text back to before the '@'. afterTextChanged then copies the text
 * into mCurrentText, which the next onTextChanged reads as the text before that edit.
 */
package com.dorvalix.postgraduatestudent.view.editview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Gets its input filter from MfEditText; everything added here is mention tracking.
 */
public class MfAtEditText extends MfEditText {
    /**
     * 记录所有@的用户的名称与ID，为防止重复@同一用户，同时用于实时检测，防止编辑的时候修改了内容。
     */
    private Map<String, String> userMap;

    /**
     * 记录当前内容
     */
    private String mCurrentText;

    public MfAtEditText(Context context) {
        super(context);
        initListener();
    }

    public MfAtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    private void initListener() {
        mCurrentText = "";
        userMap = new HashMap<>();
        // All mention tracking runs in this watcher; it is added in both constructors, so it sees
        // every edit, including the setText calls made by the add methods and by the watcher
        // itself.
        addTextChangedListener(new TextWatcher() {
            /**
             *
             * @param s 当前EditText组件内的文本内容
             * @param start 光标的当前位置。范围为{0,s.len()-1}
             * @param count 出现等待处理文本的长度。例如你按了enter按钮，当前EditText组件里就
             *              会等待处理一个字符(\n)。
             * @param after 从光标当前位置算起，该次输入了多少个字符，范围为{0，∞}。
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("beforeTextChanged您正在输入:当前光标处在第 " + start + " 个位置,您选择处理了 " + count + " 个字符,您这次输入的词语有 " + after + " 个字符");
            }

            /**
             *
             * @param s 当前EditText组件内的文本内容
             * @param start 光标的当前位置。范围为{0,s.len()-1}
             * @param before 选择处理了多少个字符，范围为{0，∞}
             * @param count 从光标当前位置算起，该次输入了多少个字符，范围为{0，∞}
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("onTextChanged您正在输入:当前光标处在第 " + start + " 个位置,您选择处理了 " + before + " 个字符,您这次输入的词语有 " + count + " 个字符");
                // The external callback hears about every change first, before any mention removal
                // below rewrites the text.
                if (mITextChanged != null) {
                    mITextChanged.onTextChanged(s, start, before, count);
                }

                // Only one-character deletions are checked. mCurrentText still holds the text from
                // before this edit, because it is refreshed only in afterTextChanged.
                if (before == 1 && !TextUtils.isEmpty(mCurrentText) && mCurrentText.contains("@")) {
                    //正好是在最后一个字符进行删除操作
                    if (start + before == mCurrentText.length() && !mCurrentText.endsWith("@")) {
                        int deleteIndex = mCurrentText.lastIndexOf("@");
                        // Everything after the last '@', which is "Tom " in the example; it still
                        // holds the deleted character because it is cut from the old text.
                        String deleteStr = mCurrentText.substring(deleteIndex + 1, mCurrentText.length());
                        Iterator<Map.Entry<String, String>> iterator = userMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            // A mention matches when that tail equals a stored name plus one
                            // space, the same shape that add and addWithOutAt append; each entry
                            // with that name is removed.
                            if (deleteStr.equals(entry.getValue() + " ")) {
                                iterator.remove();
                                userMap.remove(entry.getKey());
                                // Cuts the text back to just before the '@', so "hi @Tom " becomes
                                // "hi ". setText runs this watcher again, and its afterTextChanged
                                // stores the shortened text.
                                mCurrentText = mCurrentText.substring(0, deleteIndex);
                                setText(mCurrentText);
                                // Puts the cursor at the end of the shortened text.
                                setSelection(mCurrentText.length());
                            }
                        }
                        //保持输入框的焦点
                        requestFocus();
                    }
                }
            }

            /**
             *
             * @param s 当前EditText组件内的文本内容
             */
            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("afterTextChanged" + s.toString());
                if (mITextChanged != null) {
                    mITextChanged.afterTextChanged(s);
                }
                // This copy is read by the next onTextChanged as the text before that edit, and
                // the add methods append to it.
                mCurrentText = getText().toString();
            }
        });
    }

    /**
     *
     * @param selStart 开始的位置
     * @param selEnd 结束的位置
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        System.out.println("selStart = [" + selStart + "], selEnd = [" + selEnd + "]");
    }

    /**
     * Records the user, where a repeated userId replaces its name, and appends the name and one
     * space but no '@'. The result matches the deletion check only if the text before the name
     * already ends with '@'.
     */
    public void add(String userId, String userName) {
        userMap.put(userId, userName);
        setText(mCurrentText + userName + " ");
        requestFocus();
        // Moves the cursor past the appended space so typing continues after the mention.
        setSelection(getText().toString().length());
    }

    public void addWithOutAt(String userId, String userName) {
        userMap.put(userId, userName);
        setText(mCurrentText + "@" + userName + " ");
        requestFocus();
        setSelection(getText().toString().length());
    }

    /**
     * Returns the live map keyed by userId; changes the caller makes to it affect later deletion
     * matching.
     */
    public Map<String, String> getUserMap() {
        return userMap;
    }

    /**
     * Empties the mention records but leaves the text unchanged, so names already in the text are
     * no longer removed as a unit.
     */
    public void clearUser() {
        if (userMap != null) {
            userMap.clear();
        }
    }

    private ITextChanged mITextChanged;

    /**
     * Only one callback is held; a new one replaces the old, and null stops forwarding.
     */
    public void setITextChanged(ITextChanged iTextChanged) {
        this.mITextChanged = iTextChanged;
    }

    /**
     * Gets the same arguments as the internal watcher's onTextChanged and afterTextChanged, after
     * this class has logged them.
     */
    public interface ITextChanged {
        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }
}
