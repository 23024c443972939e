/*
 * Callbacks that SubjectTopView fires when a related-subject tag or the discount text is tapped.
 */
package com.dorvalix.postgraduatestudent.view.subjectview

import com.dorvalix.postgraduatestudent.modules.SubjectBean

interface ISubjectChooseListener {
    fun choosesubject(id:String)
    fun unnionenrolldiscount(subjectBean: SubjectBean)
}
