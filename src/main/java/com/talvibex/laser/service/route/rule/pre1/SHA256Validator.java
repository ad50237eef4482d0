/*
 * Verifies a SHA-256 request signature. All parameters except sign and resStream are sorted by key
 * and joined by sortMapToStr, the app secret is appended, and the result is hashed through
 * SHA256Util and compared with the sign parameter. A mismatch returns a rejection result, and an
 * unexpected error becomes an ApiException.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.auth.Auth;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.route.rule.util.SHA256Util;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.tool.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SHA256Validator implements InvokeHandlerUnit {
	@Override
	public InvokeResult execute(InvokeContext context) throws ApiException {
		InvokeResult vr = new InvokeResult();

		try {
			InMessage inMessage = context.getInMessage();

			String sign_type = inMessage.getParam("sign_type");
			if (StringUtils.isBlank(sign_type)) {
				return new InvokeResult("rorl.ROUTE.RULE.rule.check", "sign_type is null!");
			}else {
				// Lower-casing lets "SHA256" and "Sha256" through. Unlike AppscretValidator, every
				// other sign_type is rejected here instead of passed.
				sign_type = sign_type.toLowerCase();
			}
			if (!sign_type.equals("sha256")) {
				return new InvokeResult("rorl.ROUTE.RULE.rule.check", "sign_type is error!");
			}

			String sign = inMessage.getParam("sign");
			if (StringUtils.isBlank(sign)) {
				return new InvokeResult("rorl.ROUTE.RULE.rule.check", "strict validate fail,sign is null!");
			} else {
				Auth auth = new Auth();

				Map<String, String> allParamMap = inMessage.getAllParamMap();
				// 剔除sign
				allParamMap.remove("sign");
				// 剔除 流
				allParamMap.remove("resStream");
				// 验签
				String value = sortMapToStr(allParamMap);
				// The secret goes after the joined parameters, so params {b=2, a=1} with secret S
				// hash "a1b2S". By Java string concatenation, a null secret or a null result from
				// sortMapToStr is appended as the text "null".
				String valueStr = value+context.getInAppProperty().getAppmanageSecretkey();
				auth.setKey(valueStr);
				auth.setValue(sign);
				auth.setType("5");
				boolean signValid = false;
				// The expected sign starts empty, so if hashing throws, signValid stays false and
				// the request is rejected rather than raising an error.
				String expectedSign = "";
				try {
					expectedSign = SHA256Util.getSHA256String(auth.getKey());
					// Both blank checks mean an empty sign or empty hash can never count as a
					// match. isEqual compares the full byte arrays of the supplied and computed
					// signs.
					if (StringUtils.isNotBlank(auth.getValue()) && StringUtils.isNotBlank(expectedSign)
							&& MessageDigest.isEqual(auth.getValue().getBytes(StandardCharsets.UTF_8),
									expectedSign.getBytes(StandardCharsets.UTF_8))) {
						signValid = true;
					}
				} catch (Exception e) {
					signValid = false;
				}

				if (signValid) {
					return vr;
				} else {
					return new InvokeResult("rorl.ROUTE.RULE.rule.check",
							"签名校验失败！=====" + allParamMap.toString() + "sign"+sign+
									"value"+value);
				}
			}
		} catch (Exception e) {
			throw new ApiException("rorl.ROUTE.RULE.rule.check", "签名校验异常！", e);
		}
	}

	/**
	 * Sorts entries by key in String natural order, which is case-sensitive, so "B" comes before
	 * "a". It then concatenates key and value with no separators and skips the key "sign" and any
	 * empty or null value. Any exception returns null, for example a null key making compareTo
	 * throw.
	 */
	public static String sortMapToStr(Map<String, String> map) {
		try {
			List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(map.entrySet());
			Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
				@Override
				public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
					return o1.getKey().compareTo(o2.getKey());
				}
			});
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> item : entries) {
				if ((item.getKey() == null) && (item.getKey() == "")) {
					continue;
				}
				if (item.getKey().equals("sign")) {
					continue;
				}
				String key = item.getKey();
				String val = item.getValue();
				if (StringUtils.isEmpty(val)) {
					continue;
				}
				// For example, entries a=1, b= and c=3 produce "a1c3", because the empty b is
				// skipped.
				sb.append(key + val);
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

}
