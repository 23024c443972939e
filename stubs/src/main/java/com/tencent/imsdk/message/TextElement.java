// Stand-in for the Tencent IM SDK (imsdk-plus), which cannot run here: only the members the app calls.
package com.tencent.imsdk.message;

public class TextElement extends MessageBaseElement {
    private final String textContent;

    public TextElement(String textContent) {
        this.elementType = 1;
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }
}
