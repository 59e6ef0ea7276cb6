/*
 * Shows the user's profile picture cropped to a circle, a greeting with the first name, and a
 * progress wheel in the profile theme colour that a background thread fills one step at a time.
 * When the fill completes, the activity opens the user profile page if it was started for
 * onboarding, then finishes. The progress and running fields are shared between the UI thread and
 * the filler thread: onPause pushes progress past the loop bound, and onResume restarts the fill
 * from zero.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.user.util.ProfileProgressWheel;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;

public class ProfileProgressWheelActivity extends Activity {
    ProfileProgressWheel pw_three;
    private Boolean isOnboarding;
    boolean running;
    Runnable r;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag defaults to true when the extra is absent, but getExtras() must be non-null, so
        // the activity expects to be started with extras.
        isOnboarding = getIntent().getExtras().getBoolean("isOnboarding", true);
        ProfileUtils.removeActivityTitle(this);
        setContentView(R.layout.s_profile_progress_wheel_activity);

        pw_three = (ProfileProgressWheel) findViewById(R.id.progressBarThree);
        ImageView imageView = (ImageView)findViewById(R.id.profile_pic_imgv);
        Bitmap pp = QuavodorApplication.getInstance().getUserProfilePicBitmap();
        if(pp!=null){
            imageView.setImageBitmap(cirCularBitMapWithoutBorer(pp));
        }
        String userName = QuavodorApplication.getInstance().getNewProfileData().getFirstName();
        TextView textView = (TextView)findViewById(R.id.name_tv);
        // Skips the greeting for a null name or the literal text "null" in any letter case; the
        // name goes through CommonUtils.ellipsize with a limit of 20.
        if(userName != null && !userName.equalsIgnoreCase("null")){
            textView.setText("Hey " + CommonUtils.ellipsize(userName, 20));
        }
        pw_three.setThemeColor(getResources().getColor(ProfileUtils.profile_theme_color));
        // Fills the wheel step by step, then leaves the screen
        r = new Runnable() {

            @Override
            public void run() {
                running = true;

                // 360 steps with a 7 ms sleep each take about 2.5 seconds in total; the loop also
                // stops as soon as onPause has raised progress past 360.
                while (progress < 360) {
                    pw_three.incrementProgress();
                    progress++;
                    try {
                        Thread.sleep(7);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Only a fill that counted to exactly 360 launches and finishes; a run cut short
                // by onPause leaves progress above 360 and skips this block.
                if(progress == 360){
                    if(isOnboarding){
                        ProfileUtils.launchActivity(ProfileProgressWheelActivity.this, UserProfilePageActivity.class);    
                    }
                    finish();
                }
                running = false;
            }
        };
        // running is false on a fresh instance, so the first fill always starts here from zero.
        if (!running) {
            progress = 0;
            pw_three.resetCount();
            new Thread(r).start();
        }        
    }
    
    /**
     * Returns null for null input. Otherwise it draws one circle centred on the bitmap, with a
     * diameter equal to the shorter side, painted with the source image through a clamped shader,
     * into an ARGB_8888 bitmap of the source's full size whose pixels outside the circle stay
     * transparent. Example: a 200x300 image yields a 200x300 bitmap holding a circle of radius 100
     * centred at (100, 150).
     */
    public Bitmap cirCularBitMapWithoutBorer(Bitmap bm){
        if(bm==null)
            return null;
        int bwidth;
        if (bm.getHeight() > bm.getWidth()) {
            bwidth = bm.getWidth();
        } else {
            bwidth = bm.getHeight();
        }

        Bitmap circleBitmap = Bitmap.createBitmap(bm.getWidth(), bm
                .getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        Paint paintBorder = new Paint();
        paintBorder.setColor(Color.WHITE);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setDither(true);
        paintBorder.setAntiAlias(true);
        paint.setDither(true);
        paint.setAntiAlias(true);

        Canvas c = new Canvas(circleBitmap);
        c.drawCircle(bm.getWidth() / 2, bm.getHeight() / 2, bwidth / 2,
                paint);
        
        return circleBitmap;
    }

    int progress = 0;

    @Override
    public void onPause() {
        super.onPause();
        // 361 is past the loop bound and fails the check for 360, so a paused wheel stops without
        // launching anything; onResume starts the fill over.
        progress = 361;
    }

    /**
     * The running check keeps a second filler thread from starting while the first still reports
     * itself active; the wheel count is reset alongside progress.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (progress == 361 && !running) {
            progress = 0;
            pw_three.resetCount();
            new Thread(r).start();
        }
    }
}
