/*
 * Stand-in for com.baidu.mapapi.navi.BaiduMapNavigation of the Baidu map SDK, which no registry
 * serves (it hands the route to the Baidu Maps app). Here the route goes to whichever map app
 * handles a plain geo: link to the end point; with none installed the exception is thrown.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

    public static void openBaiduMapNavi(NaviParaOption option, Context context) throws BaiduMapAppNotSupportNaviException {
        if (option == null || option.mEndPoint == null) {
            throw new BaiduMapAppNotSupportNaviException("no end point");
        }
        String point = option.mEndPoint.latitude + "," + option.mEndPoint.longitude;
        String label = option.mEndName == null || option.mEndName.isEmpty() ? "" : "(" + Uri.encode(option.mEndName) + ")";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + label));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new BaiduMapAppNotSupportNaviException("no map app for navigation");
        }
        context.startActivity(intent);
    }
}
