/*
 * Wraps an xUtils string callback so that a JSON response is parsed into an entity of the given
 * class and handed to the subclass's doSuccess. A ProgressDialog, made only by the Context
 * constructor, is shown from onStart and dismissed on success or failure. With a cache key,
 * setCacheKey at once loads the stored string from SharedPreferences, parses it and passes it to
 * doCache, and keeps that string in result. onSuccess then compares the network string with
 * result: if they match it calls isover(true) instead of doSuccess; otherwise it renders the new
 * data and stores it under the key.
 */
package com.melvozo.miaosi.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.ResponseInfo;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.Utils.LogInfo;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.bean.BaseEntity;
import com.melvozo.miaosi.widgets.WinToast;

/**
 * 请求回调，可显示加载框并缓存返回结果
 *
 * @param <T>
 */
public abstract class CallBack<T extends BaseEntity> extends RequestCallBack<String> {
    /**
     * Last raw JSON seen, whether cached, preset through setObject or received; onSuccess compares
     * new responses against it.
     */
    private String result;
    private ProgressDialog mDialog;
    /**
     * Starts true; dismissProgress resets it to false, so a reused callback shows the dialog again
     * only after showProgress(true).
     */
    private boolean mIsShow = true;
    private Class<?> entityClass;
    private String cacheKey;
    /**
     * Arms a single write to the cache; it is cleared after one successful store.
     */
    private boolean saveCache = false;

    public CallBack(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * 初始化mDialog
     */
    public CallBack(Class<?> entityClass, Context context) {
        this.entityClass = entityClass;
        // Only this constructor creates a dialog, so callbacks built any other way never show
        // progress.
        mDialog = new ProgressDialog(context);
        mDialog.setMessage("加载中...");
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * setCacheKey runs doCache inside this constructor, before any subclass field initializers
     * have run.
     */
    public CallBack(Class<?> entityClass, String cacheKey) {
        this.entityClass = entityClass;
        setCacheKey(cacheKey);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        Log.i("onFailure:", error.getExceptionCode() + msg);
        // Only the dialog is closed here; neither doSuccess nor isover is called on failure.
        dismissProgress();
    }

    /**
     * Presetting result makes a later identical response count as unchanged, but only when a cache
     * key is also set.
     */
    public void setObject(String result) {
        this.result = result;
    }

    @Override
    public void onStart() {
        super.onStart();
        showProgress();
    }

    /**
     * 显示正在加载的ProgressDialog
     */
    private void showProgress() {
        if (mDialog != null) {
            if (mIsShow) {
                mDialog.show();
            }
        }
    }

    /**
     * Must be called before the request starts to take effect, since onStart reads the flag.
     */
    public void showProgress(boolean isShow) {
        this.mIsShow = isShow;
    }

    private void dismissProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mIsShow = false;
        }
    }

    /**
     * Receives the parsed entity, which is null when the JSON cannot be parsed into entityClass.
     */
    public abstract void doSuccess(T t);

    /**
     * 默认为空
     *
     * @param baseEntity
     */
    public void doCache(T baseEntity) {

    }

    /**
     * Hook called with true when the response matches the cached string; the default does nothing.
     */
    public void isover(boolean b) {

    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        dismissProgress();
        // Example: the cache holds {"error":0}, doCache has already rendered it, and the server
        // returns the same text, so nothing is parsed again and doSuccess is skipped.
        if (responseInfo.result.equals(result) && !TextUtils.isEmpty(cacheKey)) {
            Log.i("缓存是最新的", "没有改变");
            isover(true);
        } else {
            result = responseInfo.result;
            Log.i("onSuccess:", result);
            BaseEntity entity = getEntity(entityClass);
            // Errors thrown by the subclass are caught and shown as a toast, so the cache write
            // below still happens.
            try {
                doSuccess((T) entity);
            } catch (Exception e) {
                Log.i("dosuccess渲染数据异常", "dosuccess渲染数据异常");
                WinToast.toast_long(MuseApplication.getInstance(), "数据渲染异常");
            }
            // A non-empty key and body are both required; clearing saveCache means later responses
            // are not stored unless saveCache() re-arms it.
            if (saveCache && (!TextUtils.isEmpty(cacheKey)) && (!TextUtils.isEmpty(result))) {
                SharedPreferenceUtils.putString(cacheKey, result);
                saveCache = false;
            }
        }
    }

    /**
     * Null input gives an empty BaseEntity; a parse failure gives null.
     */
    public static BaseEntity getEntity(String result, Class<?> entityClass) {
        if (result != null) {
            return JsonUtils.parseMainBeanFromJson(result, entityClass);
        } else {
            return new BaseEntity();
        }
    }

    /**
     * Null result gives a BaseEntity carrying an error message, while unparseable JSON gives null,
     * so callers must handle both.
     */
    public BaseEntity getEntity(Class<?> entityClass) {
        BaseEntity entity = new BaseEntity();
        if (result != null) {
            entity = JsonUtils.parseMainBeanFromJson(result, entityClass);
            if (entity == null) {
                Log.e("callback", "解析出来的 entity 为 null,可能是错误数据");
                entity = null;
            }
        } else {
            entity.setError("从服务器获取数据为 null");
        }
        return entity;
    }

    /**
     * Parses only the common BaseEntity fields, ignoring entityClass.
     */
    public BaseEntity getMEntity() {
        BaseEntity entity;
        if (result != null) {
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
        // Enables saving as well as loading, and runs the cache load at once.
        this.cacheKey = cacheKey;
        saveCache = true;
        getCache();
    }

    public void saveCache() {
        saveCache = true;
    }

    private void getCache() {
        if (!TextUtils.isEmpty(cacheKey)) {
            // Overwrites result with the stored string, so the comparison in onSuccess is made
            // against the cache.
            result = SharedPreferenceUtils.getString(cacheKey);
            if (!TextUtils.isEmpty(result)) {
                Log.i("得到Cache:", result);
                BaseEntity entity = getEntity(entityClass);
                if (entity != null) {
                    try {
                        LogInfo.debug("从缓存走doCache");
                        // Exceptions from the subclass's cache rendering are caught so a bad
                        // cached entry does not stop the request.
                        doCache((T) entity);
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
