/*
 * Gson helpers used by the callbacks: serialization with a custom Date adapter, and parsing into a
 * generic list type or into a BaseEntity subclass, where any parse failure is logged and null is
 * returned.
 */
package com.melvozo.miaosi.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvozo.miaosi.Utils.LogInfo;
import com.melvozo.miaosi.bean.BaseEntity;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class JsonUtils {
    /**
     * Builds a new Gson per call with the Date adapter registered.
     */
    public static String bean2json(Object data) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class,
                        new UtilDateSerializer()).setDateFormat(DateFormat.LONG)
                .create();

        String responseJson = gson.toJson(data);
        return responseJson;
    }

    public static String bean2json(Object data, Type type) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class,
                        new UtilDateSerializer()).setDateFormat(DateFormat.LONG)
                .create();

        String responseJson = gson.toJson(data);
        return responseJson;
    }


    /**
     * Returns null if Gson throws, so callers must check the result.
     */
    public static List<?> parseBeanFromJson(String responseBody, Type type) {
        List<?> result = null;

        Gson g = new GsonBuilder().serializeNulls().create();
        try {

            result = g.fromJson(responseBody, type);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * cls must be BaseEntity or a subclass; otherwise the cast fails, the exception is caught, and
     * null is returned. A null or empty body also ends in null, because Gson yields null and the
     * getError call throws inside the try.
     */
    public static BaseEntity parseMainBeanFromJson(String responseBody, Class<?> cls) {
        BaseEntity base = null;
        Gson g = new GsonBuilder().serializeNulls().create();
        try {
            BaseEntity bs = (BaseEntity) g.fromJson(responseBody, cls);
            LogInfo.debug("解析成功__错误码" + bs.getError());
            base = (BaseEntity) g.fromJson(responseBody, cls);
        } catch (Exception e) {
            e.printStackTrace();
            LogInfo.debug("将json数据直接解析为对象失败:" + cls + responseBody);
        }
        return base;
    }


}
