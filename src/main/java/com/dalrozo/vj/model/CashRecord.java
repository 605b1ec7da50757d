/*
 * Holds one cash record read from a JSON object; parseJson fills the five string fields and four
 * getters return them as read.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CashRecord implements Serializable {
    private String type;
    
    private String money;
    
    private String account;
    
    private String time;
    
    private String  status;

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the money
     */
    public String getMoney() {
        return money;
    }

    /**
     * @return the time
     */
    public String getTime() {
        return time;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }
    
    /**
     * Type and amount come from the prefixed keys wit_type and wit_money, while the rest use plain
     * names. optString turns an absent key into an empty string, so each call overwrites all five
     * fields.
     */
    public void parseJson(JSONObject jsonobj){
        String type = jsonobj.optString("wit_type");
        if(type!=null){
            this.type = type;
        }
        String money = jsonobj.optString("wit_money");
        if(money!=null){
            this.money = money;
        }
        String account = jsonobj.optString("account");
        if(account!=null){
            this.account = account;
        }
        String time = jsonobj.optString("time");
        if(time!=null){
            this.time = time;
        }
        String status = jsonobj.optString("status");
        if(status!=null){
            this.status = status;
        }
        
        
    }
}
