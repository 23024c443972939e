// Stand-in for the Tencent IM SDK (imsdk-plus), which cannot run here: only the members the app calls.
package com.tencent.imsdk.message;

public class MessageBaseElement {
    public static int UUID_TYPE_FILE = 1;
    protected int elementType;

    public int getElementType() {
        return elementType;
    }
}
