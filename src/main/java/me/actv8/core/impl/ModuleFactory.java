package me.actv8.core.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import me.actv8.core.util.CLog;

import module.MediaPool.MediaPoolInterface;
import module.Trigger.TriggerInterface;

public final class ModuleFactory {

    private final static String TAG = ModuleFactory.class.getSimpleName();
    private static ModuleFactory instance;

    private static String TAG(){
        return TAG + ModuleFactory$CoreLibrary$6.getMediaPoolModule("") + Thread.currentThread().getStackTrace()[3].getLineNumber();
    }

    private List<String> triggerClass = new ArrayList<>();
    private List<String> comClass = new ArrayList<>();
    private String mediaPoolClass = ModuleFactory$CoreLibrary$6.getMediaPoolModule("");
    private String sessionManagerClass = ModuleFactory$CoreLibrary$6.getMediaPoolModule("");
    private HashMap<String, HashMap<String, String>> params = null;

    public static ModuleFactory getInstance() {

        if (null == instance) {
            instance = new ModuleFactory();
        }

        return instance;

    }

    public void init(Context context) {
        triggerClass.add(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""));
        comClass.add(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""));
        mediaPoolClass = ModuleFactory$CoreLibrary$6.getMediaPoolModule("");
        sessionManagerClass = ModuleFactory$CoreLibrary$6.getMediaPoolModule("");
    }

    public Object getSessionModule() throws ClassNotFoundException, InstantiationException, IllegalAccessException {

        Object sessionModule = null;
        try {

            String className = sessionManagerClass.replace(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""), "");
            className = className.replace(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""), "");
            CLog.i(TAG(), className);
            Class<?> moduleClass = Class.forName(className);
            sessionModule = moduleClass.newInstance();

        } catch (ClassNotFoundException e) {
            CLog.e(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""),Log.getStackTraceString(e));
            throw e;
        } catch (InstantiationException e) {
            CLog.e(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""),Log.getStackTraceString(e));
            throw e;
        } catch (IllegalAccessException e) {
            CLog.e(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""),Log.getStackTraceString(e));
            throw e;
        }
        return sessionModule;
    }


    public MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> getMediaPoolModule() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> mediaPoolModule = null;
        try {

            String className = mediaPoolClass.replace(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""), "");
            className = className.replace(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""), "");
            CLog.i(TAG(), className);
            Class<?> moduleClass = Class.forName(className);
            mediaPoolModule = (MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>>) moduleClass.newInstance();

        } catch (ClassNotFoundException e) {
            CLog.e(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""),Log.getStackTraceString(e));
            throw e;
        } catch (InstantiationException e) {
            CLog.e(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""),Log.getStackTraceString(e));
            throw e;
        } catch (IllegalAccessException e) {
            CLog.e(ModuleFactory$CoreLibrary$6.getMediaPoolModule(""),Log.getStackTraceString(e));
            throw e;
        }
        return mediaPoolModule;
    }

    public Collection<? extends TriggerInterface> getTriggerModule() {
        ArrayList<TriggerInterface> triggerModules = new ArrayList<>();
        return triggerModules;
    }

    public SMCore getSMModule() {
        return new SMCore();
    }

}
