package com.dorvalix.postgraduatestudent.modules

object MediaType {
    /**
     * 1-图片 2.-视频 3.-音频 4.-文档 5.-其他
     */
     const val IMAGE = "1"
    /**
     * Codes are strings, so compare them as text. TEXT ("4") means documents and FILE ("5") means
     * other.
     */
    const val VIDEO = "2"
    const val AUDIO = "3"
    const val TEXT = "4"
    const val FILE = "5"
}
