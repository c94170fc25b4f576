/*
 * Plain holder for one purchase, coin amount and price as strings; buildPayOrderInfo uses them
 * verbatim as subject and total_fee.
 */
package com.cyledor.usercenter;

/**
 * 商品信息
 * 支付时由游戏填写：购买的游戏币数量和金额
 */
public class ProductInfo {
    private String coin_num;
    private String money;
    
    public String getCoin_num() {
        return coin_num;
    }
    
    public void setCoin_num(String coin_num) {
        this.coin_num = coin_num;
    }
    
    public String getMoney() {
        return money;
    }
    
    public void setMoney(String money) {
        this.money = money;
    }
}
