/*
 * Parses a raw Alipay result string to tell whether its RSA signature verifies and whether its
 * result status is 9000.
 */
package com.cyledor.usercenter;

import android.util.Log;

import org.json.JSONObject;

/**
 * @ClassName: PayResult
 * @Description:支付结果入口类
 */
public final class PayResult {
	private String result;

	public PayResult(String rawResult) {
		this.result = rawResult;
	}

	/**
	 * 检测RSA签名
	 * @return 
	 * 	if(status == 2) 签名校验通过 else if(status == 1) 错误支付结果，签名失败或非RSA签名 else 错误返回结果，不包含签名
	 */
	public final int checkSign() {
		// A failure anywhere in parsing lands in the catch and yields 0. Examples are a missing
		// result or sign field, or no &sign_type= marker, where indexOf gives -1 and substring
		// throws.
		int status = 2;

		try {
			JSONObject jsonObject = UserCenterUtil.parseParams(result, ";");
			String resultContent = jsonObject.getString("result");

			// 去除结果中的花括号
			resultContent = resultContent.substring(1, resultContent.length() - 1);
			
			// 签名内容为 &sign_type= 之前的部分
			int i = resultContent.indexOf( "&sign_type=");
			
			// Everything before &sign_type= is the signed text; for example
			// a=1&sign_type="RSA"&sign="x" gives a=1.
			String signContent = resultContent.substring(0, i);

			jsonObject = UserCenterUtil.parseParams(resultContent, "&");
			String signType = jsonObject.getString("sign_type");
			signType = signType.replace("\"", "");

			String sign = jsonObject.getString("sign");
			sign = sign.replace("\"", "");

			if (signType.equalsIgnoreCase("RSA")) {
				boolean rsaCheckSuccess = UserCenterUtil.rsaVerify(signContent, sign,
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC3cq0kkvyCXQzadrDSkXgyHPsXhEXnznV+tG3C1kaKgFQIlN32DK2RDhZW1O95MWze+yckqp7TZdSHQoOsFnhSGJmjyAJx2FXj1eVlfAXhtxYBrNpj4g4uhc5zohmb2DF7Xua2OA/gyzEbR90c+68N/IbfAwfxNLO2HvRp4vdPZwIDAQAB");
				status = (rsaCheckSuccess ? 2 : 1);
			} else {
				status = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 0;
		}

		return status;
	}

	/**
	 * 是否支付成功
	 */
	public final boolean isPaySuccess() {
		boolean success = false;
		try {
			String key = "resultStatus={";

			// This assumes the string starts with resultStatus={ and reads the next four
			// characters, so resultStatus={9000};... yields 9000. A shorter string or non-digits
			// throw and leave the result false.
			String str = this.result.substring(key.length(), key.length()
					+ 4);
			
			int resultStatus = Integer.parseInt(str);
			Log.d("test",resultStatus+"");
			
			if (resultStatus == 9000) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
}
