/*
 * Shows a splash layout whose background fades through an alpha animation that starts after a
 * three-second offset, then closes itself when the animation ends. A tap on the layout can close
 * it sooner. MainActivity starts it from its own onCreate, so finishing returns to the main
 * screen.
 */
package com.example.msiacb3.remotemysticlight;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class LauncherActivity extends AppCompatActivity{
    private RelativeLayout introlaunchBg;
    private Animation alphaAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        introlaunchBg = findViewById(R.id.introBg);
        alphaAnimation = AnimationUtils.loadAnimation(LauncherActivity.this, R.anim.alpha_animation);
        alphaAnimation.setFillAfter(true);//设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最后一帧的样子
        alphaAnimation.setStartOffset(3000);//动画播放的延迟时间
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs once the fade completes; because fill-after is set, the last faded frame
                // stays visible until the activity is gone.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        introlaunchBg.startAnimation(alphaAnimation);
    }

    /**
     * A public method taking one View is the form a layout onClick handler needs; finishing here
     * skips the remaining delay and fade.
     */
    public void launcherOnClick(View v){
        finish();
    }
}
