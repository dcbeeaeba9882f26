/*
 * Animates a second-hand image once per second. The constructor starts a background thread that
 * calls doRotate every second until stop interrupts it, and doRotate posts the rotation to the
 * activity's UI thread.
 */
package com.alrorex.banglacalendar;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.util.Calendar;

public class MyAnalogClock {

    private ImageView         imgsecond;

    private Activity parent;

    private Thread t;

    public MyAnalogClock(Activity parent) {
        this.parent=parent;
        t = new Thread(new CountDownRunner());
        t.start();
    }

    /** Ends the second hand's thread; called when the activity is destroyed. */
    public void stop() {
        t.interrupt();
    }


    public void doRotate(){
        parent.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    int s= Calendar.getInstance().get(Calendar.SECOND);

                    imgsecond =  parent.findViewById(R.id.imgsecond);

                    // one second step of the hand, 6 degrees per second
                    RotateAnimation    rotateAnimation1 = new RotateAnimation(s*6-6, s*6,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                            0.5f);
                    rotateAnimation1.setInterpolator(new LinearInterpolator());

                    rotateAnimation1.setDuration(1000);
                    // Holds the hand at its end angle until the next tick starts a new animation.
                    rotateAnimation1.setFillAfter(true);

                    imgsecond.startAnimation(rotateAnimation1);

                }
                catch(Exception ignored){}
            }
        });
    }

    class CountDownRunner implements Runnable{
        public void run() {
            while(!Thread.currentThread().isInterrupted()){
                try {
                    doRotate();
                    Thread.sleep(1000);
                }
                catch(InterruptedException e){
                    // sleep clears the interrupt flag when it throws, so it is set again here;
                    // otherwise the loop would keep running after stop.
                    Thread.currentThread().interrupt();
                }
                catch(Exception ignored){}
            }
        }
    }
}
