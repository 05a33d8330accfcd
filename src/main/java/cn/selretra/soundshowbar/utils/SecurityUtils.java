/*
 * Hashes strings with MD5 using one shared MessageDigest created once in the static initializer,
 * returning the digest either as Base64 or as lowercase hex. If MD5 is unavailable the digest
 * stays null, and both methods log and return null.
 */
package cn.selretra.soundshowbar.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具集<br>
 * 不可继承
 *
 */
public final class SecurityUtils {
	/**
	 * 信息摘要类
	 */
	private static MessageDigest sDigest = null;
	
	static{
		try{
			sDigest = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException e){
			LogUtils.e(null, "获取MD5信息摘要失败",e);
		}
	}
	
	private SecurityUtils(){}
	
	/**
	 * MD5 Base64加密 
	 * @param strSource		给定字符串
	 * @return				加密结果 密文
	 */
	public static String encrypt_base64(String strSource){
		if(sDigest == null){
			LogUtils.e(null, "MD5信息摘要初始化失败",null);
			return null;
		}
		
		if(StringUtils.isNull(strSource)){
			LogUtils.e(null, "参数strSource不能为空",null);
			return null;
		}
		
		try {
			byte[] byteDigest;
			// MessageDigest keeps internal state and isn't thread-safe, so calls serialize on the
			// shared instance; digest() also resets it for the next caller.
			synchronized (sDigest) {
				byteDigest = sDigest.digest(strSource.getBytes("UTF-8"));
			}
			byte[] byteEncrypt = Base64.encode(byteDigest,Base64.DEFAULT);
			String strEncrypt = new String(byteEncrypt,"UTF-8");
			// Base64.DEFAULT ends its output with a newline, which this drops: a 16-byte digest
			// encodes to 24 chars plus the newline, leaving 24.
			return strEncrypt.substring(0,strEncrypt.length() -1);
		} catch (UnsupportedEncodingException e) {
			LogUtils.e(null, "加密模块暂不支持此字符集合",e);
		}
		
		return null;
	}	
	
	
	/**
	 * MD5加密
	 * @param strSource 原字符串
	 * @return 加密后字符串
	 */
	public static String encrypt(String strSource){
		String str = "";
		
		if(sDigest == null){
			LogUtils.e(null, "MD5信息摘要初始化失败",null);
			return null;
		}
		
		if(strSource == null){
			LogUtils.e(null, "参数strSource不能为空",null);
			return null;
		}
		
		
		try {
			byte[] b;
			synchronized (sDigest) {
				b = sDigest.digest(strSource.getBytes("UTF-8"));
			}

			StringBuffer buf = new StringBuffer();
			int i;
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed, so negatives are shifted into 0–255, e.g. -1 becomes 255 and
				// prints "ff"; values below 16 get a leading zero, so 10 prints "0a" and a 16-byte
				// digest always yields 32 hex chars.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			str = buf.toString();
		} catch (UnsupportedEncodingException e) {
			LogUtils
					.e(null, "加密模块暂不支持此字符集合", e);
			return null;
		}
		
		return str;
		
	}
}
