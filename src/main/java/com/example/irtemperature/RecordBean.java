/*
 * Holds one measurement record for display: a record id, a state text, a temperature text, a time
 * text and an optional bitmap, which ListViewAdapter reads to fill a row.
 */
package com.example.irtemperature;

import android.graphics.Bitmap;

public class RecordBean {
    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }
    private String measureTime = "";
    private int recordid=0;
    private String foodstate;
    private String foodtem;
    private Bitmap foodImage = null;

    public int getRecordid() {
        return recordid;
    }

    public void setRecordid(int recordid) {
        this.recordid = recordid;
    }

    public Bitmap getFoodImage() {
        return foodImage;
    }

    public void setFoodImage(Bitmap foodImage) {
        this.foodImage = foodImage;
    }

    public String getFoodtem() {
        return foodtem;
    }

    public void setFoodtem(String foodtem) {
        // The degree sign is appended on every set, so pass the bare number: "36.5" is stored and
        // returned as "36.5℃", and a null argument becomes "null℃".
        this.foodtem = foodtem+"℃";
    }

    public String getFoodstate() {
        return foodstate;
    }

    public void setFoodstate(String foodstate) {
        this.foodstate = foodstate;
    }


}
