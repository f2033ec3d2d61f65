/*
 * Store details: whether prices are shown, plus the store name.
 */
package com.pelviza.bean;

import java.io.Serializable;

//网宇门店信息
public class WangyuStoreInfoBean implements Serializable {
    public boolean showPrice;
    public String storeName;
}
