/*
 * Holds one pie chart slice: a value, a fill color and a highlight color, plus start and end
 * angles that stay zero until a caller sets them. Slices compare by value, so a list of them sorts
 * from smallest to largest.
 */
package com.jrummyapps.android.charts;

public class PieModel extends BaseModel implements Comparable<PieModel> {

    private float value;
    private int startAngle;
    private int endAngle;
    private int color;
    private int highlightedColor;

    public PieModel() {
    }

    public PieModel(String label, float value, int color) {
        super(label);
        this.value = value;
        this.color = color;
    }

    /**
     * Passes an empty label to the base model.
     */
    public PieModel(float value, int color) {
        super("");
        this.value = value;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public int getEndAngle() {
        return endAngle;
    }

    public int getHighlightedColor() {
        return highlightedColor;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public float getValue() {
        return value;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEndAngle(int endAngle) {
        this.endAngle = endAngle;
    }

    public void setHighlightedColor(int highlightedColor) {
        this.highlightedColor = highlightedColor;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Looks only at value, ascending: 2.5 against 4 gives -1, and two slices of equal value give 0
     * whatever their labels or colors.
     */
    public int compareTo(PieModel pieModel) {
        if (value > pieModel.getValue()) return 1;
        if (value == pieModel.getValue()) return 0;
        return -1;
    }

}
