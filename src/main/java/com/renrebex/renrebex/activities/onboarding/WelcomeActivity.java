package com.renrebex.renrebex.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapters.OnboardingPagerAdapter;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

/*
* this class shows the users onboarding slides.
* skipping takes the user to the LoginActivity.
 */

public class WelcomeActivity extends androidx.appcompat.app.AppCompatActivity {
    OnboardingPagerAdapter sliderAdapter;
    LinearLayout dotsLayout;
    ViewPager viewPager;
    Button getStartedButton;
    Animation fadeInAnimation;
    TextView[] dotViews;
    int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        StudyMaterialHelper.applyTheme(this);
        // initialize views
        viewPager = findViewById(R.id.slider);
        dotsLayout = findViewById(R.id.dots);
        getStartedButton = findViewById(R.id.get_started_btn);

        // initialize sliderAdapter
        sliderAdapter = new OnboardingPagerAdapter(this);
        viewPager.setAdapter(sliderAdapter);
        //set default position of dots to 0
        addDots(0);
        //attach a listener to viewPager
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    // displays pager/helper dots which changes color
    // according to the position of the current item
    private void addDots(int position){
        // Exactly four dots are rebuilt on every call. Position must be 0 to 3, or the index below
        // throws ArrayIndexOutOfBoundsException.
        dotViews = new TextView[4];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++){
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotsLayout.addView(dotViews[i]);
        }
        if (dotViews.length > 0){
            dotViews[position].setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }
    // viewPager page change listener which sets the current position
    // and changes the color of the respective dot.
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // All dots are recreated on every page change rather than recoloured in place.
            addDots(position);
            // next() relies on this value. It starts at 0 and changes only here.
            currentPage = position;
            // Pages 0 to 2 hide the button. Any other position fades it in. INVISIBLE keeps its
            // layout space, so the dots don't shift.
            if (position == 0 || position == 1 || position == 2){
                getStartedButton.setVisibility(View.INVISIBLE);
            }else{
                // load the animation
                fadeInAnimation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.fade_in);
                // set the animation on the button
                getStartedButton.setAnimation(fadeInAnimation);

                getStartedButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    // this method is called on the NEXT button onClickListener
    // @params (View view) a refference to the view
    // @return void
    // it takes in a view, increases the value of currentPage
    // and sets it on viewPager
    public void next(View view){
        viewPager.setCurrentItem(currentPage + 1);
    }
    // this method is called on the SKIP button onClickListener
    // @params (View view) a refference to the view
    // @return void
    // it takes in a view, and does the following:
    // - marks the onboarding as done in PreferencesManager
    // - start LoginActivity.
    public void skip(View view){
        // The flag is stored before leaving. finish removes this activity from the back stack, so
        // back does not return to the slides.
        new PreferencesManager(this).setOnboardingDone(true);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
