/*
 * Looks up a preset's data by its zero-based id in parallel string arrays from the app resources.
 * The image and sound arrays hold resource names, which are turned into drawable or raw resource
 * ids through getIdentifier with the app's package name. The code and label arrays are returned as
 * the stored strings. An id outside an array's bounds throws ArrayIndexOutOfBoundsException.
 */
package com.tech.golosomenyalka.activity.presets;

import android.content.Context;

import com.tech.golosomenyalka.R;

public class PresetsHelper {

    public static int getPresetImageId(int id, Context context) {
        String[] presetImage = context.getResources().getStringArray(R.array.presets_image);
        // getIdentifier returns 0 when no drawable with that name exists, so a misspelt name gives
        // the caller 0 rather than an exception.
        return context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + presetImage[id], null, null);
    }

    public static int getPresetHeaderImageId(int id, Context context) {
        String[] presetImage = context.getResources().getStringArray(R.array.presets_header_image);
        return context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + presetImage[id], null, null);
    }

    public static int getPresetBackgroundImageId(int id, Context context) {
        String[] presetImage = context.getResources().getStringArray(R.array.presets_background_image);
        return context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + presetImage[id], null, null);
    }

    public static int getPresetBackgroundBottomImageId(int id, Context context) {
        String[] presetImage = context.getResources().getStringArray(R.array.presets_background_image_bottom);
        return context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + presetImage[id], null, null);
    }

    public static String getPresetCode (int id , Context context) {
        String[] presetCode = context.getResources().getStringArray(R.array.presets_code);
        return presetCode[id];
    }

    public static int getPresetSound (int id, Context context) {
        String[] presetSoundFile = context.getResources().getStringArray(R.array.presets_sound);
        // Resolves under the raw resource type, so the name must match a file in res/raw; an
        // unknown name yields 0.
        return context.getResources().getIdentifier(context.getPackageName() + ":raw/" + presetSoundFile[id], null, null);
    }

    public static String getPresetLabel (int id , Context context) {
        String[] presetLabel = context.getResources().getStringArray(R.array.presets_label);
        return presetLabel[id];
    }
}
