/*
 * Screen for picking a number to call with a preset chosen by the launching intent. A two-page
 * pager holds the contacts page (index 0) and the keypad page (index 1), and curTab follows the
 * page shown. Contact picks and keypad edits arrive through listeners on the fragments held by
 * DialerPagerAdapter and update contactName/contactPhone or phone. updateUI then enables the call
 * button only when the number for the current page is non-empty. onNewIntent reads the preset and
 * styles the header and backgrounds; it runs at the end of onCreate, once the views it touches
 * exist, and again on every resume.
 */
package com.tech.golosomenyalka.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.tech.golosomenyalka.Constants;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.contacts.ContactInfo;
import com.tech.golosomenyalka.activity.contacts.IContactFragmentListener;
import com.tech.golosomenyalka.activity.keyboard.IKeyboardFragmentListener;
import com.tech.golosomenyalka.activity.presets.PresetsHelper;
import com.tech.golosomenyalka.utils.UpdateHelper;
import com.tech.golosomenyalka.utils.VoicechangerApplication;

public class Dialer extends VCActivity {

    public static final String INTENT_EXTRA_PRESET = VoicechangerApplication.PACKAGE + ".preset";
    public static final String INTENT_EXTRA_SOUND = VoicechangerApplication.PACKAGE + ".sound";
    public static final String INTENT_EXTRA_PHONE = VoicechangerApplication.PACKAGE + ".phone";

    DialerPagerAdapter mAppSectionsPagerAdapter;

    ViewPager mViewPager;
    ImageView keyboardButton;
    ImageView contactsButton;
    ImageView backButton;
    View mBackgroundView;
    View mBackgroundBottomView;
    View mBackgroundContainer;

