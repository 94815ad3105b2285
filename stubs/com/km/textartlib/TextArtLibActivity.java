package com.km.textartlib;
public class TextArtLibActivity extends android.app.Activity {}
