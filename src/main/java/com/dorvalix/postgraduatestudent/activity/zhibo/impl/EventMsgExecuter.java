/*
 * Narrow callback for EventHandler.handlerEventMsg, which forwards only live group chat messages.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.impl;

import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.ImStringModel;

public interface EventMsgExecuter {

    void  onMessageNewStr(ImStringModel imStringModel);

}
