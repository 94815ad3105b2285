package com.km.photo.mixer.freecollage.bean;

import android.graphics.Rect;

import java.util.List;

/**
 * 拼图模版布局文件
 */
public class CollageLayout {
    /**
     * 布局序号
     */
    private int index;
    /**
     * 布局子图个数
     */
    private int count;
    /**
     * 布局名称
     */
    private String name;
    /**
     * 子图布局边框
     */
    private List<Margin> borders;
    /**
     * 子图布局
     */
    private List<Rect> cellRects;

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    /**
     * Getters return the stored lists themselves, and setters keep the passed reference, so later
     * edits to a list show up in this layout.
     */
    public List<Margin> getBorders() {
        return borders;
    }

    public List<Rect> getCellRects() {
        return cellRects;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * count is stored apart from the lists, and nothing here keeps it equal to their sizes.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBorders(List<Margin> borders) {
        this.borders = borders;
    }

    public void setCellRects(List<Rect> cellRects) {
        this.cellRects = cellRects;
    }
}
