/* Stand-in for the gateway host, which is not available: its in-memory configuration, one map a kind, set by the host. */
package com.talvibex.laser.service.esb.core.router;

import com.talvibex.laser.service.esb.core.auth.Apilimit;
import com.talvibex.laser.service.esb.core.auth.ApiparamAllot;
import com.talvibex.laser.service.esb.core.auth.ApiparamCon;
import com.talvibex.laser.service.esb.core.auth.Blackip;
import com.talvibex.laser.service.esb.core.auth.OauthRights;
import com.talvibex.laser.service.esb.core.auth.OauthToken;
import com.talvibex.laser.service.esb.core.auth.ParamVerify;
import com.talvibex.laser.service.esb.core.auth.Secapi;
import com.talvibex.laser.service.esb.core.auth.Seclist;
import com.talvibex.laser.service.suppercore.router.ApiProperty;
import com.talvibex.laser.service.suppercore.router.ApiRouterProperty;
import com.talvibex.laser.service.suppercore.router.AppProperty;
import com.talvibex.laser.service.suppercore.transformer.ApiPparam;
import java.util.List;
import java.util.Map;

public class LocalCache {

    private static volatile Map<String, ApiProperty> apiMap;
    private static volatile Map<String, ApiProperty> apimngMap;
    private static volatile Map<String, List<AppProperty>> appManagerMap;
    private static volatile Map<String, ApiRouterProperty> apiRouterMap;
    private static volatile Map<String, Blackip> blackipMap;
    private static volatile Map<String, List<Seclist>> seclistMap;
    private static volatile Map<String, List<Secapi>> secapiMap;
    private static volatile Map<String, List<Apilimit>> apilimitMap;
    private static volatile Map<String, List<ApiparamCon>> apiparamConMap;
    private static volatile Map<String, ParamVerify> paramVerifyMap;
    private static volatile Map<String, List<ApiparamAllot>> apiparamAllotMap;
    private static volatile Map<String, List<OauthToken>> oAuthTokenMap;
    private static volatile Map<String, List<OauthRights>> oAuthRightsMap;
    private static volatile Map<String, List<MarketApiLink>> marketApiLinkMap;
    private static volatile Map<String, List<ApiPparam>> apiPparamMap;

    public static Map<String, ApiProperty> getApiMap() {
        return apiMap;
    }

    public static void setApiMap(Map<String, ApiProperty> map) {
        apiMap = map;
    }

    public static Map<String, ApiProperty> getApimngMap() {
        return apimngMap;
    }

    public static void setApimngMap(Map<String, ApiProperty> map) {
        apimngMap = map;
    }

    public static Map<String, List<AppProperty>> getAppManagerMap() {
        return appManagerMap;
    }

    public static void setAppManagerMap(Map<String, List<AppProperty>> map) {
        appManagerMap = map;
    }

    public static Map<String, ApiRouterProperty> getApiRouterMap() {
        return apiRouterMap;
    }

    public static void setApiRouterMap(Map<String, ApiRouterProperty> map) {
        apiRouterMap = map;
    }

    public static Map<String, Blackip> getBlackipMap() {
        return blackipMap;
    }

    public static void setBlackipMap(Map<String, Blackip> map) {
        blackipMap = map;
    }

    public static Map<String, List<Seclist>> getSeclistMap() {
        return seclistMap;
    }

    public static void setSeclistMap(Map<String, List<Seclist>> map) {
        seclistMap = map;
    }

    public static Map<String, List<Secapi>> getSecapiMap() {
        return secapiMap;
    }

    public static void setSecapiMap(Map<String, List<Secapi>> map) {
        secapiMap = map;
    }

    public static Map<String, List<Apilimit>> getApilimitMap() {
        return apilimitMap;
    }

    public static void setApilimitMap(Map<String, List<Apilimit>> map) {
        apilimitMap = map;
    }

    public static Map<String, List<ApiparamCon>> getApiparamConMap() {
        return apiparamConMap;
    }

    public static void setApiparamConMap(Map<String, List<ApiparamCon>> map) {
        apiparamConMap = map;
    }

    public static Map<String, ParamVerify> getParamVerifyMap() {
        return paramVerifyMap;
    }

    public static void setParamVerifyMap(Map<String, ParamVerify> map) {
        paramVerifyMap = map;
    }

    public static Map<String, List<ApiparamAllot>> getApiparamAllotMap() {
        return apiparamAllotMap;
    }

    public static void setApiparamAllotMap(Map<String, List<ApiparamAllot>> map) {
        apiparamAllotMap = map;
    }

    public static Map<String, List<OauthToken>> getOAuthTokenMap() {
        return oAuthTokenMap;
    }

    public static void setOAuthTokenMap(Map<String, List<OauthToken>> map) {
        oAuthTokenMap = map;
    }

    public static Map<String, List<OauthRights>> getOAuthRightsMap() {
        return oAuthRightsMap;
    }

    public static void setOAuthRightsMap(Map<String, List<OauthRights>> map) {
        oAuthRightsMap = map;
    }

    public static Map<String, List<MarketApiLink>> getMarketApiLinkMap() {
        return marketApiLinkMap;
    }

    public static void setMarketApiLinkMap(Map<String, List<MarketApiLink>> map) {
        marketApiLinkMap = map;
    }

    public static Map<String, List<ApiPparam>> getApiPparamMap() {
        return apiPparamMap;
    }

    public static void setApiPparamMap(Map<String, List<ApiPparam>> map) {
        apiPparamMap = map;
    }
}
