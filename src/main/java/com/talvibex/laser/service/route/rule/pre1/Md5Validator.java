/*
 * Computes an MD5 digest over request parameters as lowercase hex. changeMd5Data drops the "sign"
 * entry, joins the remaining pairs in sorted key order as key=value separated by "&", and hashes
 * the text. main runs it on a sample map and prints the digest.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.auth.BaseAuth;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Md5Validator extends BaseAuth{
	
	/**
	 * Returns null for a null map; an empty map gives the MD5 of the empty string.
	 */
	public static String   changeMd5Data(Map<String, String> params) {  
		if (params == null) return null;
		StringBuffer stringBuffer=new StringBuffer();
		  try{ 
			  // Removes "sign" from the caller's own map, so the caller sees the map without it
			  // afterwards.
			  params.remove("sign");
			List<String> keys = new ArrayList<String>(params.keySet());
		       // Keys sort in natural String order; the main example gives
		       // "111=111&222=222&333=333&444=444", and a null value is appended as "null".
		       Collections.sort(keys);  
		       for (int i = 0; i < keys.size(); i++) {
		    	   String key=keys.get(i);
		    	   String value=params.get(key);
		    	   stringBuffer.append((i == 0 ? "" : "&") +key + "=" + value);
		       }
		  }catch (Exception e) {
			   new Exception("数据排序异常"+e);
		  }
	       // Bytes use the platform default charset; the buffer is then cleared and reused for the
	       // hex output.
	       byte[] buffByt=stringBuffer.toString().getBytes();
	       stringBuffer.setLength(0);
	       MessageDigest md=null;  
	       try {  
	           md = MessageDigest.getInstance("MD5");  
	           md.update(buffByt);
	           byte[] digest=md.digest();
	           for (int i = 0; i < digest.length; i++) {
	               // Masking maps the signed byte into 0 to 255, and values up to 0x0f get a
	               // leading zero, so a byte 0x0a becomes "0a" and the result is 32 characters.
	               int val = digest[i] & 0xff;
	               if (val <= 0x0f) {
	            	   stringBuffer.append("0");
	               }
	               stringBuffer.append(Integer.toHexString(val));
	           }  
	       }catch (Exception e) {
	    	   new Exception("数据加密异常"+e);
	       }
	       return stringBuffer.toString();
	}
	
	/**
	 * The "sign" entry in this sample is removed before hashing, so only the four numbered pairs
	 * are digested.
	 */
	public static void main(String[] args) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("sign", "001");
		params.put("111", "111");
		params.put("444", "444");
		params.put("333", "333");
		params.put("222", "222");
		String s=changeMd5Data(params);
		System.out.println("结果"+s);
	}
}
