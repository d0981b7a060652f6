/*
 * Builds file names without an extension from the current local time to the millisecond, followed
 * by a random four-digit suffix.
 */
package com.android.circle.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 文件名生成
 */
public class FileNameGenerator {

    private static final Random random = new Random();

    private FileNameGenerator() {
    }

    /**
     * 生成唯一文件名(不含扩展名):时间戳到毫秒 + 4位随机数
     */
    public static String generate() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        // nextInt(10000) gives 0..9999, and %04d zero-pads it, so 37 becomes 0037; the name is 17
        // time digits plus these 4.
        return time + String.format(Locale.CHINA, "%04d", random.nextInt(10000));
    }
}
