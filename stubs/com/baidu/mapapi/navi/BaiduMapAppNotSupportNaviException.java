/*
 * Stand-in for com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException of the Baidu map SDK,
 * which no registry serves: thrown when no map app on the device can navigate.
 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
