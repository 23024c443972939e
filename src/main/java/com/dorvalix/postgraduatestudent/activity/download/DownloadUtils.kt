/*
 * Keeps a local catalogue of downloaded lessons and of the lesson the user is watching, both in
 * MMKV stores. The watching ids sit in the default store. Each download record is a DownloadCourse
 * turned into JSON with GsonUtils and kept under its course id in a separate store. download hands
 * a new record to DownloadService, and addOrReplace writes records and recomputes the totals for
 * their subject. The query methods read every record back and mostly keep only those whose status
 * is not 0 and whose file still exists, while the delete methods drop records by course id or
 * subject id and try to delete the file.
 */
package com.dorvalix.postgraduatestudent.activity.download

import android.content.Context
import android.widget.Toast
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.tencent.mmkv.MMKV
import java.io.File

object DownloadUtils {
    /**
     * Name of the MMKV instance that holds download records, one JSON entry per course id.
     */
    private val MMKV_DOWNLOAD_SUBJECT = "download_subject"
    private val MMKV_CURRENTLY_LEARNING_SUBJECT_ID = "currently_learning_subject_id"
    private val MMKV_CURRENTLY_LEARNING_COURSE_ID = "currently_learning_course_id"

    /**
     * 更新本机当前正在观看的 相应课程ID
     */
    fun updateCurrentLearningCourseID(id:String){
        MMKV.defaultMMKV()?.putString(MMKV_CURRENTLY_LEARNING_COURSE_ID,id)
    }

    /**
     * 更新本机当前正在观看的 主题ID
     */
    fun updateCurrentLearningSubcjetID(subjectId:String){
        MMKV.defaultMMKV()?.putString(MMKV_CURRENTLY_LEARNING_SUBJECT_ID,subjectId)
    }

    /**
     * 获取本机当前正在观看的 相应课程ID
     */
    fun getCurrentLearningCourseID() = MMKV.defaultMMKV()?.getString(MMKV_CURRENTLY_LEARNING_COURSE_ID,"").toString()

    /**
     * 获取本机当前正在观看的 主题ID
     */
    fun getCurrentLearningSubjectID() = MMKV.defaultMMKV()?.getString(MMKV_CURRENTLY_LEARNING_SUBJECT_ID,"").toString()

    /**
     * 本地是否有缓存，有则返回缓存路径，否则返回 null
     */
    fun getCourseLocalpath(courseId:String) = MMKV.mmkvWithID(MMKV_DOWNLOAD_SUBJECT)?.let { mmkv ->
        if (mmkv.containsKey(courseId)){
            val json = mmkv.getString(courseId,"")
            val downloadCourse = GsonUtils.fromJson(json,DownloadCourse::class.java)
            if (downloadCourse.status == 0)
                return@let null
            val file = File(downloadCourse.path)
            if (file.exists()){ return@let downloadCourse.path }
        }
        return@let null
    }

    /**
     * 删除课时缓存
     */
    fun deleteCourse(courseIds:Set<String>){
        MMKV.mmkvWithID(MMKV_DOWNLOAD_SUBJECT)?.apply store@{
            // Walking all keys instead of removing by id means ids with no record are ignored.
            // Errors from the file delete are swallowed, so the record is removed even if the file
            // stays.
            val keys = this.allKeys()
            keys?.forEach { key->
                if (courseIds.contains(key)){
                    val json = this.getString(key,"")
                    val downloadCourse = GsonUtils.fromJson(json,DownloadCourse::class.java)
                    this.remove(key)
                    try {
                        File(downloadCourse.path).delete()
                    }catch (e:Exception){}
                }
            }
        }
    }

    /**
     * 删除某个主题下的所有课时缓存
     */
    fun deleteSubject(subjectIds:Set<String>){
        MMKV.mmkvWithID(MMKV_DOWNLOAD_SUBJECT)?.apply store@{
            val keys = this.allKeys()
            // Every record has to be parsed, because the subject id is stored inside the JSON and
            // not in the key.
            keys?.forEach {key->
                val json = this.getString(key,"")
                val downloadCourse = GsonUtils.fromJson(json,DownloadCourse::class.java)
                if (subjectIds.contains(downloadCourse.subjectid)){
                    this.remove(key)
                    try {
                        File(downloadCourse.path).delete()
                    }catch (e:Exception){}
                }
            }
        }
    }

    fun clearAll(){
        MMKV.mmkvWithID(MMKV_DOWNLOAD_SUBJECT)?.apply store@{
            // Empties only the download store. The watching ids kept in the default store are left
            // as they are.
            this.clearAll()
        }
    }

