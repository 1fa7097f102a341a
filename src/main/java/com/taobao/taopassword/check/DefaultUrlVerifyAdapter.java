/*
 * Checks that a URL carries a valid sm signature parameter. verifyUrl extracts the sm value,
 * strips that parameter from the URL, signs the stripped URL through the configured
 * URLEncryptAdapter and compares the two signs. Both private helpers split the query after the
 * first '?' on '&' and stop at the first parameter starting with sm=. The original URL is returned
 * on a match, and an empty string in every other case.
 */
package com.taobao.taopassword.check;

import android.text.TextUtils;
import android.util.Log;

import com.taobao.taopassword.config.TPShareConfig;
import com.taobao.taopassword.url.URLEncryptAdapter;

/**
 * 校验URL签名的实现
 * 
 */
public class DefaultUrlVerifyAdapter implements UrlVerifyAdapter
{

	@Override
	public String verifyUrl(String aURL)
	{
		Log.i("DefaultUrlVerifyAdapter", "verifyURL " + "url" + "=" + aURL);
		if (TextUtils.isEmpty(aURL))
		{
			return "";
		}
		// 1. 需要取出sm的值为checkSign
		String checkSign = getSmFromUrl(aURL);
		Log.i("DefaultUrlVerifyAdapter", "verifyURL " + "checkSign" + "=" + checkSign);
		// 没有 sm 直接返回
		if (TextUtils.isEmpty(checkSign))
		{
			return "";
		}

		// sm=checkSign是跟在URL后面的，将sm=checkSign去掉就是要加密的URL
		String strippedUrl = removeSmFromUrl(aURL);
		Log.i("DefaultUrlVerifyAdapter", "verifyURL " + "after remove sm url" + "=" + strippedUrl);
		// 2. 根据去掉sm的URL进行加密，生成出 generatedURL和 generatedSign
		URLEncryptAdapter encryptAdapter = TPShareConfig.getUrlEncryptAdapter();
		// getSign is called only after encryptURL has run on the same adapter instance, and its
		// result is what gets compared with the sm value.
		String generatedUrl = encryptAdapter.encryptURL(strippedUrl);
		// 将sign取出来
		String generatedSign = encryptAdapter.getSign();
		Log.i("DefaultUrlVerifyAdapter", "verifyURL " + " sign" + "=" + generatedSign
				+ "  signUrl" + "=" + generatedUrl);

		// 3. 比较sm和生成的sign是否一样
		boolean equal = (checkSign.equals(generatedSign));

		if (equal)
		{
			return aURL;
		} else
		{
			return "";
		}
	}

	private static String getSmFromUrl(String aFullUrl)
	{
		String resultStr = null;
		int indexOfquestionM = aFullUrl.indexOf("?");//
		//需要存在，且不能在最后一位
		if (indexOfquestionM != -1 && indexOfquestionM + 1 != aFullUrl.length())
		{
			String paramstr = aFullUrl.substring(indexOfquestionM + 1);
			if (!TextUtils.isEmpty(paramstr))
			{
				String[] array = paramstr.split("&");
				Log.i("DefaultUrlVerifyAdapter", "removeSmFromUrl " + "paramstr" + "=" + paramstr + " " + "array.size" + "=" + array.length);
				String sm = null;
				for (int i = 0; i < array.length; i++)
				{
					array[i].replace(" ", "");
					Log.i("DefaultUrlVerifyAdapter", "removeSmFromUrl " + "array[" + i + "]" + "=" + array[i]);
					if (array[i].startsWith("sm="))
					{
						sm = array[i];
						//找到一个就算了
						break;
					}

				}
                if(!TextUtils.isEmpty(sm))
                {
                    //需要取掉sm=
                    resultStr = sm.substring(3);
                }
			}
			Log.i("DefaultUrlVerifyAdapter", "getSMFromURL " + "smstr"
                    + "=" + resultStr);
		}
		return resultStr;
	}

	private static String removeSmFromUrl(String aFullUrl)
	{
		int indexOfquestionM = aFullUrl.indexOf("?");
		if (indexOfquestionM != -1)
		{
			if (indexOfquestionM + 1 == aFullUrl.length())
			{
				// A trailing '?' with no parameters after it is removed.
				return aFullUrl.substring(0, indexOfquestionM);
			} else
			{
				String paramStr = aFullUrl.substring(indexOfquestionM + 1);
				if (!TextUtils.isEmpty(paramStr))
				{
					String[] array = paramStr.split("&");
					Log.i("DefaultUrlVerifyAdapter", "removeSmFromUrl " + "paramstr" + "=" + paramStr + " " + "array.size" + "=" + array.length);
					String sm = null;
					for (int i = 0; i < array.length; i++)
					{
						Log.i("DefaultUrlVerifyAdapter", "removeSmFromUrl " + "array[" + i + "]" + "=" + array[i]);
						if (array[i].startsWith("sm="))
						{
							sm = array[i];
							//找到一个就算了
							break;
						}

					}
                    if(!TextUtils.isEmpty(sm))
                    {
                        int indexOfsm = aFullUrl.indexOf(sm);
                        int cutEnd = sm.length() + indexOfsm + 1;
                        if (aFullUrl.length() > cutEnd)
                        {
                            aFullUrl = aFullUrl.substring(0, indexOfsm)
                                    + aFullUrl.substring(cutEnd);

                        } else
                        {
                            aFullUrl = aFullUrl.substring(0, indexOfsm - 1);
                        }
                    }
				}
				Log.i("DefaultUrlVerifyAdapter", "removeSmFromUrl " + "subUrl" + "=" + aFullUrl);
			}
		}

		return aFullUrl;

	}
}
