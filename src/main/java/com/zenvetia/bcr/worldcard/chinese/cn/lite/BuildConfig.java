package com.zenvetia.bcr.worldcard.chinese.cn.lite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
