// Stand-in for the Tencent IM SDK (imsdk-plus), which cannot run here: only the members the app calls.
package com.tencent.imsdk.message;

import java.util.ArrayList;
import java.util.List;

public class Message {
    private final List<MessageBaseElement> elements;

    public Message(List<? extends MessageBaseElement> elements) {
        this.elements = new ArrayList<>(elements);
    }

    public List<MessageBaseElement> getMessageBaseElements() {
        return elements;
    }
}
