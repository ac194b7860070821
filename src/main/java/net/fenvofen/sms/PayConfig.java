/*
 * Holds the constants the payment code reads: the application ID and private key used to sign
 * outgoing orders, and the public key used to check signed payment results.
 */
package net.fenvofen.sms;

public class PayConfig {


    /**
     * 爱贝分配到的应用ID
     */
    public static  final String appid = "YOUR_APP_ID";

    /**
     * 应用秘钥
     */
     public static final String privateKey = "YOUR_PRIVATE_KEY";

    /**
     * 爱贝公钥，用于验证支付结果签名
     */
    public static  final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDEzG8zPNsy7pRIUa8wi21Nn1yFNd3UfhLejVIQLNjsZAeyLwR+6zKxk0niMTLOc2UB+JOStUe/WDMpH02ogGrPWdu73N/MWIkDOnR9Ore8Rkm7j9FrZPi63a3ziISJObXNLna7QugcYLBaXYEr+5NzH53bpVTe+XTFGhqJZM/ckwIDAQAB";



}