    private int imageResourceId;
    private int preset;
    private String code;
    private ImageView callButton;
    /**
     * contactName/contactPhone come from the contacts page, phone from the keypad or the phone
     * extra; call() chooses between them by curTab. An empty string means nothing is chosen.
     */
    private String contactName = "";
    private String contactPhone = "";
    private String phone = "";
    private String presetName;
    /**
     * 0 means the contacts page and any other value the keypad; selectTab keeps it in step with
     * the pager.
     */
    private int curTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer);

        // Create the adapter that will return a fragment for each section of the app.
        mAppSectionsPagerAdapter = new DialerPagerAdapter(getSupportFragmentManager(), this);

        // Set up the ViewPager, attaching the adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mBackgroundView = findViewById(R.id.background_view);
        mBackgroundBottomView = findViewById(R.id.background_bottom_view);
        mBackgroundContainer = findViewById(R.id.background_container);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // Swipes go through selectTab, so curTab and the tab buttons follow the visible page.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between different app sections, select the corresponding tab.
                selectTab(position);
            }
        });

        // Taps on the header or the pager close the soft keyboard the contacts page may have open.
        findViewById(R.id.header_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppSectionsPagerAdapter.getContactsSectionFragment().hideKeyboard();
            }
        });
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppSectionsPagerAdapter.getContactsSectionFragment().hideKeyboard();
            }
        });
        // Collect references to widgets
        keyboardButton = (ImageView) findViewById(R.id.keyboardButton);
        contactsButton = (ImageView) findViewById(R.id.contactsButton);
        backButton = (ImageView) findViewById(R.id.back);

        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Returning true consumes every touch on the footer, so it does not reach the views under
        // it.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        View footer = findViewById(R.id.footer);
        footer.setOnTouchListener(touchListener);

        callButton = (ImageView) findViewById(R.id.callButton);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });
        // Starts disabled; selectTab(0) below checks it again through updateUI.
        callButton.setEnabled(false);

        selectTab(0);

        // A null contact clears the pick. A real contact starts a call at once, before the button
        // state is refreshed.
        mAppSectionsPagerAdapter.getContactsSectionFragment().addListener(new IContactFragmentListener() {
            @Override
            public void contactSelected(ContactInfo contactInfo) {
                if (contactInfo == null) {
                    contactPhone = "";
                    contactName = "";
                } else {
                    contactName = contactInfo.getName();
                    contactPhone = contactInfo.getPhone();
                    call();
                }
                updateUI();
            }
        });

        mAppSectionsPagerAdapter.getKeyboardSectionFragment().addListener(new IKeyboardFragmentListener() {
            @Override
            public void phoneChanged(String phone) {
                Dialer.this.phone = phone;
                updateUI();
            }
        });

        // Example: a container 734 px high gives scale 734/367 = 2.0, so the bottom view becomes
        // 111 * 2.0 = 222 px.
        mBackgroundBottomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Scale the bottom background to the container's height, once it is laid out
                final int containerOrigHeight = 367;
                final int bottomOrigHeight = 111;
                int containerHeight = mBackgroundContainer.getHeight();
                // While the container still has no height, the listener stays registered and tries
                // again on the next layout pass.
                if (containerHeight > 0) {
                    float scale = ((float) containerHeight) / containerOrigHeight;
                    int imageHeight = (int)(bottomOrigHeight * scale);
                    mBackgroundBottomView.getLayoutParams().height = imageHeight;
                    // The removal method was renamed in Jelly Bean, so older platforms need the
                    // old name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mBackgroundBottomView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mBackgroundBottomView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });

        // Runs last, because it needs the background views and the header found above.
        onNewIntent(getIntent());
    }

    /**
     * The call button follows the current page: on the contacts page it needs a contact phone, on
     * the keypad a typed number.
     */
    private void updateUI() {
        if (curTab == 0) {
            if (TextUtils.isEmpty(contactPhone)) {
                callButton.setEnabled(false);
            } else {
                callButton.setEnabled(true);
            }
        } else {
            if (TextUtils.isEmpty(phone)) {
                callButton.setEnabled(false);
            } else {
                callButton.setEnabled(true);
            }

        }
    }

    private void selectTab(int position) {
        curTab = position;
        // setCurrentItem fires onPageSelected, which calls selectTab again. This check stops that
        // second call from moving the pager once more.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position, true);
        }
        switch (position) {
            case 0:
                contactsButton.setEnabled(false);
                keyboardButton.setEnabled(true);
                break;
            // Any position other than 0 is the keypad page; the button for the page already shown
            // is disabled.
            default:
                mAppSectionsPagerAdapter.getContactsSectionFragment().hideKeyboard();
                contactsButton.setEnabled(true);
                keyboardButton.setEnabled(false);
                break;

        }
        updateUI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // With no preset extra, preset 0 is used for the code, images and label.
        preset = intent.getIntExtra(INTENT_EXTRA_PRESET, 0);
        code = PresetsHelper.getPresetCode(preset, this);
        imageResourceId = PresetsHelper.getPresetHeaderImageId(preset, this);
        presetName = PresetsHelper.getPresetLabel(preset, this);
        String extrasPhone = (String) intent.getExtras().get(INTENT_EXTRA_PHONE);
        mBackgroundView.setBackgroundResource(PresetsHelper.getPresetBackgroundImageId(preset, this));
        mBackgroundBottomView.setBackgroundResource(PresetsHelper.getPresetBackgroundBottomImageId(preset, this));
        // phone is replaced only when the extra is present, so a number typed earlier survives a
        // resume.
        if (extrasPhone != null) {
            phone = extrasPhone;
        }
        ImageView selectedPresetImage = (ImageView) findViewById(R.id.selectedPresetImage);
         selectedPresetImage.setImageResource(imageResourceId);
        // Tapping the preset image closes the screen, the same as the back button.
        selectedPresetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView headerText = (TextView)findViewById(R.id.header_text);
        headerText.setText(presetName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads getIntent() on every resume: the launching intent, or the newest one that
        // onNewIntent kept.
        onNewIntent(getIntent());
    }

    private void call() {
        prefs = getSharedPreferences(Constants.SHARED_PREFS_TAG, MODE_PRIVATE);
        // When the blocked flag is set, the update dialog appears and no call is made.
        boolean blocked = prefs.getBoolean(Constants.APP_BLOCKED_KEY, false);
        if (blocked) {
            UpdateHelper.getInstance(this).createUpdateDialog(this);
        } else {
            String numberForUI;
            if (curTab == 0) {
                numberForUI = contactName;
            } else {
                numberForUI = phone;
            }
            // On the contacts page the contact's name is shown and its phone is dialled. On the
            // keypad the typed number serves as both, and the source is tagged "dial" instead of
            // "contactList".
            String numberToCall = curTab == 0 ? contactPhone : phone;
            checkAndMakeCall(numberToCall, preset, curTab == 0 ? "contactList" : "dial", CallFromType.USUAL, numberForUI);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Ends the Flurry session before the activity stops.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

}
