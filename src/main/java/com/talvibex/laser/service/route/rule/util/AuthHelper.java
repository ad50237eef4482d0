/*
 * Decides whether a caller may invoke an API, using security lists and API permission entries held
 * in LocalCache. checkAuth collects the security-list entries for the caller's app id and app
 * type, under the message's proxy type and under all server types, adds business, ucenter and kind
 * "4" lists for direction 3 or a validating API app, groups them by list type and hands them to
 * SeclistHelper.authData. checkPermis indexes permission entries for the app and its apptype and
 * lets SecapiUtil.authData judge the "method" parameter. Both return false for a missing caller
 * and, with no cache, pass only when strict is off.
 */
package com.talvibex.laser.service.route.rule.util;

import com.talvibex.laser.service.esb.core.auth.Auth;
import com.talvibex.laser.service.esb.core.auth.Secapi;
import com.talvibex.laser.service.esb.core.auth.Seclist;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.router.AppProperty;
import com.talvibex.laser.service.tool.VfinOpenConstants;
import com.talvibex.laser.service.tool.util.MapUtil;
import com.talvibex.laser.service.tool.util.TokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 主要进行api权限校验
 */
public class AuthHelper {

    public static final String BUSINESS = "business";

    public static final String UCENTER = "ucenter";


    /**
     * 接口权限校验
     *
     * @param inMessage   请求消息
     * @param authVo      权限信息
     * @param inApp       app信息
     * @param strict      是否是安全模式
     * @param apiAppProperty 接口应用信息
     * @return 是否通过校验
     */
    public static boolean checkAuth(InMessage inMessage, Auth authVo, AppProperty inApp, boolean strict, AppProperty apiAppProperty) {
        if (inApp == null) {
            return false;
        }
        Map<String, List<Seclist>> seclistMap = LocalCache.getSeclistMap();
        if (seclistMap == null) {
            return !strict;
        }
        //联系人安全清单，应用安全清单，应用类别安全清单，接口安全清单，接口类别安全清单
        String appId = inApp.getAppmanageIcode();
        String appType = inApp.getAppmanageType();
        List<Seclist> secListList = new ArrayList<Seclist>();
        // The direction is made a string so it can be compared with "3" below and used in the
        // keys.
        String dire = String.valueOf(inMessage.getRouterDire());
        String proxyType = inMessage.getSysMessage().getProxyType();
        //根据缓存应用
        List<Seclist> secListApp = seclistMap.get(TokenUtil.genToken(proxyType, dire, "0", appId, "0"));
        //根据缓存应用类型
        List<Seclist> secListCls = seclistMap.get(TokenUtil.genToken(proxyType, dire, "3", appType, "0"));

        // The SERVER_TYPE_ALL variants pick up entries that apply whatever the proxy type; all
        // lists are appended, so an entry found under several keys appears more than once.
        List<Seclist> secListAppAll = seclistMap.get(TokenUtil.genToken(VfinOpenConstants.SERVER_TYPE_ALL, dire, "0", appId, "0"));

        List<Seclist> secListClsAll = seclistMap.get(TokenUtil.genToken(VfinOpenConstants.SERVER_TYPE_ALL, dire, "3", appType, "0"));


        if (secListApp != null) {
            secListList.addAll(secListApp);
        }
        if (secListCls != null) {
            secListList.addAll(secListCls);
        }

        if (secListAppAll != null) {
            secListList.addAll(secListAppAll);
        }

        if (secListClsAll != null) {
            secListList.addAll(secListClsAll);
        }
        //方向为3或接口应用验证中时，再加入业务中心、ucenter及类型4的清单
        if ("3".equals(dire) || apiAppProperty.isValidating()) {
            //业务中心及ucenter
            List<Seclist> secListBusiness = seclistMap.get(TokenUtil.genToken(proxyType, dire, "0", BUSINESS, "0"));
            // Business and ucenter lists use kind "0", the same kind as an app id, so they are
            // looked up like lists for those two fixed names.
            List<Seclist> secListBusinessAll = seclistMap.get(TokenUtil.genToken(VfinOpenConstants.SERVER_TYPE_ALL, dire, "0", BUSINESS, "0"));

            List<Seclist> secListUcenter = seclistMap.get(TokenUtil.genToken(proxyType, dire, "0", UCENTER, "0"));
            List<Seclist> secListUcenterAll = seclistMap.get(TokenUtil.genToken(VfinOpenConstants.SERVER_TYPE_ALL, dire, "0", UCENTER, "0"));

            //类型4的清单
            List<Seclist> secListInterType = seclistMap.get(TokenUtil.genToken(proxyType, dire, "4", appId, "0"));
            // Kind "4" lists are looked up by the caller's app id, not its app type.
            List<Seclist> secListInterTypeAll = seclistMap.get(TokenUtil.genToken(VfinOpenConstants.SERVER_TYPE_ALL, dire, "4", appId, "0"));
            if (secListBusiness != null) {
                secListList.addAll(secListBusiness);
            }
            if (secListBusinessAll != null) {
                secListList.addAll(secListBusinessAll);
            }
            if (secListUcenter != null) {
                secListList.addAll(secListUcenter);
            }
            if (secListUcenterAll != null) {
                secListList.addAll(secListUcenterAll);
            }
            if (secListInterType != null) {
                secListList.addAll(secListInterType);
            }
            if (secListInterTypeAll != null) {
                secListList.addAll(secListInterTypeAll);
            }
            //验证中时，类型3的清单只保留其他类型为4的
            if (apiAppProperty.isValidating()) {
                // An explicit iterator lets entries be removed while walking the list; the filter
                // covers every collected entry, including the app and app-type lists added
                // earlier.
                Iterator<Seclist> iterator = secListList.iterator();
                while (iterator.hasNext()) {
                    Seclist seclist = iterator.next();
                    if (SeclistHelper.SECLIST_TYPE_IP.equals(seclist.getSeclistType().toString()) && !"4".equals(seclist.getSeclistOtype().toString())) {
                        iterator.remove();
                    }
                }
            }
        }

        // Entries are bucketed by list type string through MapUtil.put, the shape
        // SeclistHelper.authData receives with every request parameter and the strict flag.
        Map<String, List<Seclist>> map = new HashMap<String, List<Seclist>>();
        for (Seclist seclist : secListList) {
            MapUtil.put(map, seclist.getSeclistType().toString(), seclist);
        }
        return SeclistHelper.authData(authVo, map, inMessage.getAllParamMap(), strict);
    }

