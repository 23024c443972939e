/*
 * Robolectric shadow for WXAPIFactory that wraps each IWXAPI the app creates in a dynamic proxy.
 * The proxy adds every request passed to sendReq to the static sent list, then forwards each call
 * to the instance built by the factory itself.
 */
package com.dorvalix.postgraduatestudent.purchase;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Test helper: hands out the WeChat stand-in as it is and records every request the app sends it. */
@Implements(value = WXAPIFactory.class, isInAndroidSdk = false)
public class RecordingWeChat {
    static final List<BaseReq> sent = new ArrayList<>();

    @Implementation
    protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // The Direct reflector reaches the unshadowed createWXAPI; calling
        // WXAPIFactory.createWXAPI here would re-enter this shadow.
        IWXAPI api = reflector(Factory.class).createWXAPI(context, appId, checkSignature);
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            // Only sendReq is recorded, and every method, sendReq included, is forwarded with its
            // arguments.
            if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
            return m.invoke(api, args);
        });
    }

    @ForType(WXAPIFactory.class)
    interface Factory {
        @Static
        @Direct
        IWXAPI createWXAPI(Context context, String appId, boolean checkSignature);
    }
}
