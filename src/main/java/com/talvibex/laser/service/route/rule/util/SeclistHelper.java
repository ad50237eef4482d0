/*
 * Checks an Auth request against the Seclist entries stored under the request's type, and also
 * offers signing and DES helpers built on the same entries. authData picks the list for the type
 * and skips entries outside their date window. It trims values and then dispatches by type to the
 * password, encryption, RSA signature, adapter or IP check, succeeding on the first entry that
 * matches. Several checks load a class named in seclistValue1 and use it as an AdapterCheck,
 * SupperSign or SupperDes. When that class cannot be loaded or cast, the check fails or an empty
 * string is returned.
 */
package com.talvibex.laser.service.route.rule.util;

import com.talvibex.laser.service.esb.core.auth.AdapterCheck;
import com.talvibex.laser.service.esb.core.auth.Auth;
import com.talvibex.laser.service.esb.core.auth.Seclist;
import com.talvibex.laser.service.esb.core.auth.SupperDes;
import com.talvibex.laser.service.esb.core.auth.SupperSign;
import com.talvibex.laser.service.tool.codec.Base64;
import com.talvibex.laser.service.tool.util.RSAUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SeclistHelper {
	protected static final Log logger = LogFactory.getLog(SeclistHelper.class);
	

	public static final  String SECLIST_TYPE_SIGN					= "0";//签名
	public static final  String SECLIST_TYPE_PASSWORD 				= "1";//用户名密码
	public static final  String SECLIST_TYPE_ENCRYPT  				= "2";//报文加密
	public static final  String SECLIST_TYPE_IP 					= "3";//IP地址
	public static final  String SECLIST_TYPE_ADAPTER  				= "4";//适配类
	public static final  String SECLIST_SERNAME				  	    = "userName";
	public static final  String SECLIST_PASSWOED				  	= "passWord";
	public static final  Integer SECLIST_DATEFLAG_NO				  	= 0;
	public static final  Integer SECLIST_DATEFLAG_YES				  	= 1;


	public static boolean authData(Auth authVo,Map<String, List<Seclist>> secListMap, Map<String, String> pmap, boolean hasSecurity) {
		if(authVo==null) return false;
		// hasSecurity only matters when no entries exist for the request's type; otherwise the
		// result comes from the entries alone.
		if(MapUtils.isEmpty(secListMap)||CollectionUtils.isEmpty(secListMap.get(authVo.getType()))) {
			return hasSecurity?false:true;
		}
		List<Seclist> seclistList = secListMap.get(authVo.getType());
		if(CollectionUtils.isEmpty(seclistList)) {
			return false;
		}
		if (null != seclistList && seclistList.size() > 0) {
			for(Seclist seclist:seclistList){
				if(!isSeclistDateValid(seclist)) continue;//不在有效期内跳过
				// Trimming runs before each entry's check and writes back into both the Seclist
				// and the Auth, so callers later see the trimmed values.
				trimValueToEmpty(seclist, authVo);
				if(auth(seclist,authVo, pmap, hasSecurity))
					return true;//认证成功
			}
		}
		return false;
	}

	private static void trimValueToEmpty(Seclist seclist, Auth authVo) {
		// trimToEmpty turns null into an empty string, so the equals calls in the checks below
		// never receive null from these four fields.
		seclist.setSeclistValue1(StringUtils.trimToEmpty(seclist.getSeclistValue1()));
		seclist.setSeclistValue2(StringUtils.trimToEmpty(seclist.getSeclistValue2()));
		authVo.setKey(StringUtils.trimToEmpty(authVo.getKey()));
		authVo.setValue(StringUtils.trimToEmpty(authVo.getValue()));
	}
	
	/**
	 * A type that is none of the five codes fails.
	 */
	private static boolean auth(Seclist seclist,Auth authVo, Map<String, String> pmap, boolean hasSecurity){
		if(SECLIST_TYPE_PASSWORD.equals(authVo.getType())){
			return authPassword(authVo,seclist);
		}else if(SECLIST_TYPE_ENCRYPT.equals(authVo.getType())){
			return authEncrypt(authVo,seclist,pmap);
		}else if(SECLIST_TYPE_SIGN.equals(authVo.getType())){
			return authRSA(authVo, seclist);
		}else if(SECLIST_TYPE_ADAPTER.equals(authVo.getType())){
			return authAdapter(authVo, seclist,  pmap);
		}else if(SECLIST_TYPE_IP.equals(authVo.getType())){
			return authIp(authVo, seclist);
		} 
		return false;
	}
	
	public static boolean authPassword(Auth authVo,Seclist seclist){
		// Both the user name and the password must match exactly after trimming.
		return seclist.getSeclistValue1().equals(authVo.getKey()) && seclist.getSeclistValue2().equals(authVo.getValue());
	}

	public static boolean authIp(Auth authVo, Seclist seclist){
		return authIpWildcard(authVo.getKey(),seclist.getSeclistValue1());
	}
	public static boolean authIpWildcard(String ip, String wip){
		String[] ip4 = ip.split("\\.");
		String[] wip4 = wip.split("\\.");
		if(ip4.length!=4||wip4.length!=4) {
			return false;
		}
		// 后两段允许使用通配符*
		for (int i = 0; i < ip4.length; i++) {
			if(!((i>1 && wip4[i].equals("*")) || ip4[i].equals(wip4[i]))) {
				return false;
			}
		}
		return true;
	}

	public static boolean authRSA(Auth authVo,Seclist seclist){
		boolean auth = false;
		try {
			// Verifies the Base64-decoded value as a signature over the key's UTF-8 bytes, using
			// the public key text in seclistValue1. Any exception leaves the result false.
			auth = RSAUtils.verify(authVo.getKey().getBytes("utf-8"), Base64.decodeBase64(authVo.getValue()),RSAUtils.getPublicKey(seclist.getSeclistValue1()));
		} catch (Exception e) {}
		if(!auth){
			logger.error("===RSA验证"+authVo.getKey()+"失败====");
			logger.error(authVo.getKey());
			logger.error(authVo.getValue());
			logger.error(seclist.getSeclistValue1());
		}
		return auth;
	}
	public static boolean authAdapter(Auth authVo,Seclist seclist,Map<String, String> pmap) {
		// The result depends only on pmap and the class named in seclistValue1; authVo is not
		// read.
		return  adapterCheck(pmap, seclist.getSeclistValue1());
	}
	public static boolean authEncrypt(Auth authVo,Seclist seclist,Map<String, String> pmap){
		// Encrypts the key with the class named in seclistValue1 and expects the request value to
		// equal that ciphertext exactly. An empty result, which is what a failed class load gives,
		// is a failure.
		String expected = desStr(authVo.getKey(),seclist);
		if(StringUtils.isEmpty(expected)) {
			return false;
		}
		return authVo.getValue().equals(expected);
	}
	public static boolean authCA(Auth authVo,Seclist seclist){
		// The class named in seclistValue1 verifies the value as a signature over the key.
		return caVerifySign(authVo.getKey(),authVo.getValue(),seclist.getSeclistValue1());
		
	}
	
	/**
	 * RSA文本加签名
	 * @param priKeyText
	 * @param plainText
	 * @return
	 */
	public static String singRSA(String priKeyText,String plainText){
		try {
			// plainText is turned into bytes with the platform default charset, unlike authRSA,
			// which uses UTF-8. Any failure returns null.
			return Base64.encodeBase64String(RSAUtils.sign(plainText.getBytes(), RSAUtils.getPrivateKey(priKeyText)));
		} catch (Exception e) {
		}
		return null;
	}
	
	public static String singCa(String plainText,Seclist seclist){
		if(null == seclist){
			return null;
		}
		// Returns null for a missing entry, but an empty string when the named class cannot be
		// loaded.
		return caSignString(plainText,seclist.getSeclistValue1());
	}
	
	/**
	 * DES解密
	 * @param authVo
	 * @param seclist
	 * 
	 */
	public static void descStr(Auth authVo,Seclist seclist){
		trimValueToEmpty(seclist, authVo);
		// Replaces the request key in place with its decryption by the class named in
		// seclistValue1.
		authVo.setKey(desDecString(authVo.getKey(),seclist.getSeclistValue1()));
	}
	
	/**
	 * DES加密
	 * @param plainText
	 * @param seclist
	 * @return
	 */
	public static String desStr(String plainText,Seclist seclist){
		if(null == seclist){
			return null;
		}
		return desString(plainText,seclist.getSeclistValue1());
	}
	
	/**
	 * 安全认证是否在有效期内
	 * @param seclist
	 * @return
	 */

	private static boolean isSeclistDateValid(Seclist seclist) {
		// Entries whose date flag is not 1, including a null flag, count as valid at any time.
		if(!SECLIST_DATEFLAG_YES.equals(seclist.getSeclistDateflag())) return true;
		if(null==seclist.getSeclistSdate()||null==seclist.getSeclistEdate()){
			return false;
		}
		Date date = new Date();
		 // Valid when start <= now <= end, with both bounds inclusive in milliseconds.
		 return !(seclist.getSeclistSdate().getTime()-date.getTime()>0 || seclist.getSeclistEdate().getTime()-date.getTime()<0);
	}
	
	public static void main(String[] args) {
		Seclist seclist = new Seclist();
		// Prints whether a new Seclist, whose flag is unset, would be treated as having no date
		// limit.
		System.out.println(!SECLIST_DATEFLAG_YES.equals(seclist.getSeclistDateflag()));
	}
	
	private static boolean adapterCheck(Map<String, String> map,String className) {
		AdapterCheck adapterCheck = null;
		try {
			// The class needs a public no-argument constructor and must implement AdapterCheck;
			// otherwise adapterCheck stays null and the check fails.
			adapterCheck = (AdapterCheck)Class.forName(className).newInstance();
		} catch (Exception e) {
		}
		if (null == adapterCheck) {
			return false;
		}
		if(!adapterCheck.check(map)) {
			return false;
		}
		return true;
	}
	private static boolean caVerifySign(String plainText,String signText,String className) {
		SupperSign supperSign = null;
		try {
			supperSign = (SupperSign)Class.forName(className).newInstance();
		} catch (Exception e) {
		}
		if (null == supperSign) {
			return false;
		}
		// The third argument to verifySign is always null here.
		if(!supperSign.verifySign(plainText, signText, null)) {
			return false;
		}
		return true;
	}
	private static String caSignString(String plainText,String className) {
		SupperSign supperSign = null;
		try {
			supperSign = (SupperSign)Class.forName(className).newInstance();
		} catch (Exception e) {
		}
		if (null == supperSign) {
			return "";
		}
		return supperSign.signString(plainText, null);
	}
	private static String desDecString(String plainText,String className) {
		SupperDes supperDes = null;
		try {
			supperDes = (SupperDes)Class.forName(className).newInstance();
		} catch (Exception e) {
		}
		if (null == supperDes) {
			return "";
		}
		// plainText is turned into bytes with the platform default charset before decryption.
		return supperDes.desedeDecrypt(plainText.getBytes(), null);
	}
	private static String desString(String plainText,String className) {
		SupperDes supperDes = null;
		try {
			supperDes = (SupperDes)Class.forName(className).newInstance();
		} catch (Exception e) {
		}
		if (null == supperDes) {
			return "";
		}
		// Returns an empty string when the class cannot be loaded, which authEncrypt treats as a
		// failure.
		return supperDes.desedeEncrypt(plainText.getBytes(), null);
	}
	
}
