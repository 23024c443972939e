/*
 * Shows a horizontal strip of media thumbnails backed by one mutable list of MediaBean. In
 * WRITE_STATUS an extra camera cell sits at adapter position 0 and shifts every media item down by
 * one, so binding and clicks read data[position - 1]. In any other status, positions map straight
 * onto the list. Each item's thumbnail is drawn by setMediaView, taps go through openMedia by
 * type, and the delete badge removes the item. refreshData keeps the caller's list itself and
 * getMediaList hands back that same object, so caller and adapter share one list.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.MediaBean
import com.dorvalix.postgraduatestudent.utils.GlideRoundTransform
import com.dorvalix.postgraduatestudent.utils.MediaUtils
import com.dorvalix.postgraduatestudent.utils.QiniuSDK

/**
 * status is read again at every count, bind and click, so a change shows only after the next
 * rebind; any value other than WRITE_STATUS acts as read mode.
 */
class HorizontalMediaAdapter(var status: Int, val mediaListener: IClickMediaListener? = null) :
        RecyclerView.Adapter<HorizontalMediaAdapter.HorizontalMediaHolder>() {

    companion object {
        const val READ_STATUS = 6001
        const val WRITE_STATUS = 6002
    }

    /**
     * Starts empty, so the adapter shows nothing, or only the camera cell in write mode, until
     * refreshData or addItem is called.
     */
    private var data: MutableList<MediaBean> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalMediaHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_media, parent, false)
        return HorizontalMediaHolder(view)
    }

    override fun getItemCount(): Int {
        // Example: with 3 items, write mode reports 4 cells, and positions 1 to 3 map to data[0]
        // to data[2].
        if (status == WRITE_STATUS) {
            //当为write时，第一张显示为添加按钮
            return data.size + 1
        }
        return data.size
    }

    override fun onBindViewHolder(holder: HorizontalMediaHolder, position: Int) {
        // Views are reused, so the play badge is hidden first; the branches below show it again
        // only for types "2" and "3".
        holder.ivPlayState.visibility = View.GONE
        if (status == WRITE_STATUS) {
            if (position == 0) {
                holder.ivDel.visibility = View.GONE
                holder.ivImage.setImageResource(R.mipmap.ic_camera)
            } else {
                holder.ivDel.visibility = View.VISIBLE
                setMediaView(this.data[position - 1], holder.ivImage)
                if (this.data[position - 1].type == "2" || this.data[position - 1].type == "3") {
                    holder.ivPlayState.visibility = View.VISIBLE
                }
            }
        } else {
            holder.ivDel.visibility = View.GONE
            setMediaView(this.data[position], holder.ivImage)
            if (this.data[position].type == "2" || this.data[position].type == "3") {
                holder.ivPlayState.visibility = View.VISIBLE
            }
        }

        // The click handler captures position at bind time; every list change here calls
        // notifyDataSetChanged, which rebinds all cells and refreshes these captured positions.
        holder.ivImage.setOnClickListener {
            if (status == WRITE_STATUS) {
                if (position == 0) {
                    mediaListener?.addMedia()
                } else {
                    openMedia(data[position - 1], it.context)
                }
            } else {
                openMedia(data[position], it.context)
            }
        }

        holder.ivDel.setOnClickListener {
            // The delete badge is visible only in write mode at position 1 or later, so position -
            // 1 is a valid index into data.
            data.removeAt(position - 1)
            notifyDataSetChanged()
        }
    }

    private fun openMedia(mediaBean: MediaBean, context: Context) {
        // Type "1" opens an image, "2" plays a video and "5" opens a file with its name; any other
        // type, including "3", does nothing when tapped.
        when (mediaBean.type) {
            "1" -> {
                MediaUtils.openImage(mediaBean.url, context)
            }
            "2" -> {
                MediaUtils.playVideo(mediaBean.url, context)
            }
            "5" -> {
                MediaUtils.openFile(mediaBean.url, mediaBean.name, context)
            }
        }
    }


    /**
     * Type "3" leaves the view empty. A reused view's earlier image, or its load still on the way,
     * is dropped first.
     */
    private fun setMediaView(mediaBean: MediaBean, imageView: ImageView) {
        Glide.with(imageView.context).clear(imageView)
        when (mediaBean.type) {
            "1" -> {
                // Both loads are sized to 100 by 100 and rounded by GlideRoundTransform; images
                // load the URL from QiniuSDK.getImg300, and videos load a cover from
                // QiniuSDK.getVideoCover.
                Glide.with(imageView.context)
                        .load(QiniuSDK.getImg300(mediaBean.url))
                        .override(100, 100)
                        .apply(RequestOptions.bitmapTransform(GlideRoundTransform()))
                        .into(imageView)
            }
            "2" -> {
                Glide.with(imageView.context)
                        .load(QiniuSDK.getVideoCover(mediaBean.url))
                        .override(100, 100)
                        .apply(RequestOptions.bitmapTransform(GlideRoundTransform()))
                        .into(imageView)
            }
            "3" -> {
            }
            "5" -> imageView.setImageResource(R.mipmap.icon_wps)
            else -> imageView.setImageResource(R.mipmap.ic_launcher)
        }
    }

    fun refreshData(list: MutableList<MediaBean>) {
        // The list is stored by reference, not copied, so later deletes and addItem calls also
        // change the caller's list.
        data = list
        notifyDataSetChanged()
    }

    fun addItem(mediaBean: MediaBean) {
        // Appends to the end; in write mode the new item appears at adapter position data.size
        // because of the camera cell.
        this.data.add(mediaBean)
        notifyDataSetChanged()
    }

    fun getMediaList(): MutableList<MediaBean> {
        return data
    }


    class HorizontalMediaHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
        val ivDel: ImageView = itemView.findViewById(R.id.ivDel)
        val ivPlayState: ImageView = itemView.findViewById(R.id.ivPlayState)
    }

    interface IClickMediaListener {
        fun addMedia()
    }

}
