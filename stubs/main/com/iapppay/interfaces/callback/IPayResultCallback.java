// Stand-in for the iapppay billing SDK's pay-result callback (the SDK cannot be had here).
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
