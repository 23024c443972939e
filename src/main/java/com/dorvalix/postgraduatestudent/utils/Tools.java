/*
 * Gathers unrelated static helpers: URL-decoding a bean's String fields by reflection, reading and
 * overwriting whole files, resolving a content or file Uri to a path, parsing a day string, age
 * text, a device-derived UUID, random capital letters, SHA-1 signatures over sorted strings and
 * the app version name. The methods share no state. The two signature methods both pass their
 * digest through byteToStr and byteToHexStr to get uppercase hex. Most failures are caught and
 * printed, after which the method returns null, an empty string or whatever it had built so far.
 */
package com.dorvalix.postgraduatestudent.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 获取一些梳理内容的工具类
 */

public class Tools {

    /**
     * 反类化解码 encode后的内容
     *
     * @param
     */
    public static void decode(Object bean) {
        // Null beans are skipped, which also lets null elements pass through the list recursion
        // below.
        if (bean == null) return;
        try {
            Class mClass = bean.getClass();
            // getDeclaredFields covers only fields declared on the bean's own class, not inherited
            // ones, and setAccessible lets private fields be read and written.
            Field[] fields = mClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                field.setAccessible(true);
                Class fieldClass = field.getType();
                // Type match is exact: only fields declared as String or as List are handled, so a
                // field typed ArrayList is skipped.
                if (fieldClass == String.class) {
                    if (field.get(bean) != null) {
                        // Each non-null String is replaced by its URL-decoded UTF-8 form; e.g.
                        // "a%20b" and "a+b" both become "a b".
                        field.set(bean, URLDecoder.decode(field.get(bean) + "", "utf-8"));
                    }
                } else if (fieldClass == List.class) {
                    List<Object> list = (ArrayList<Object>) field.get(bean);
                    if (list != null && list.size() > 0) {
                        for (Object o : list) {
                            // Recursion decodes the String fields of every element, and the lists
                            // inside those elements, to any depth.
                            decode(o);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole walk, and fields already processed stay decoded.
            e.printStackTrace();
        }
    }

    public static byte[] readFileFromSdcard(String path) {
        byte[] buffer = null;
        FileInputStream fin = null;
        try {
            // If the file cannot be opened, the method returns null.
            fin = new FileInputStream(path);
            int length = fin.available();
            buffer = new byte[length];
            fin.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * 将二进制文件写入到内存卡中
     */
    public static void writeToSdcard(Context cxt, String dir, String fileName, byte[] data) {
        FileOutputStream out = null;
        // When external storage is not mounted, nothing is written and no error is reported.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File sdcardDir = new File(dir);
                if (!sdcardDir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    sdcardDir.mkdirs();
                }
                File file = new File(dir, fileName);
                if (file.exists()) { //如果文件存在，删除它，所有文件写入都为覆盖模式
                    file.delete();
                }
                out = new FileOutputStream(file);
                out.write(data);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ee) {
                    }
                }
            }
        }
    }

    /**
     * 通过uri获取图片真实存在路径
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getFilePath(Context context, Uri uri) {
        String path = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Asks the content provider for the DATA column, which holds a filesystem path for
            // media-store images.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                // Only the first row is read.
                if (cursor.moveToNext()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        // file Uris carry the path directly; any other scheme, or a content row without a path,
        // returns null.
        if (path == null && "file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * 将 yyyy-MM-dd 格式的时间字符串转为时间戳
     *
     * @param time
     * @return
     */
    public static long getTimestampByTimestr(String time) {
        // The result is local midnight of the given day in epoch milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = null;
        try {
            curDate = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return curDate.getTime();
    }

    /**
     * 通过生日时间戳得到年龄
     *
     * @param millis
     * @return
     */
    public static String getAgeForBirthday(long millis) {
        if (millis == 0) {
            return "未知年龄";
        } else {
            long diff = System.currentTimeMillis() - millis;
            // Like TimeUtils.getAge but with 30-day months and "年"; e.g. 400 days gives 1年1月5天.
            int day = (int) Math.abs(diff / 1000 / 60 / 60 / 24);
            int year = day / 365;
            int mouth = (int) ((day - year * 365) / 30);
            int surplusDay = (int) (day - year * 365 - mouth * 30);
            return year + "年" + mouth + "月" + surplusDay + "天";
        }
    }

    /**
     * 通过唯一性获取uuid
     *
     * @param context
     * @return
     */
    public static UUID getDeviceUUID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice;
        tmDevice = tm.getDeviceId();
        if (tmDevice != null) {
            // nameUUIDFromBytes is name-based, so the same device id always maps to the same UUID.
            // No id gives null.
            return UUID.nameUUIDFromBytes(tmDevice.getBytes());
        } else return null;
    }

    /**
     * 获取十位大写的随机字符串
     *
     * @return
     */
    public static String randomCapital(){
        char[] chars = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
        String temp="";
        SecureRandom random = new SecureRandom();
        for(int i=0;i<10;i++) {
            // Each of the 10 positions is drawn uniformly from the 26 letters by SecureRandom.
            temp += chars[random.nextInt(chars.length)];
        }
        return temp;
    }

    public static String checkSignature(String token, String timestamp, String nonce){
        String result = null;
        String[] sets = new String[]{token, timestamp, nonce};
        // Sorting makes the signature independent of argument order. Strings compare by
        // String.compareTo on UTF-16 code units, so digits sort before letters and uppercase
        // before lowercase.
        Arrays.sort(sets);//字典排序
        StringBuilder sb = new StringBuilder();
        for(int i =0;i<sets.length;i++){
            String set = sets[i];
            sb.append(set);
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset. SHA-1 yields 20 bytes, which byteToStr
            // turns into 40 uppercase hex characters.
            byte[] hash = md.digest(sb.toString().getBytes());
            result = byteToStr(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String checkSignatureSmsCode(String token, String timestamp, String nonce){
        String result = null;
        // A fixed fourth string is sorted in with the three arguments before hashing.
        String[] sets = new String[]{token, timestamp, nonce,"YOUR_SMS_SIGN_KEY"};
        Arrays.sort(sets);//字典排序
        StringBuilder sb = new StringBuilder();
        for(int i =0;i<sets.length;i++){
            String set = sets[i];
            sb.append(set);
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] hash = md.digest(sb.toString().getBytes());
            result = byteToStr(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String byteToStr(byte[] byteArray){
        String strDigest = "";
        for (int i = 0; i < byteArray.length; i++) {
            strDigest += byteToHexStr(byteArray[i]);
        }
        return strDigest;
    }

    private static String byteToHexStr(byte mByte){
        char[] Digit = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        char[] tempArr = new char[2];
        // The byte is sign-extended to int before the unsigned shift, so the & 0x0F mask is what
        // keeps only the high nibble; e.g. byte -1 (0xFF) gives "FF" and 0x3A gives "3A".
        tempArr[0] = Digit[(mByte >>> 4) & 0X0F];
        tempArr[1] = Digit[mByte & 0X0F];

        return new String(tempArr);
    }

    /**
     * 获取app的版本名
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // Both a missing version name and any lookup failure end in an empty string.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
