/*
 * Runs the tutorial as seven swipeable sections in a ViewPager, with a circle indicator, previous
 * and next buttons, and a page-change listener that is given both buttons. The prefTutorial
 * preference sets two modes. While it is false, back and the exit item ask for confirmation
 * through TutorialDialogListener action 0. Once it is true, the up arrow is shown and both simply
 * close the screen. On creation the screen prompts about notifications if POST_NOTIFICATIONS is
 * denied; a granted result for request code 321 subscribes to the road-traffic topic and to one
 * topic per configured line. Each section fragment reads its section number from its arguments to
 * pick its title and raw video.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.List;

import app.util2.AppUtils;
import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.R;

public class TutorialActivity extends BaseActivity {
    public TutorialPagerAdapter pagerAdapter;
    public ViewPager viewPager;

    @Override
    public final void onBackPressed() {
        // The default is false, so a missing preference counts as the tutorial not yet being
        // finished, and back asks before leaving.
        if (!AppUtils.getPrefBoolean(this, getString(R.string.prefTutorial), false)) {
            DialogUtils.showConfirmDialog(this, getString(R.string.startupQuestionTitle), getString(R.string.exitButton), new TutorialDialogListener(this, 0), false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);

        setSupportActionBar(findViewById(R.id.activity_toolbar));
        getSupportActionBar().setTitle(R.string.tutorialTitle);

        // The up arrow appears only after the tutorial has been completed, matching onBackPressed,
        // which also lets the user leave freely in that case.
        if (AppUtils.getPrefBoolean(this, getString(R.string.prefTutorial), false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageButton previousButton = findViewById(R.id.sectionPrevious);
        ImageButton nextButton = findViewById(R.id.sectionNext);
        // The page listener gets both buttons so it can update them as pages change. It is
        // registered on the indicator rather than the pager, because the indicator takes over the
        // pager's page-change callback and forwards events to it.
        TutorialPageChangeListener pageListener = new TutorialPageChangeListener(this, previousButton, nextButton);

        // All seven fragments are created up front and held by the adapter; section numbers 0 to 6
        // travel in their arguments.
        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pagerAdapter.sectionOne = TutorialSectionFragment.newInstance(0);
        pagerAdapter.sectionTwo = TutorialSectionFragment.newInstance(1);
        pagerAdapter.sectionThree = TutorialSectionFragment.newInstance(2);
        pagerAdapter.sectionFour = TutorialSectionFragment.newInstance(3);
        pagerAdapter.sectionFive = TutorialSectionFragment.newInstance(4);
        pagerAdapter.sectionSix = TutorialSectionFragment.newInstance(5);
        pagerAdapter.sectionSeven = TutorialSectionFragment.newInstance(6);

        viewPager = findViewById(R.id.tutorialPager);
        viewPager.setAdapter(pagerAdapter);
        CirclePageIndicator indicator = findViewById(R.id.tutorialPagerIndicator);
        // setViewPager must come after setAdapter, because the indicator reads the pager's adapter
        // and throws if there is none.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(pageListener);

        // Both buttons share one listener class: previousButton gets action 0 and nextButton
        // action 1.
        previousButton.setOnClickListener(new NavigationClickListener(this, 0));
        nextButton.setOnClickListener(new NavigationClickListener(this, 1));

        // POST NOTIFICATIONS
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            // Checked on every onCreate, so the prompt reappears each time this screen opens while
            // the permission stays denied; its button is handled by TutorialDialogListener action
            // 1.
            DialogUtils.showMessageDialog(this, null, getString(R.string.notifications_permission), getString(R.string.notifications_enable), getString(android.R.string.yes), new TutorialDialogListener(this, 1));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_simple, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow is only shown once prefTutorial is true, so this branch closes the screen
        // without asking.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_exit) {
            if (!AppUtils.getPrefBoolean(this, getString(R.string.prefTutorial), false)) {
                DialogUtils.showConfirmDialog(this, getString(R.string.startupQuestionTitle), getString(R.string.exitButton), new TutorialDialogListener(this, 0), false);
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only request code 321 is handled; results for any other code are ignored.
            case 321:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as not granted.
                if (grantResults.length > 0 && (
                        grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    final String[] linesPref = getResources().getStringArray(R.array.linesPref);

                    // Arrays.asList wraps the array as a fixed-size list, which is only iterated
                    // here.
                    List<String> linesPrefArray = Arrays.asList(linesPref);

                    // Abilitazione notifiche sui cambiamenti di viabilità
                    FirebaseMessaging.getInstance().subscribeToTopic("viabilita");

                    // Abilitazione notifiche per ciascuna linea
                    for (String line : linesPrefArray) {
                        // Topics are lowercased, so a line entry "C16" subscribes to the topic
                        // "c16"; the returned subscription tasks are not observed.
                        FirebaseMessaging.getInstance().subscribeToTopic(line.toLowerCase());
                    }
                }
                break;
        }
    }

    public static class TutorialSectionFragment extends Fragment {
        public VideoView videoView;
        public ImageView skipButton;
        public ImageView imageView;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static TutorialSectionFragment newInstance(int sectionNumber) {
            // Passing the section through arguments lets it survive the system recreating the
            // fragment, which a constructor field would not.
            TutorialSectionFragment fragment = new TutorialSectionFragment();

            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);

            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Does nothing until onCreateView has bound videoView; the skip button stays hidden while
         * the video plays.
         */
        public final void playVideo() {
            if (videoView != null) {
                skipButton.setVisibility(View.INVISIBLE);

                // The raw resource is looked up by name, so section 3 plays "tutorial3";
                // getIdentifier returns 0 when no such resource exists, and the resulting playback
                // error goes to MediaErrorListener.
                String videoResourceName = "tutorial" + getArguments().getInt("section_number");
                int videoId = getResources().getIdentifier(videoResourceName, "raw", getActivity().getPackageName());
                String vidAddress = "android.resource://" + getActivity().getPackageName() + "/" + videoId;

                Uri vidUri = Uri.parse(vidAddress);
                videoView.setVideoURI(vidUri);
                videoView.setOnErrorListener(new MediaErrorListener(this));

                videoView.start();
                videoView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Like playVideo, this does nothing while videoView is unbound.
         */
        public final void stopVideo() {
            if (videoView != null) {
                videoView.setVisibility(View.GONE);
                videoView.stopPlayback();
            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.tutorial_fragment, container, false);
            TextView title = rootView.findViewById(R.id.sectionTitle);
            imageView = rootView.findViewById(R.id.sectionImage);

            // Section 6 uses the tutorial_07 string; any number outside 0 to 6 returns null, which
            // leaves the fragment without a view.
            switch (getArguments().getInt("section_number")) {
                case 0:
                    title.setText(R.string.tutorial_00);
                    break;
                case 1:
                    title.setText(R.string.tutorial_01);
                    break;
                case 2:
                    title.setText(R.string.tutorial_02);
                    break;
                case 3:
                    title.setText(R.string.tutorial_03);
                    break;
                case 4:
                    title.setText(R.string.tutorial_04);
                    break;
                case 5:
                    title.setText(R.string.tutorial_05);
                    break;
                case 6:
                    title.setText(R.string.tutorial_07);
                    break;
                default:
                    return null;
            }

            TextView text = rootView.findViewById(R.id.sectionText);
            // The body text is always set empty; each section carries only its title and its
            // media.
            text.setText("");

            skipButton = rootView.findViewById(R.id.skipButton);
            skipButton.setVisibility(View.INVISIBLE);

            videoView = rootView.findViewById(R.id.sectionVideo);
            String videoResourceNameId = "tutorial" + getArguments().getInt("section_number");
            int videoId = getResources().getIdentifier(videoResourceNameId, "raw", getActivity().getPackageName());
            String vidAddress = "android.resource://" + getActivity().getPackageName() + "/" + videoId;

            ImageView gif = rootView.findViewById(R.id.sectionGif);

            // Section 0 shows the pulsing image in place of both the video and the still image;
            // other sections hide the pulsing image and leave the other views as the layout
            // defines them.
            if (getArguments().getInt("section_number") == 0) {
                Animation pulseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
                gif.setAnimation(pulseAnimation);
                gif.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
            else
                gif.setVisibility(View.GONE);


            // Completion and skip handlers are attached here, but playback itself only starts
            // through playVideo.
            videoView.setOnCompletionListener(new MediaCompletionListener(this));
            skipButton.setOnClickListener(new RetryClickListener(this));

            return rootView;
        }
    }
}
