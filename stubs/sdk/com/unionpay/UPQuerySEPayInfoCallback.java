/*
 * Stand-in for the payment SDK's callback interface, which no registry serves: the two
 * methods that the app implements.
 */
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {

	void onResult(String SEName, String seType, int cardNumbers, Bundle reserved);

	void onError(String SEName, String seType, String errorCode, String errorDesc);
}
