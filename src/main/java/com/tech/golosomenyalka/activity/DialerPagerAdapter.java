package com.tech.golosomenyalka.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tech.golosomenyalka.activity.contacts.ContactsSectionFragment;
import com.tech.golosomenyalka.activity.keyboard.KeyboardSectionFragment;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the primary
 * sections of the app.
 */
public class DialerPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private KeyboardSectionFragment keyboardSectionFragment;
    private ContactsSectionFragment contactsSectionFragment;

    /**
     * getItem caches each fragment, so these getters always return the same instances. Dialer
     * attaches its listeners to those instances. After a restart they are the pages the fragment
     * manager restored, which it shows without calling getItem.
     */
    public ContactsSectionFragment getContactsSectionFragment() {
        return (ContactsSectionFragment) getItem(0);
    }

    public KeyboardSectionFragment getKeyboardSectionFragment() {
        return (KeyboardSectionFragment) getItem(1);
    }

    public DialerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof ContactsSectionFragment) contactsSectionFragment = (ContactsSectionFragment) fragment;
            if (fragment instanceof KeyboardSectionFragment) keyboardSectionFragment = (KeyboardSectionFragment) fragment;
        }
    }

    /**
     * Each fragment is created once and then reused. Any index other than 0 gives the keyboard
     * fragment.
     */
    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        switch (i) {
            case 0: {
                if (contactsSectionFragment == null) contactsSectionFragment = new ContactsSectionFragment();
                fragment = contactsSectionFragment;
                break;
            }
            default: {
                if (keyboardSectionFragment == null) keyboardSectionFragment = new KeyboardSectionFragment();
                fragment = keyboardSectionFragment;
                break;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Two pages. Their indices match the curTab values in Dialer.
        return 2;
    }

}
