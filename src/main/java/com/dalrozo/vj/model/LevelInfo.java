/*
 * Wraps the level table of a JSON response: parseJson turns each element of the data array into a
 * LevelInfo2 and keeps them in array order.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelInfo implements Serializable {
    private ArrayList<LevelInfo2> levels;

    public ArrayList<LevelInfo2> getLevels() {
        return levels;
    }

    public void setLevels(ArrayList<LevelInfo2> levels) {
        this.levels = levels;
    }

    public void parseJson(JSONObject jsonobj) {

        try {

            // A missing data array makes length() throw, and a non-object element makes
            // LevelInfo2.parseJson throw on null. Either way the catch leaves levels null and
            // drops any rows already read.
            JSONArray data = jsonobj.optJSONArray("data");
            levels = new ArrayList<LevelInfo2>();
            for (int i = 0; i < data.length(); i++) {
                LevelInfo2 lInfo = new LevelInfo2();
                lInfo.parseJson(data.optJSONObject(i));
                levels.add(lInfo);
            }
            setLevels(levels);
        }  catch(Exception er){
            //字段缺失时数组为 null，列表置空
            levels = null;
            er.printStackTrace();
        }
    }
}
