/*
 * Retrofit interface whose blocking getImageList fetches /backgrounds.json as an ImageResponse.
 */
package com.km.photo.mixer.photocollagebuilder.bean;

import retrofit.http.GET;

public interface ImageAPI {

    String server = " http://backgrounds.examplesoft.example";
    @GET("/backgrounds.json")
     ImageResponse getImageList();



}
