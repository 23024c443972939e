package com.dorvalix.postgraduatestudent.modules

/**
 *   课程实体类
 *
 */

data class Course(
    val audition: String,
    val begindatetime: Long,
    val createdatetime: Long,
    val detailtype: String,
    val duration: String,
    val enddatetime: Long,
    val gallerytype: String,
    val group: String,
    val headimgurl: String,
    val id: String,
    val livestatus: String,
    val name: String,
    val noncestr: String,
    val opentimes: Int,
    val process: String,
    val readstatus: String,
    val recordpublishstatus: String,
    val recordurl: String,
    val subject: SubjectBean,
    val subjectcourselist: List<Catalog>,
    val subjectid: String,
    val target: String,
    val targetall: String,
    val teachway: String,
    val type: String,
    val userid: String,
    val workreplystatus: String,
    val username: String
)
