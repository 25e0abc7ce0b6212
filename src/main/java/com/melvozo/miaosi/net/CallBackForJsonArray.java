/*
 * Handles responses whose body is a JSON array: each element is parsed into entityClass with Gson,
 * and the resulting list goes to doSuccess, or to doCache when read from SharedPreferences.
 * Caching works as in the single-object callback. setCacheKey loads the stored string into result
 * and renders it at once. onSuccess skips rendering with isover(true) when the network string
 * equals that cached text. Otherwise it stores the new text once. There is no progress dialog, and
 * onFailure only logs.
 */
package com.melvozo.miaosi.net;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.ResponseInfo;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.Utils.LogInfo;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.bean.BaseEntity;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用于返回 json 数组的请求回调
 *
 * @param <T>
 */
public abstract class CallBackForJsonArray<T extends BaseEntity> extends RequestCallBack<String> {
    /**
     * Raw array JSON from cache, setObject or the last response; used for the unchanged-data
     * comparison.
     */
    private String result;
    private Class<?> entityClass;
    private String cacheKey;
    /**
     * Set only by setCacheKey, and this class has no public method to re-arm it after the first
     * store.
     */
    private boolean saveCache = false;

    public CallBackForJsonArray(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * doCache is invoked during construction, before subclass field initializers run.
     */
    public CallBackForJsonArray(Class<?> entityClass, String cacheKey) {
        this.entityClass = entityClass;
        setCacheKey(cacheKey);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // Failure only logs; no subclass hook is called.
        LogInfo.debug("onFailure:" + error.getExceptionCode() + msg);
    }

    public void setObject(String result) {
        this.result = result;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Receives the parsed list, which is empty when the body is null or not an array.
     */
    public abstract void doSuccess(List<T> t);

    /**
     * 默认为空
     *
     * @param baseEntity
     */
    public void doCache(List<T> baseEntity) {

    }

    public void isover(boolean b) {

    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // Identical text with a non-empty key means the cached list already shown is current, so
        // only isover(true) is called.
        if (responseInfo.result.equals(result) && !TextUtils.isEmpty(cacheKey)) {
            Log.i("缓存是最新的", "没有改变");
            isover(true);
        } else {
            result = responseInfo.result;
            LogInfo.debug("onSuccessArray:" + result);
            List<T> entity = getEntity(entityClass);
            // Rendering errors are caught and toasted so the cache write still runs.
            try {
                doSuccess(entity);
            } catch (Exception e) {
                Log.i("dosuccess渲染数据异常", "dosuccess渲染数据异常");
                WinToast.toast_long(MuseApplication.getInstance(), "数据渲染异常");
            }
            // Stores the fresh array text once under the key, then disarms further writes.
            if (saveCache && (!TextUtils.isEmpty(cacheKey)) && (!TextUtils.isEmpty(result))) {
                SharedPreferenceUtils.putString(cacheKey, result);
                saveCache = false;
            }
        }
    }

    /**
     * Parses the body as a single object, not as an array; null input gives an empty BaseEntity.
     */
    public static BaseEntity getEntity(String result, Class<?> entityClass) {
        if (result != null) {
            return JsonUtils.parseMainBeanFromJson(result, entityClass);
        } else {
            return new BaseEntity();
        }
    }

    /**
     * Always returns a list; if the text is not a valid array, the JSONException is logged and the
     * elements parsed before it are returned.
     */
    public List<T> getEntity(Class<?> entityClass) {
        List<T> list = new ArrayList<>();
        if (result != null) {
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    // Each element is turned back into a JSON string and parsed alone, e.g.
                    // [{"a":1},{"a":2}] yields two objects of entityClass.
                    T t = (T) new GsonBuilder().serializeNulls().create().fromJson(array.get(i).toString(), entityClass);
                    list.add(t);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return list;
    }


    public BaseEntity getMEntity() {
        BaseEntity entity;
        if (result != null) {
            // Reads only the BaseEntity fields from the whole body.
            entity = JsonUtils.parseMainBeanFromJson(result, BaseEntity.class);
        } else {
            entity = new BaseEntity();
        }
        return entity;
    }

    /**
     * 打开缓存.传没有就不显示缓存
     *
     * @param cacheKey
     */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        saveCache = true;
        getCache();
    }

    private void getCache() {
        if (!TextUtils.isEmpty(cacheKey)) {
            // The cached text becomes result, so the next response is compared against it.
            result = SharedPreferenceUtils.getString(cacheKey);
            if (!TextUtils.isEmpty(result)) {
                Log.i("得到Cache:", result);
                List<T> entity = getEntity(entityClass);
                if (entity != null) {
                    try {
                        LogInfo.debug("从缓存走doCache");
                        doCache(entity);
                    } catch (Exception e) {
                        Log.i("dosuccess渲染数据异常", "getcache渲染数据异常");
                        WinToast.toast_long(MuseApplication.getInstance(), " 缓存数据渲染异常");
                    }
                }
            } else {
                Log.i("没有缓存过", "不走 dochache 方法");
            }
        }

    }
}
