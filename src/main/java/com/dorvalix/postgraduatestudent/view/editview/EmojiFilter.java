/*
 * Rebuilds the inserted text code point by code point, leaving out each one that isEmoji matches.
 * For "a😀b", the two-char U+1F600 is skipped and "ab" is returned. Returning null when nothing was
 * dropped tells InputFilter to accept the input as typed.
 */
package com.dorvalix.postgraduatestudent.view.editview;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that drops emoji (and the joiners and variation selectors that build them).
 */
public class EmojiFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        boolean dropped = false;
        for (int i = start; i < end; ) {
            int cp = Character.codePointAt(source, i);
            // A surrogate pair counts as two chars, so i always steps over a whole code point.
            int len = Character.charCount(cp);
            if (isEmoji(cp)) {
                dropped = true;
            } else {
                sb.append(source, i, i + len);
            }
            i += len;
        }
        return dropped ? sb.toString() : null;
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2B00 && cp <= 0x2BFF) || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D || cp == 0x20E3 || (cp >= 0xE0020 && cp <= 0xE007F);
    }
}
