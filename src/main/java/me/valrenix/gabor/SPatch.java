/*
 * Holds one tile's state: the drawable currently shown, its normal and selected images, a number
 * unique across all tiles, and a serial shared by the two tiles of a pair. A tile counts as
 * matched while its face is the white drawable.
 */
package me.valrenix.gabor;

import android.content.Context;
import android.graphics.Rect;

public class SPatch{
    public int face;
    public int number; public int serial;
    public int imgnormal;
    public int imgselected;

    public SPatch(Context con, int number, int serial, int imgnormal, int imgselected){

        this.number = number;
        this.serial = serial;
        this.imgnormal = imgnormal;
        this.imgselected = imgselected;

        this.face = imgnormal;
    }

    public void setFace(int newid){
        face = newid;
    }

    public int getFace(){
        return face;
    }

    public void setImgNormal(int newid){imgnormal = newid;}

    public boolean isWhite(){
        return (face == R.drawable.white);
    }
    /**
     * Rect.contains includes the left and top edges and excludes the right and bottom ones, so
     * adjacent tiles never both claim a touch.
     */
    public boolean isHit(int left, int top, int width, int height, int ex,int ey){
        Rect rt = new Rect( left, top, left + width, top + height);
        return rt.contains(ex, ey);
    }

}
