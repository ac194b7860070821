// Stand-in for the iapppay billing SDK's order helper (the SDK cannot be had here): it joins the
// order's fields into one string and accepts only the sign values that the stand-in IAppPay gave.
package com.iapppay.sdk.main;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class IAppPayOrderUtils {

    private static final Set<String> signs = new HashSet<String>();

    private String appid;
    private int waresid;
    private String cporderid;
    private String appuserid;
    private float price;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setWaresid(int waresid) {
        this.waresid = waresid;
    }

    public void setCporderid(String cporderid) {
        this.cporderid = cporderid;
    }

    public void setAppuserid(String appuserid) {
        this.appuserid = appuserid;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getTransdata(String privateKey) {
        return "appid=" + appid + "&waresid=" + waresid + "&cporderid=" + cporderid
                + "&appuserid=" + appuserid + "&price=" + price;
    }

    static synchronized String sign(String transdata) {
        String sign = UUID.randomUUID() + ":" + transdata;
        signs.add(sign);
        return sign;
    }

    public static synchronized boolean checkPayResult(String signvalue, String publicKey) {
        return signvalue != null && signs.contains(signvalue);
    }
}
