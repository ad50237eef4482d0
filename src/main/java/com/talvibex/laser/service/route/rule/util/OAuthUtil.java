/*
 * Validates an auth token against cached tokens and rights. The token is found under
 * authToken-app_id, must be in state 2 and must not be expired. It also needs non-empty rights
 * lists for the API, app and business types, keyed by token id and apiKey. A null apiKey, missing
 * token, wrong state or missing rights all give TOKEN_NOT_FOUND_OR_ILLEGAL; only expiry gives
 * TOKEN_EXPIRES.
 */
package com.talvibex.laser.service.route.rule.util;

import com.talvibex.laser.service.esb.core.auth.OauthRights;
import com.talvibex.laser.service.esb.core.auth.OauthToken;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.route.rule.pre1.TokenValidator;
import com.talvibex.laser.service.suppercore.core.InMessage;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * token校验
 * 1.判断token是否存在
 * 2.判断token是否已过期
 * 3.判断是否有相应的权限
 */
public class OAuthUtil { 
	
	public static TokenValidator.TokenStatus checkToken(InMessage inMessage,String authToken, String apiKey,String businessType,String appType) {
		if(apiKey == null) {
			return TokenValidator.TokenStatus.TOKEN_NOT_FOUND_OR_ILLEGAL; 
		}
		String appKey = inMessage.getParam("app_id");
		String tokenKey = authToken + "-"+ appKey ;
		
		List<OauthToken> tokenList = (List) LocalCache.getOAuthTokenMap().get(tokenKey); 
		if(tokenList != null && tokenList.size() > 0) {
			OauthToken oauthToken = tokenList.get(0);  
			// Only the first cached token for the key is checked.
			if(oauthToken == null || oauthToken.getOauthTokenState() != 2) {
				return TokenValidator.TokenStatus.TOKEN_NOT_FOUND_OR_ILLEGAL;
			}
			// Example: updated at 10:00, expireIn 7200 s, now 11:00 gives 3600000 - 7200000 =
			// -3600000 ms, so the token is still valid; once the difference reaches zero it counts
			// as expired.
			long timeout = new Date().getTime() - oauthToken.getOauthTokenUpdateTime().getTime() - oauthToken.getOauthTokenExpireIn() * 1000;
			if(timeout < 0) {
				Map<String, List<OauthRights>> rightsMap = LocalCache.getOAuthRightsMap();
				// The enum is concatenated by its name, so keys look like tokenId-apiKey-API_TYPE,
				// not by its numeric type.
				String api_rights_key = oauthToken.getOauthTokenId() + "-" + apiKey + "-" +RightsType.API_TYPE;
				String app_rights_key = oauthToken.getOauthTokenId() + "-" + apiKey + "-" +RightsType.APP_TYPE;
				String bus_rights_key = oauthToken.getOauthTokenId() + "-" + apiKey + "-" +RightsType.BUSINESS_TYPE;
				boolean hasData = true;
				//判断权限是否有效
				hasData &= (rightsMap.get(bus_rights_key) != null && rightsMap.get(bus_rights_key).size() > 0); 
				hasData &= (rightsMap.get(app_rights_key) != null && rightsMap.get(app_rights_key).size() > 0);
				hasData &= (rightsMap.get(api_rights_key) != null && rightsMap.get(api_rights_key).size() > 0);
				if(hasData) {
					return TokenValidator.TokenStatus.TOKEN_OK;
				}
			} else {
				return TokenValidator.TokenStatus.TOKEN_EXPIRES;
			}
		}
		return TokenValidator.TokenStatus.TOKEN_NOT_FOUND_OR_ILLEGAL;
	}
	
	//Rights中存储的foreign_key类型
	public static enum RightsType{
		API_TYPE(1,"Rights中存储的foreign_key为Api类型(apiKey)"),
		APP_TYPE(2,"Rights中存储的foreign_key为App类型(appKey)"),
		BUSINESS_TYPE(3,"Rights中存储的foreign_key为业务类型()");
		
		private int type;
		private String remark;
		RightsType(int type,String remark){
			this.type = type;
			this.remark = remark;
		}
		public int getType() {
			return type;
		}
		public String getRemark() {
			return remark;
		}

	}
}
