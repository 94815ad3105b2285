/*
 * One entry of the image list, holding the full image and thumbnail strings.
 */
package com.km.photo.mixer.photocollagebuilder.bean;

public class WebPictures {

    public String image;
    public String thumbnail;
}
