package com.lorrevia.android.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.lorrevia.android.Fragments.TutorialBasecampFragment;
import com.lorrevia.android.Fragments.TutorialChannelFragment;
import com.lorrevia.android.Fragments.TutorialLocalFragment;
import com.lorrevia.android.Fragments.TutorialTrendingFragment;
import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;

/**
 * Four-page tutorial. circle1 to circle4 mark the current page.
 */
public class TutorialActivity extends BaseActivity{
    ImageView firstCircle,secondCircle,thirdCircle,fourthCircle;
    Typeface shoutTypeface;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        shoutTypeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/shoutfont.ttf");

        firstCircle = (ImageView)findViewById(R.id.circle1);
        secondCircle = (ImageView)findViewById(R.id.circle2);
        thirdCircle = (ImageView)findViewById(R.id.circle3);
        fourthCircle = (ImageView)findViewById(R.id.circle4);

        context = this;
        AppUtils.logScreenView(context,"Tutorials");
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        setupPager(pager);

        // onPageSelected gets a page index. Values 0 to 3 blank all circles and fill the matching one. Any
        // other value leaves the circles as they are.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int position) {
                // These cases match the addFragment order in setupPager: 0 trending, 1 basecamp, 2
                // local, 3 channel. A fifth page needs a new circle and a new case.
                switch (position) {
                    case 0:
                        resetCircles();
                        firstCircle.setImageResource(R.drawable.circleview_orange_filled);
                        break;
                    case 1:
                        resetCircles();
                        secondCircle.setImageResource(R.drawable.circleview_orange_filled);
                        break;
                    case 2:
                        resetCircles();
                        thirdCircle.setImageResource(R.drawable.circleview_orange_filled);
                        break;
                    case 3:
                        resetCircles();
                        fourthCircle.setImageResource(R.drawable.circleview_orange_filled);
                        break;
                    default:
                        //Do nothing to ImageViews
                        break;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
        });

    }

    /**
     * The order of addFragment calls is the page order. The dot cases in the page listener depend
     * on it.
     */
    private void setupPager(ViewPager pager) {
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager(),this);

        // Add new Fragments
        adapter.addFragment(new TutorialTrendingFragment());
        adapter.addFragment(new TutorialBasecampFragment());
        adapter.addFragment(new TutorialLocalFragment());
        adapter.addFragment(new TutorialChannelFragment());

        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
    }

    /**
     * Blanking all four before filling one leaves exactly one circle filled.
     */
    final void resetCircles(){
        firstCircle.setImageResource(R.drawable.circleview_orange_blank);
        secondCircle.setImageResource(R.drawable.circleview_orange_blank);
        thirdCircle.setImageResource(R.drawable.circleview_orange_blank);
        fourthCircle.setImageResource(R.drawable.circleview_orange_blank);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
