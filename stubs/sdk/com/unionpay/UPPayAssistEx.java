/*
 * Stand-in for the payment SDK's UPPayAssistEx, which no registry serves. A payment service is
 * not rebuilt here: this machine has no secure-element pay, so the query always answers
 * through onError.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	public static void getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
		callback.onError("", "", "01", "no secure element on this device");
	}
}
