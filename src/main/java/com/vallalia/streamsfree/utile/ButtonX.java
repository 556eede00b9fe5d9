/*
 * An ImageView whose background switches between two stored drawable resource ids. Callers
 * register the on and off ids with the setters, then showOnImage or showOffImage makes the
 * matching one the background and requests a redraw.
 */
package com.vallalia.streamsfree.utile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ButtonObject ON/OFF 따라 다른 이미지 보여준다
 *
 */
public class ButtonX extends ImageView {

    /**
     * Both ids default to 0, and setBackgroundResource(0) removes the background, so a show method
     * called before its setter leaves no image.
     */
    private int button_on_image;
    private int button_off_image;


    public ButtonX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonX(Context context) {
        super(context);
    }





    public void set_Button_off_Drawable(int id){
        button_off_image=id;
    }
    public void set_Button_on_Drawable(int id){
        button_on_image=id;
    }

    public void setBackGroundImage(int id)
    {
        this.setBackgroundResource(id);
    }

    public void  showOnImage(){

        this.setBackgroundResource(button_on_image);
        this.invalidate();

    }

    public void  showOffImage(){
        this.setBackgroundResource(button_off_image);
        this.invalidate();
    }
}
