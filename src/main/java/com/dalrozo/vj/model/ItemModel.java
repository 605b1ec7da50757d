/*
 * Holds a title, price and description parsed from a JSON object, with getters for the title and
 * price.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemModel implements Serializable {

    private String title;

    private String price;

    private String description; // 描述

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the price
     */
    public String getPrice() {
        return price;
    }

    public void parseJson(JSONObject jsonobj) {
        String title = jsonobj.optString("title");
        if (title != null) {
            this.title = title;
        }
        String price = jsonobj.optString("price");
        if (price != null) {
            this.price = price;
        }
        // The description is stored from the short key des; absent keys give empty strings.
        String description = jsonobj.optString("des");
        if (description != null) {
            this.description = description;
        }
    }
}
