/*
 * Base Retrofit callback that turns a raw response into onResponseSucceed, onErrorMsg or a logout.
 * HTTP 207 is reported at once. Otherwise the body text is logged and parsed as JSON whose code
 * field picks the path: 200 passes data on, 1000 logs out, and anything else reports msg.
 * Connection failures arrive as code 9998.
 */
package com.dorvalix.postgraduatestudent.network

import android.widget.Toast

import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.Logger

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class CustomCallback(private val requestName :String?) : Callback<ResponseBody?> {
    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        if (response.code() == 207) {
            onErrorMsg("Multi-Status", 9999)
            return
        }
        // string() consumes the body, so it is read once here and the same text is used for
        // logging and parsing.
        val responseBody = if (response.body() == null)  "" else  response.body()!!.string()
        Logger.i("$requestName code=" + response.code() + " message=" + response.message() + " \n response.body=" + responseBody)
        // A successful response with an empty body also falls through to the error-body branch
        // below.
        if (response.isSuccessful && responseBody.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(responseBody)
                val code = jsonObject.optInt("code", -1)
                if (code == 200) {
                    // opt returns null only for a missing key, so a JSON null data is passed on as
                    // JSONObject.NULL rather than as the empty string.
                    if (jsonObject.opt("data") != null) onResponseSucceed(
                        jsonObject.opt("data")
                    ) else onResponseSucceed("")
                } else if(code == 1000){
                    // not logged in: prompt and drop the local session
                    Toast.makeText(YAApplication.instances, "请先登录", Toast.LENGTH_SHORT).show()
                    UserManager.logout()
                }else  onErrorMsg(jsonObject.optString("msg"), code)
            } catch (e: Exception) {
                onErrorMsg(e.toString(), 9999)
            }
        } else try {
            val errorBody = if (response.errorBody() != null) {
                response.errorBody()!!.string()
            } else {
                ""
            }
            // If the extracted code is not numeric, toInt throws and the catch reports the
            // exception text with 9999 instead.
            onErrorMsg(
                GsonUtils.fromKeytoValue(errorBody, "msg"),
                GsonUtils.fromKeytoValue(errorBody, "code").toInt()
            )
        } catch (e: Exception) {
            onErrorMsg(e.toString(), 9999)
        }
    }

    abstract fun onResponseSucceed(data: Any)
    open fun onErrorMsg(msg: String, code: Int) {
        Logger.i("$requestName errorMsg: $msg  code:$code")
        // 9999 marks parse and status errors that are only logged, while every other code, 9998
        // included, is also shown as a toast.
        if (code == 9999) return
        Toast.makeText(YAApplication.context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 连接失败
     *
     *
     * 此处统一处理连接失败情况，如果接口需要特殊处理失败情况，请在高层重写该方法
     */
    override fun onFailure(call: Call<ResponseBody?>, throwable: Throwable) {
        Logger.i("$requestName error code: " + throwable.message)
        onErrorMsg(throwable.message.toString(), 9998)
    }
}
