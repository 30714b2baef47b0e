/*
 * Holds a single car image URL string, set and read through a plain getter and setter.
 */
package com.selvatro.admin.selvatro;

public class Banner_data {
    private String car_image_url;

    public String getCar_image_url() {
        return car_image_url;
    }

    public void setCar_image_url(String car_image_url) {
        this.car_image_url = car_image_url;
    }
}
