package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The "rev_data" object of the income reply.
 */
public class RevData implements Serializable {

    /**
     * Amounts are kept as the strings the backend sends; nothing here parses or checks them as
     * numbers.
     */
    private String cyberAmount; // "cyber_rev", 可提现收益

    private String normalAmount; // "normal_rev", 其他收益

    public String getCyberAmount() {
        return cyberAmount;
    }

    public String getNormalAmount() {
        return normalAmount;
    }

    /**
     * A missing key gives an empty string, so the fields are never null after this call.
     */
    public void parseJson(JSONObject jsonobj) {
        // A second call overwrites both fields, with "" where a key is now missing.
        String cyberAmount = jsonobj.optString("cyber_rev");
        if (cyberAmount != null) {
            this.cyberAmount = cyberAmount;
        }

        String normalAmount = jsonobj.optString("normal_rev");
        if (normalAmount != null) {
            this.normalAmount = normalAmount;
        }
    }
}
