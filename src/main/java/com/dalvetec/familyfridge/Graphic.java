/*
 * A Drawable drawn at an (x, y) offset. The drawable's bounds are relative to its own origin, and
 * both hit testing and drawing add the offset. The type value is stored but not read here.
 */
package com.dalvetec.familyfridge;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Graphic {
    int type = 0;
    int x = 0;
    int y = 0;
    Drawable d;

    public Graphic(Drawable d) {
        this.d = d;
    }
    
    public void setType(int type){
    	this.type = type;
    }

    public void set(int newX, int newY) {
        x = newX;
        y = newY;
    }

    public void setX(int newX) {
        x = newX;
    }

    public void setY(int newY) {
        y = newY;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Works on a copy of the bounds, so the drawable itself is not moved. For example, bounds
     * (0,0,50,50) at x=100, y=20 contain the point (120,30).
     */
    public boolean contains(int x, int y) {
        Rect r = new Rect(d.getBounds());
        r.offset(this.x, this.y);
        return r.contains(x, y);
    }

    public void setBounds(int l, int t, int r, int b) {
        d.setBounds(l, t, r, b);
    }

    public void draw(Canvas canvas) {
    	// save and restore undo the translation, so later drawing on the canvas is unaffected.
    	canvas.save();
        canvas.translate(x, y);
        d.draw(canvas);
        canvas.restore();
    }
}
