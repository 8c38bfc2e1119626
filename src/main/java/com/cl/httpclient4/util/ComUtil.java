package com.cl.httpclient4.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComUtil {
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
    private static Gson gson = new Gson();

    private ComUtil() {

    }

    /**
     * 把\\uXXXX转义还原成字符; null原样返回(请求失败时传入的就是null)
     */
    public static String convert(String str) {
        if (str == null) {
            return null;
        }
        Matcher matcher = UNICODE.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement is needed because a decoded '$' or '\' would otherwise be taken as
            // a group reference or an escape by appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
