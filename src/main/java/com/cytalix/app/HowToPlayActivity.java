/*
 * Shows a three-slide how-to-play pager with dot indicators and previous/next arrows, and logs
 * analytics events along the way. Events are sent for opening the screen, arrow taps, page
 * changes, leaving the screen and the play-now button. The pager's adapter builds one Slide
 * fragment per position. A page-change listener sets the title, dots and arrow visibility for
 * whichever slide becomes current. pageCount tallies page selections and is reported when the
 * activity stops.
 */
package com.cytalix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class HowToPlayActivity extends BaseActivity {

    ViewPager mViewPager;
    /**
     * Dot indicators, one per slide. The selected state marks the current page.
     */
    View page_c1;
    View page_c2;
    View page_c3;

    View mPrev;
    View mNext;
    /**
     * Counts onPageSelected calls. It is reset in onCreate and sent as slideCount in onStop.
     */
    int pageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageCount = 0;
        setContentView(R.layout.how_to_play);


        try{
            // Any exception from the analytics call is caught and ignored, here and in every later
            // event.
            Map<String, String> data = new HashMap<>();
            ((CytaLixApplication)getApplicationContext()).analyticsEvent("howToPlay", data, "UX");
        } catch (Exception e) {}

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // mPagerAdapter is a field initializer, so it already exists when onCreate runs.
        mViewPager.setAdapter(mPagerAdapter);
        mPrev = findViewById(R.id.btn_previous);
        mNext = findViewById(R.id.btn_next);

        page_c1 = findViewById(R.id.page_c1);
        page_c2 = findViewById(R.id.page_c2);
        page_c3 = findViewById(R.id.page_c3);
        // Only the first dot is set here. The pager starts on page 0, and the listener below
        // handles later pages.
        page_c1.setSelected(true);

        findViewById(R.id.btn_play_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens team picking, logs the event, then finishes so Back does not return to
                // this screen.
                Intent intent = new Intent(HowToPlayActivity.this, PickTeamActivity.class);
                HowToPlayActivity.this.startActivity(intent);

                try{
                    Map<String, String> data = new HashMap<>();
                    ((CytaLixApplication)getApplicationContext()).analyticsEvent("howToPlay_playNow", data, "UX");
                } catch (Exception e) {}

                HowToPlayActivity.this.finish();
            }
        });
        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int curr = mViewPager.getCurrentItem();
                // Keeps the index at 0 or above. Moving the pager fires onPageSelected, which
                // updates the title and dots.
                if(curr>0){
                    mViewPager.setCurrentItem(curr-1,true);
                    try{
                        Map<String, String> data = new HashMap<>();
                        ((CytaLixApplication)getApplicationContext()).analyticsEvent("howToPlay_arrow", data, "UX");
                    } catch (Exception e) {}
                }
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int curr = mViewPager.getCurrentItem();
                // 2 is the last index of the adapter's three pages.
                if(curr<2){
                    mViewPager.setCurrentItem(curr+1,true);

                    try{
                        Map<String, String> data = new HashMap<>();
                        ((CytaLixApplication)getApplicationContext()).analyticsEvent("howToPlay_arrow", data, "UX");
                    } catch (Exception e) {}
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Counts both swipes and arrow-driven changes, since both pass through this
                // callback.
                pageCount++;
                switch (position){
                    case 0:
                        setTitle(R.string.htp_pick_team);
                        page_c1.setSelected(true);
                        page_c2.setSelected(false);
                        page_c3.setSelected(false);
                        // The first page hides Previous; the last page hides Next; the middle page
                        // shows both.
                        mPrev.setVisibility(View.GONE);
                        mNext.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        setTitle(R.string.htp_score_points);
                        page_c1.setSelected(false);
                        page_c2.setSelected(true);
                        page_c3.setSelected(false);
                        mPrev.setVisibility(View.VISIBLE);
                        mNext.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        setTitle(R.string.htp_win_prize);
                        page_c1.setSelected(false);
                        page_c2.setSelected(false);
                        page_c3.setSelected(true);
                        mPrev.setVisibility(View.VISIBLE);
                        mNext.setVisibility(View.GONE);
                        break;
                }

                try{
                    Map<String, String> data = new HashMap<>();
                    ((CytaLixApplication)getApplicationContext()).analyticsEvent("howToPlay_swipe", data, "UX");
                } catch (Exception e) {}

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            Map<String, String> data = new HashMap<>();
            // For example, moving forward twice and then leaving sends "2".
            data.put("slideCount", pageCount+"");
            ((CytaLixApplication)getApplicationContext()).analyticsEvent("howToPlay_back", data, "UX");
        } catch (Exception e) {}
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager does not already hold the
     * fragment for that page.
     */
    FragmentPagerAdapter mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return 3;
        }


        @Override
        public Fragment getItem(final int position) {

            // The slide's position travels in its arguments, so Android can recreate it from saved
            // state (the fragment manager accepts only public static fragment classes).
            Fragment slide = new Slide();
            Bundle args = new Bundle();
            args.putInt("position", position);
            slide.setArguments(args);
            return slide;
        }
    };

    /**
     * Chooses its layout from the "position" argument. A position outside 0..2 leaves v null.
     */
    public static class Slide extends Fragment {
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                    View v=null;
                    switch (getArguments().getInt("position")) {
                        case 0:
                            v = inflater.inflate(R.layout.how_to_play_slide1, null);
                            break;
                        case 1:
                            v = inflater.inflate(R.layout.how_to_play_slide2, null);
                            break;
                        case 2:
                            v = inflater.inflate(R.layout.how_to_play_slide3, null);
                            break;
                    }

                    return v;
                }
    }
}
