/*
 * Shows a subject's introduction as a list of rows, each either a picture, a video cover with a
 * play icon, or plain text. onBindViewHolder picks the kind of row from the row's type code and
 * url. refreshData swaps in the list and redraws every row. Pictures go through the nested
 * TransformationUtils target, which sets the ImageView height from the decoded bitmap so the
 * picture keeps its aspect ratio at a width no larger than mImageWidth.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.bumptech.glide.request.transition.Transition
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.Introduce
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.utils.MediaUtils
import com.dorvalix.postgraduatestudent.utils.QiniuSDK

class SubjectIntroduceAdapter : RecyclerView.Adapter<SubjectIntroduceAdapter.IntroduceHolder>() {
    private var data: List<Introduce> = ArrayList()
    /**
     * Largest width a picture is scaled to: the getScreenWidth value less 28, set once when the
     * adapter is built.
     */
    val mImageWidth : Int

    init {
        mImageWidth = CommonUtils.getScreenWidth() - 14 * 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntroduceHolder =
        IntroduceHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_subject_introduce,
                parent,
                false
            )
        )

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: IntroduceHolder, position: Int) {
        val introduce = data[position]
        // Holders are reused, so the play icon is hidden first and only the video branch shows it
        // again.
        holder.ivPlay.visibility = View.GONE
        if (introduce.type == "1" && introduce.url.length > 0) {
            val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            // Loading at original size hands the target the real bitmap dimensions it scales from,
            // and PREFER_RGB_565 asks for 2 bytes per pixel with no alpha channel.
            options.override(SIZE_ORIGINAL, SIZE_ORIGINAL).format(DecodeFormat.PREFER_RGB_565)
            Glide.with(holder.itemView.context)
                .asBitmap()
                .load(introduce.url)
                .apply(options)
                .into(TransformationUtils(holder.image, mImageWidth))
            holder.image.visibility = View.VISIBLE
            holder.text.visibility = View.GONE
        } else if (introduce.type == "2" && introduce.url.length > 0) {
            holder.ivPlay.visibility = View.VISIBLE
            Glide.with(holder.itemView.context)
                .load(QiniuSDK.getVideoCover(introduce.url))
                .into(holder.image)
            holder.image.visibility = View.VISIBLE
            holder.text.visibility = View.GONE
        } else {
            holder.text.text = introduce.introduce
            holder.text.visibility = View.VISIBLE
            holder.image.visibility = View.GONE
        }
        // This listener is set on every bind and replaces a reused holder's old listener; only
        // type "2" rows react, by playing the stored url.
        holder.itemView.setOnClickListener {
            if (introduce.type == "2") {
                MediaUtils.playVideo(introduce.url, it.context)
            }
        }
    }

    /**
     * A null list keeps the current rows but still redraws, and url is not read.
     */
    fun refreshData(introducelist: List<Introduce>?, url: String?) {
        if (introducelist != null) {
            data = introducelist
        }
        notifyDataSetChanged()
    }

    class IntroduceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById<ImageView>(R.id.image)
        val ivPlay: ImageView = itemView.findViewById<ImageView>(R.id.ivPlay)
        val text: TextView = itemView.findViewById(R.id.text)
    }

    class TransformationUtils(val imageview: ImageView, val mWidth: Int): ImageViewTarget<Bitmap>(imageview){
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            resource.let {
                val bitmapWidth = it.width
                val bitmapHeight = it.height

                //按照图片的宽度进行等比例拉伸
                val width = if (mWidth > bitmapWidth) {
                    bitmapWidth
                } else {
                    mWidth
                }
                // Example: mWidth 1000 and a 2000x1000 bitmap give width 1000, scale 0.5 and
                // height 500; a 500x300 bitmap is never enlarged, so scale is 1.0 and height is
                // 300.
                val scale = width.toFloat() / bitmapWidth
                val height = (bitmapHeight * scale).toInt()

                // Only the height is changed; the width stays as the view's layout gives it.
                val layoutParams = imageview.layoutParams
                layoutParams.height = height
                imageview.layoutParams = layoutParams
                imageview.setImageBitmap(resource)
            }
        }

        /**
         * This is left empty so the base target never writes to the view itself; the bitmap
         * reaches the view only through onResourceReady above.
         */
        override fun setResource(resource: Bitmap?) {}

    }
}
