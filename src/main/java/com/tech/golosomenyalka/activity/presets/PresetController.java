/*
 * Groups the nine preset views into a single-choice selector and relays their events to one
 * outside listener. The constructor wraps preset_1 to preset_9 with ids 0 to 8 and registers
 * itself on each wrapper. When a wrapper reports selection, the controller deselects the others
 * and then forwards the event; call presses pass straight through.
 */
package com.tech.golosomenyalka.activity.presets;

import android.view.View;

import com.tech.golosomenyalka.R;

import java.util.ArrayList;
import java.util.List;

public class PresetController implements IPresetWrapperListener {
    List<PresetWrapper> mPresetWrappers = new ArrayList<>();
    IPresetWrapperListener mListener;
    private View mRootView;

    public PresetController (View root, IPresetWrapperListener listener)
    {
        mRootView = root;
        mListener = listener;

        mPresetWrappers.add( new PresetWrapper(mRootView.findViewById(R.id.preset_1),0));
        mPresetWrappers.add( new PresetWrapper(mRootView.findViewById(R.id.preset_2),1));
        mPresetWrappers.add( new PresetWrapper(mRootView.findViewById(R.id.preset_3),2));
        mPresetWrappers.add( new PresetWrapper(mRootView.findViewById(R.id.preset_4),3));
        mPresetWrappers.add( new PresetWrapper(mRootView.findViewById(R.id.preset_5),4));
        mPresetWrappers.add( new PresetWrapper(mRootView.findViewById(R.id.preset_6),5));
        mPresetWrappers.add( new PresetWrapper(mRootView.findViewById(R.id.preset_7),6));
        mPresetWrappers.add( new PresetWrapper(mRootView.findViewById(R.id.preset_8),7));
        mPresetWrappers.add( new PresetWrapper(mRootView.findViewById(R.id.preset_9),8));

        for (PresetWrapper wrapper : mPresetWrappers )
        {
            wrapper.addListener(this);
        }
    }

    /**
     * Indices outside 0 to 8 are ignored. Selecting a preset that is already selected raises no
     * event, because PresetWrapper notifies only on a change from unselected to selected.
     */
    public void selectPreset(int position, boolean playSound){
        if(position>=0 && position<mPresetWrappers.size()){
            mPresetWrappers.get(position).setSelected(true, playSound);
        }
    }

    @Override
    public void onPresetSelected(PresetWrapper preset, boolean playSound) {

        for (PresetWrapper wrapper : mPresetWrappers )
        {
            // Deselecting the other wrappers cannot call back into this method, since
            // setSelected(false, ...) never notifies.
            if(wrapper!=preset){
                wrapper.setSelected(false, playSound);
            }
        }
        mListener.onPresetSelected(preset, playSound);
    }

    @Override
    public void onPresetCall(PresetWrapper preset) {
        mListener.onPresetCall(preset);
    }
}
