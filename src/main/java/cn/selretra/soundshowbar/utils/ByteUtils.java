/*
 * Converts between Java primitives and byte arrays in little-endian order, with the lowest byte
 * first. Writers such as putIntToByteArray and intToByte store the low byte at the lowest index.
 * Readers mask each byte with 0xFF so sign extension cannot spill into higher bits. Every read or
 * write needs enough bytes from the given index, or the array access throws
 * ArrayIndexOutOfBoundsException. Also holds subarray extraction and helpers that turn short
 * samples into bytes or repeat byte pairs.
 */
package cn.selretra.soundshowbar.utils;

public final class ByteUtils
{
	private ByteUtils()
	{

	}

	/**
	 * 将INT数值写入byte数组中从iIndex开始的四个字节，本方法适用于（低位在前，高位在后）的顺序，和bytesToInt（）配套使用
	 * @param btArray 目标byte数组
	 * @param iIndex 起始下标
	 * @param iValue 要转换的int值
	 */
	public static void putIntToByteArray(byte[] btArray,int iIndex, int iValue)  {   
        // For example, 0x12345678 is stored as 78 56 34 12. iIndex is a local copy, so the
        // caller's index does not advance.
        btArray[iIndex++] = (byte) (iValue & 0xFF);  
        btArray[iIndex++] = (byte) ((iValue>>>8) & 0xFF);  
        btArray[iIndex++] = (byte) ((iValue>>>16) & 0xFF);  
        btArray[iIndex++] = (byte) ((iValue>>>24) & 0xFF); 
    }

	/**
	 * 将SHORT 数值写入byte数组中从iIndex开始的两个字节，本方法适用于（低位在前，高位在后）的顺序
	 * @param btArray 目标byte数组
	 * @param iIndex 起始下标
	 * @param sValue 要转换的short值
	 */
	public static void putShortToByteArray(byte[] btArray,int iIndex, short sValue) 
    {   
        btArray[iIndex++]= (byte) (sValue & 0xFF);  
        btArray[iIndex++]= (byte) ((sValue>>>8) & 0xFF);  
    }

	/**
	 * 将四个字节的byte数组转换为一个整型（本方法适用于（低位在前，高位在后）的顺序,，和putIntToByteArray（）配套使用）
	 * @param btArray byte数组
	 * @param iIndex 起始下标
	 * @return int value 转换的int值
	 */
	public static int getIntFromByteArray(byte[] btArray,int iIndex)   
    {  
        int addr = btArray[iIndex++] & 0xFF;  
        // The masks matter: byte 0x80 is -128, and -128 << 8 is 0xFFFF8000, which the 0xFF00 mask
        // cuts to 0x8000.
        addr |= ((btArray[iIndex++] << 8) & 0xFF00);  
        addr |= ((btArray[iIndex++] << 16) & 0xFF0000);  
        addr |= ((btArray[iIndex++] << 24) & 0xFF000000);  
        return addr;  
    } 


	/**
	 * 将两个字节的byte数组转换为一个short整型（本方法适用于（低位在前，高位在后）的顺序，和putShortToByteArray（）配套使用）
	 * @param btArray byte数组
	 * @param iIndex 起始下标
	 * @return short value 转换的short值
	 */
	public static short getShortFromByteArray(byte[] btArray,int iIndex) 
    {
        int addr = btArray[iIndex++] & 0xFF;  
        addr |= ((btArray[iIndex++] << 8) & 0xFF00);  
        // The cast keeps bit 15 as the sign, so bytes 00 80 read as -32768.
        return (short)addr;
    }

	/**
	 * end is inclusive, so start 2 and end 4 copy three bytes. Any invalid range throws a plain
	 * Exception with a message rather than an index exception.
	 */
	public static byte[] subByte(byte[] srcByte, int start, int end) throws Exception {  
        int length = end - start + 1;  
        if (start > end) {  
            throw new Exception("开始位置大于结束位置，下标异常");  
        }  
        if (start < 0 || end < 0) {  
            throw new Exception("下标不能为负！");  
        }  
        if (length > srcByte.length) {  
            throw new Exception("子数组长度大于原数组长度，截取长度异常");  
        }  
        if (end >= srcByte.length) {  
            throw new Exception("超出原数组长度。");  
        }  
          
        byte[] newbyte = new byte[length];  
        for(int i=0;i<length;i++){  
            newbyte[i] = srcByte[start+i];  
        }  
        return newbyte;  
    } 
	
