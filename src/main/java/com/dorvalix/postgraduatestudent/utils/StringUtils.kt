/*
 * URL-encodes and URL-decodes strings as UTF-8, and builds random strings of ten uppercase
 * letters.
 */
package com.dorvalix.postgraduatestudent.utils

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Random

object StringUtils {

    fun decodeStr(str: String?):String {
        var decodeStr = ""
        try {
            // Null reads as ""; malformed input still throws.
            decodeStr = URLDecoder.decode(str ?: "", "utf-8")
        } catch (e: UnsupportedEncodingException) {
        }
        return decodeStr
    }

    /**
     * Null input encodes to an empty string, and an encoding failure also leaves the result empty.
     */
    fun encodeStr(str: String?):String {
        var encodeStr = ""
        try {
            encodeStr = URLEncoder.encode(str ?: "","utf-8");
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace();
        }
        return encodeStr
    }

    /**
     * Each draw is a value from 0 to 90, and only values 65 to 90 are kept, so about 26 of every
     * 91 draws add a letter. The loop repeats until ten letters are collected.
     */
    fun alphabetTo10Random():String{

        val random = Random()

        val stringBuilder = StringBuilder()

        while (stringBuilder.length<10) {

            val nextInt = random.nextInt(91)

            // keep only codes 65..90, i.e. 'A'..'Z'
            if (nextInt>=65){
                stringBuilder.append(nextInt.toChar())
            }
        }

        // Also prints the result to standard output.
        println(stringBuilder.toString())

        return stringBuilder.toString()
    }



}
