/*
 * Body of the image list: a base string plus WebPictures entries.
 */
package com.km.photo.mixer.photocollagebuilder.bean;

import java.util.ArrayList;

public class ImageResponse {

    public String base;
    public ArrayList<WebPictures> images;
}
