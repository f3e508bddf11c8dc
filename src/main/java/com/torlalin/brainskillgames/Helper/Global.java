package com.torlalin.brainskillgames.Helper;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Global
{
    /**
     * Process-wide flags shared by all screens. running starts true and destroy starts false.
     * Volatile, so the rounds' timer threads see a change made on the main thread.
     */
    public static volatile boolean running = true, running2 = true;
    public static volatile boolean destroy, destroy2;

    public static void changeTextViewFont(Context pContext, TextView pTextView, String pFont)
    {
        Typeface tf;
        // The path is "fonts/" plus the name, for example "fonts/quantify.ttf". A name not present
        // there makes createFromAsset fail.
        tf = Typeface.createFromAsset(pContext.getAssets(), "fonts/" + pFont);
        pTextView.setTypeface(tf);
    }

    public static void changeButtonTextFont(Context pContext, Button pButton, String pFont)
    {
        Typeface tf;
        tf = Typeface.createFromAsset(pContext.getAssets(), "fonts/" + pFont);
        pButton.setTypeface(tf);
    }

    public static void changeEditTextFont(Context pContext, EditText pEditText, String pFont)
    {
        Typeface tf;
        tf = Typeface.createFromAsset(pContext.getAssets(), "fonts/" + pFont);
        pEditText.setTypeface(tf);
    }


    public static void startRunning(){
        running=true;
    }

    public static void stopRunning(){
        running=false;
    }

    public static boolean isRunning(){
        return running;
    }

    public static void setRunning(boolean pRunning){
        running = pRunning;
    }

    /**
     * getRunning and isRunning return the same flag.
     */
    public static boolean getRunning(){
        return running;
    }

    /**
     * @return the destroy
     */
    public static boolean isDestroy() {
        return destroy;
    }

    /**
     * @param destroy the destroy to set
     */
    public static void setDestroy(boolean destroy) {
        // The class name is needed here because the parameter shadows the static field.
        Global.destroy = destroy;
    }

    public static void dead(){
        destroy = true;

    }

    public static void alive(){
        destroy = false;
    }


}
