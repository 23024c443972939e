/*
 * Shows a form for one address, filled in when an Address arrives in the launching intent, and
 * sends the edited values to the server through the app-wide request object. The companion starts
 * the screen and onCreate reads the extra into mAddress and fills the fields. The confirm button
 * builds a new Address from the trimmed inputs and enqueues updateaddress, and only a successful
 * response closes the screen.
 */
package com.dorvalix.postgraduatestudent.activity.address

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.network.CustomCallback
import kotlinx.android.synthetic.main.activity_address_info.*

class AddressInfoActivity: BaseTitleActivity() {


    companion object{
        /**
         * A null address leaves the extra out, so mAddress stays null and the request goes out
         * with an empty id.
         */
        fun startActivity(context: Context,address: Address?){
            context.startActivity(Intent(context,AddressInfoActivity::class.java).also {
                if(address!=null){
                    it.putExtras(Bundle().apply {
                        this.putParcelable(
                            "parcelable_module",
                            address
                        )
                    })
                }
            })
        }
    }

    private var mAddress: Address? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_address_info
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBaseTitle("编辑地址")
        // The key must match the one written by startActivity above.
        mAddress = intent.getParcelableExtra("parcelable_module")

        initData()

        btnConfirm.setOnClickListener {
            updateaddress()
        }

    }


    private fun initData(){
        // With no address the fields keep whatever the layout gives them.
        mAddress?.let{
            etAddress.setText(it.address)
            etPhone.setText(it.phone)
            etName.setText(it.username)
        }
    }


    //添加或修改地址
    private fun updateaddress(){
        val id:String =  mAddress?.id?:""
        val address =  etAddress.text.toString().trim()
        val phone =  etPhone.text.toString().trim()
        val username =  etName.text.toString().trim()
        // The second and fourth fields go out as empty strings, and only the three inputs come
        // from the form.
        val mAddess = Address(address,"",phone,"",username)
        YAApplication.instances.request
            .updateaddress(id,mAddess)
            .enqueue(object :CustomCallback("updateaddress"){
                override fun onResponseSucceed(data: Any) {
                    finish()
                }
            })
    }
}
