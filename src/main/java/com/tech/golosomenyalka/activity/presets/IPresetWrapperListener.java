/*
 * Callbacks for a preset becoming selected or its call button being pressed.
 */
package com.tech.golosomenyalka.activity.presets;

public interface IPresetWrapperListener {
    public void onPresetSelected(PresetWrapper preset, boolean playSound);
    public void onPresetCall(PresetWrapper preset);
}
