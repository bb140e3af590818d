/*
 * Wraps one preset view, tracking its selected state and showing its call button only while
 * selected. The constructor loads the preset image by id and hooks clicks: tapping the view
 * selects it with sound, and tapping the call button notifies listeners of a call. Selection
 * listeners fire only on a change from unselected to selected, before the new state is stored. The
 * data getters look up this preset's resources in PresetsHelper by its position id.
 */
package com.tech.golosomenyalka.activity.presets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.tech.golosomenyalka.R;

import java.util.HashSet;
import java.util.Set;

public class PresetWrapper {
    private View mRootView;
    private ImageView mImageView;
    Set<IPresetWrapperListener> listeners = new HashSet<>();
    private View callButton;
    /**
     * Starts false, so the first setSelected(true, ...) on any wrapper always notifies.
     */
    private boolean mIsSelected = false;
    private int mId = 0;

    public PresetWrapper (View root, int id){
        mRootView = root;
        mId=id;
        mImageView = (ImageView)mRootView.findViewById(R.id.preset_image);
        callButton = mRootView.findViewById(R.id.call_button);

        mImageView.setImageResource(this.getPresetImageId());

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(true, true);
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOnPresetCall();
            }
        });

        callButton.setVisibility(View.INVISIBLE);
    }

    public void setSelected(boolean selected, boolean playSound){
        // Only a false-to-true change notifies, so repeated taps on a selected preset do not fire
        // the selection callback again.
        if(!mIsSelected && selected){
            notifyOnPresetSelected(playSound);
        }

        mIsSelected = selected;

        // INVISIBLE keeps the button's layout space, so the preset layout does not shift when the
        // selection changes.
        callButton.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    public void  addListener(IPresetWrapperListener listener){
        listeners.add(listener);
    }

    public void  removeListener(IPresetWrapperListener listener){
        listeners.remove(listener);
    }

    public void notifyOnPresetSelected(boolean playSound){
        for (IPresetWrapperListener listener : listeners){
            listener.onPresetSelected(this, playSound);
        }
    }

    public void notifyOnPresetCall(){
        for (IPresetWrapperListener listener : listeners){
            listener.onPresetCall(this);
        }
    }

    private Context getContext (){
        return mRootView.getContext();
    }

    /**
     * The zero-based position given by PresetController, which is also the index into every preset
     * resource array.
     */
    public int getId(){
        return mId;
    }

    public int getPresetImageId() {
        return PresetsHelper.getPresetImageId(mId, getContext());
    }

    public int getPresetHeaderImageId(int id, Context context) {
        return PresetsHelper.getPresetHeaderImageId(mId, getContext());
    }

    public String getPresetCode(){
        return PresetsHelper.getPresetCode(mId, getContext());
    }

    public int getPresetSound(){
        return PresetsHelper.getPresetSound(mId, getContext());
    }

    public String getPresetLabel(){
        return PresetsHelper.getPresetLabel(mId, getContext());
    }
}