    /**
     * Entry point not called by the checks here: one empty Seclist goes into a LinkedList and is
     * removed inside a for-each, after which the iterator sees no next element and the loop ends.
     */
    public static void main(String[] args) {
        List<Seclist> seclist = new LinkedList<Seclist>();
        Seclist sec = new Seclist();
        seclist.add(sec);
        for (Seclist sec1 : seclist) {
            seclist.remove(sec1);
        }
    }


    /**
     * 接口服权限校验
     *
     * @param inMessage 请求消息
     * @param inApp     app信息
     * @param strict    是否是安全模式
     * @return 是否通过校验
     */
    public static boolean checkPermis(InMessage inMessage, AppProperty inApp, boolean strict) {
        Map<String, String> allParamMap = inMessage.getAllParamMap();
        if (inApp == null) {
            return false;
        }
        String apptype = inApp.getAppmanageApptype();
        String appId = inApp.getAppmanageIcode();
        Map<String, List<Secapi>> secapiListMap = LocalCache.getSecapiMap();
        if (secapiListMap == null) {
            return !strict;
        }
        List<Secapi> secapiList = new ArrayList<Secapi>();
        // Permission lists come from two keys, direction with "0" and the app id, then direction
        // with "3" and the apptype; no proxy-type or all-server variants are read.
        List<Secapi> secapiApp = secapiListMap.get(TokenUtil.genToken(inMessage.getRouterDire(), "0", appId));
        if (secapiApp != null) {
            secapiList.addAll(secapiApp);
        }
        List<Secapi> secapiCls = secapiListMap.get(TokenUtil.genToken(inMessage.getRouterDire(), "3", apptype));
        if (secapiCls != null) {
            secapiList.addAll(secapiCls);
        }
        Map<String, Secapi> secapiMap = new HashMap<String, Secapi>();
        for (Secapi secapi : secapiList) {
            // Entries are indexed by API code and other type; app-level entries go in first, so an
            // apptype entry with the same pair replaces it.
            secapiMap.put(TokenUtil.genToken(secapi.getAppapiCode(), secapi.getSecapiOtype()), secapi);
        }
        // Only the request's "method" parameter is passed on as the API being judged.
        return SecapiUtil.authData(secapiMap, allParamMap.get("method"), strict);

    }


}
