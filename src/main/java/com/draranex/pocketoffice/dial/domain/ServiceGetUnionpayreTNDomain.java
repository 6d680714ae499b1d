/*
 * Serializable reply carrying a UnionPay transaction number in tn, a notify address and a result
 * code.
 */
package com.draranex.pocketoffice.dial.domain;

import java.io.Serializable;

/**
 * 获取银联tn
 * */
public class ServiceGetUnionpayreTNDomain  implements Serializable {
    public String tn;

    /***通知服务器地址*/
    public String notifyUrl;

    /***返回码*/
    public int code;
}