    /**
     * 开始下载当前课程
     */
    fun download(course: Course,context: Context){
        val subject = course.subject
        val downloadCourse = DownloadCourse(
            subject.name.toString(), course.subjectid, course.name,course.id,course.recordurl,course.username, course.detailtype,course.teachway)
        //  media 类型的课程改用第一个目录项的地址下载
        if (course.teachway == "media"){
            // subjectcourselist needs at least one entry here, or indexing 0 throws.
            downloadCourse.url = course.subjectcourselist[0].url
        }

        DownloadService.startService(context,downloadCourse)
        Toast.makeText(context,"正在下载...",Toast.LENGTH_SHORT).show()
    }

    /**
     * 将下载或等待中的课程添加进集合
     */
    fun addOrReplace(downCourse: DownloadCourse) {
        // size starts at the new course's own size and childCount starts at 1 for the course
        // itself. Each other record with the same subjectid adds one child and its size. For
        // example, a new course of size 100 joining stored siblings of 30 and 20 gives totalsize
        // 150 and childrencount 3, and that is written to all three records. Skipping the record
        // with the same id keeps a re-added course from being counted twice.
        var size = downCourse.size
        var childCount = 1
        MMKV.mmkvWithID(MMKV_DOWNLOAD_SUBJECT)?.apply store@{
            val list = mutableListOf<DownloadCourse>()
            try {
                val keys = this.allKeys()
                keys?.forEach {key->
                    val json = this.getString(key,"")
                    val course = GsonUtils.fromJson(json, DownloadCourse::class.java)
                    if (course.subjectid == downCourse.subjectid && course.id != downCourse.id){
                        childCount += 1
                        size = size!! + course.size!!
                        list.add(course)
                    }
                }
            }catch (e:Exception){
            }finally {
                // The finally block runs even when parsing or a null size throws. In that case
                // downCourse is stored with the totals reached so far, and only the siblings
                // already collected are rewritten.
                downCourse.totalsize = size
                downCourse.childrencount = childCount
                this.putString(downCourse.id, GsonUtils.toJson(downCourse))
                list.forEach{ course->
                    course.totalsize = size
                    course.childrencount = childCount
                    this.putString(course.id, GsonUtils.toJson(course))
                }
            }
        } ?: run {
            // When the store cannot be opened nothing is written, but downCourse still gets its
            // own size and a count of 1.
            downCourse.totalsize = size
            downCourse.childrencount = childCount
        }
    }


    /**
     * 获得已下载的所有主题
     */
    fun getAllSubject():List<DownloadCourse>{
        val fileList = mutableListOf<DownloadCourse>()
        MMKV.mmkvWithID(MMKV_DOWNLOAD_SUBJECT)?.apply store@{
            try {
                val keys = this.allKeys()
                // ids holds each subjectid already represented, so the result has one course per
                // subject. That course is the first in key order with a status other than 0 and an
                // existing file.
                val ids = mutableSetOf<String>().apply {
                    //  保证不重复装载文件
                    keys?.forEach { key->
                        val json = this@store.getString(key,"")
                        val course = GsonUtils.fromJson(json, DownloadCourse::class.java)
                        if (!this.contains(course.subjectid) && course.status != 0){
                            val file = File(course.path)
                            if (file.exists()){
                                fileList.add(course)
                                this.add(course.subjectid)
                            }
                        }
                    }
                }
            }catch (e:Throwable){

            }
        }
        // Any error while reading ends the scan silently, and the method returns whatever was
        // gathered up to then.
        return fileList
    }


    /**
     * 获取该主题下的所有课程
     */
    fun getCourseBySubject(subjectId: String):List<DownloadCourse>{
        val fileList = mutableListOf<DownloadCourse>()
        MMKV.mmkvWithID(MMKV_DOWNLOAD_SUBJECT)?.apply store@{
            try {
                val keys = this.allKeys()
                keys?.forEach { key->
                    val json = this@store.getString(key,"")
                    val course = GsonUtils.fromJson(json, DownloadCourse::class.java)
                    // Same filter as getCourseLocalpath: records with status 0 and records whose
                    // file is gone are left out.
                    if (course.subjectid == subjectId && course.status != 0){
                        val file = File(course.path)
                        if (file.exists())
                            fileList.add(course)
                    }
                }
            }catch (e:Throwable){

            }
        }
        return fileList
    }

    /**
     * Unlike getCourseBySubject, this counts every record of the subject, including status 0 and
     * missing files. A thrown error stops the count at the records read so far.
     */
    fun getSubjectChildCount(subjectId:String):Int{
        var childCount = 0
        MMKV.mmkvWithID(MMKV_DOWNLOAD_SUBJECT)?.apply store@{
            try {
                val keys = this.allKeys()
                keys?.forEach { key->
                    val json = this@store.getString(key,"")
                    val course = GsonUtils.fromJson(json, DownloadCourse::class.java)
                    if (course.subjectid == subjectId){
                        childCount ++
                    }
                }
            }catch (e:Throwable){

            }
        }
        return childCount
    }


}