	/**
	 * Reads the bytes little-endian into an int; an empty array gives 0. Java takes int shift
	 * counts modulo 32, so a fifth byte shifts by 0 and ORs into the lowest byte.
	 */
	public static int revarse(byte[] tmpByte)
	{
		int len = tmpByte.length;
		int[] b = new int[len];
		for(int i=0;i<len;i++)
		{
			b[i] = (tmpByte[i] & 0xff) << (8*i);  
		}
		int tmpInt = 0;
		for(int i=0;i<len;i++)
		{
			tmpInt = tmpInt | b[i];
		}
		return tmpInt;
	}
	
	/**
	 * Performs the same little-endian read as getIntFromByteArray.
	 */
	public static int bytesToInt(byte[] bytes,int cursor)
    {
        int num = bytes[cursor++] & 0xFF;  
        num |= ((bytes[cursor++] << 8) & 0xFF00);  
        num |= ((bytes[cursor++] << 16) & 0xFF0000);  
        num |= ((bytes[cursor++] << 24) & 0xFF000000);  
        return num;
    }
	
	/**
	 * Matches getShortFromByteArray; the compound |= narrows the int back to a short.
	 */
	public static short byteToShort(byte[] bytes,int cursor)
    {
        short num = (short) (bytes[cursor++] & 0xFF);  
        num |= ((bytes[cursor++] << 8) & 0xFF00);  
        return num; 
    }
	
	/**
	 * Each byte is cast straight to char, so negative bytes sign-extend: 0x80 becomes U+FF80, not
	 * U+0080.
	 */
	public static char[] byteToChar(byte[] bytes,int cursor)
    {
		char tmp[] = new char[4];
        tmp[0] = (char)bytes[cursor++];  
        tmp[1] = (char)bytes[cursor++];  
        tmp[2] = (char)bytes[cursor++];  
        tmp[3] = (char)bytes[cursor++];  
        return tmp; 
    }
	
	/**
	 * Builds the little-endian int bit pattern and reinterprets it as an IEEE 754 float; the mask
	 * after each step clears sign extension from the shifted byte. For example, bytes 00 00 80 3F
	 * give 0x3F800000, which is 1.0f.
	 */
	public static float byteToFloat(byte[] b, int index) { 
        int l; 
        l = b[index + 0]; 
        l &= 0xff; 
        l |= ((long) b[index + 1] << 8); 
        l &= 0xffff; 
        l |= ((long) b[index + 2] << 16); 
        l &= 0xffffff; 
        l |= ((long) b[index + 3] << 24); 
        return Float.intBitsToFloat(l); 
    } 
	
	/**
	 * Little-endian like putIntToByteArray; after each shift the narrowing cast keeps only the
	 * wanted byte.
	 */
	public static byte[] intToByte(int value) {
		byte[] intBytes = new byte[4];
		intBytes[3] = (byte) (value >> 24);
		intBytes[2] = (byte) (value >> 16);
		intBytes[1] = (byte) (value >> 8);
		intBytes[0] = (byte) (value >> 0);
		return intBytes;
	}
	
	public static byte[] shortToByte(short value) {
		byte[] shortBytes = new byte[2];
		shortBytes[1] = (byte) (value >> 8);
		shortBytes[0] = (byte) (value >> 0);
		return shortBytes;
	}
	
	/**
	 * 把short数组转换为Byte数组
	 * @param dataIn
	 * @return
	 */
	public static byte[] shortsToBytes(short[] dataIn){
		byte[] dataOut = null;
		if(dataIn == null || dataIn.length == 0){
			return dataOut;
		}
		
		// Each short takes two bytes, low byte first, so n shorts give 2n bytes; null or empty
		// input returns null.
		dataOut = new byte[dataIn.length*2];
		for(int i=0;i<dataIn.length;i++){
			byte[] shortDataOut = shortToByte(dataIn[i]);
			
			dataOut[i*2] = shortDataOut[0];
			dataOut[i*2+1] = shortDataOut[1];
		}
		
		
		return dataOut;
	}
	
	/**
	 * 2倍的采样率 复制
	 * @param dataIn
	 * @return
	 */
	public static byte[] bytesCopy(byte[] dataIn) {

		byte[] dataOut = null;

		if (null == dataIn || dataIn.length <= 0) {
			return dataOut;
		}
		// Repeats each two-byte pair: a0 a1 a2 a3 becomes a0 a1 a0 a1 a2 a3 a2 a3. Even indexes
		// write slots 2i and 2i+2, and odd indexes write slots 2i-1 and 2i+1. Null or empty input
		// returns null.
		dataOut = new byte[dataIn.length * 2];

		for (int i = 0; i < dataIn.length; i++) {

			if (i % 2 == 0) {
				dataOut[i * 2] = dataIn[i];
				dataOut[(i + 1) * 2] = dataIn[i];

			} else {
				dataOut[i * 2 - 1] = dataIn[i];
				dataOut[i * 2 + 1] = dataIn[i];
			}

		}
		
		return dataOut;
	}


}
