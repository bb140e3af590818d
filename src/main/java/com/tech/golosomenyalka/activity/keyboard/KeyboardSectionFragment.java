/*
 * Shows a phone keypad that builds a number in a text view and tells registered listeners after
 * each key press. onCreateView inflates the layout, starts with an empty hidden number and a
 * visible hint, then wires every digit, the plus key and the backspace key through addListeners.
 * Each click edits the text, swaps which of the number and the hint is visible, and passes the
 * whole current text to notifyPhoneChanged. Listeners may be added at any time, and those present
 * when a key is clicked receive the update.
 */
package com.tech.golosomenyalka.activity.keyboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tech.golosomenyalka.R;

import java.util.HashSet;
import java.util.Set;

public class KeyboardSectionFragment extends Fragment  {

    TextView numberInput;
    TextView numberInputHint;
    /**
     * Held in a HashSet, so registering the same listener twice still gives one callback per
     * press, and the order of callbacks is not defined.
     */
    private Set<IKeyboardFragmentListener> listeners = new HashSet<>();

    public void addListener(IKeyboardFragmentListener listener){
        listeners.add(listener);
    }
    public void removeListener(IKeyboardFragmentListener listener){
        listeners.remove(listener);
    }

    private void notifyPhoneChanged(String phone){
        for(IKeyboardFragmentListener listener : listeners){
            listener.phoneChanged(phone);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.keyboard, container, false);

        numberInput = (TextView) rootView.findViewById(R.id.number_input);
        numberInputHint = (TextView) rootView.findViewById(R.id.number_input_hint);

        // Resetting here means every newly created view starts empty, with the hint shown instead
        // of the number.
        numberInput.setText("");
        numberInput.setVisibility(View.GONE);
        numberInputHint.setVisibility(View.VISIBLE);

        // Dialer buttons
        View dialer0 = rootView.findViewById(R.id.dialer_0);
        View dialer1 = rootView.findViewById(R.id.dialer_1);
        View dialer2 = rootView.findViewById(R.id.dialer_2);
        View dialer3 = rootView.findViewById(R.id.dialer_3);
        View dialer4 = rootView.findViewById(R.id.dialer_4);
        View dialer5 = rootView.findViewById(R.id.dialer_5);
        View dialer6 = rootView.findViewById(R.id.dialer_6);
        View dialer7 = rootView.findViewById(R.id.dialer_7);
        View dialer8 = rootView.findViewById(R.id.dialer_8);
        View dialer9 = rootView.findViewById(R.id.dialer_9);
        View dialerPlus = rootView.findViewById(R.id.dialer_plus);
        View dialerBack = rootView.findViewById(R.id.dialer_back);

        final String chars0 = "0";
        final String chars1 = "1";
        final String chars2 = "2";
        final String chars3 = "3";
        final String chars4 = "4";
        final String chars5 = "5";
        final String chars6 = "6";
        final String chars7 = "7";
        final String chars8 = "8";
        final String chars9 = "9";
        final String charsPlus = "+";
        final String charsBack = ""; // empty string marks the backspace button

        // Add listeners to the buttons
        addListeners(dialer0, numberInput, chars0);
        addListeners(dialer1, numberInput, chars1);
        addListeners(dialer2, numberInput, chars2);
        addListeners(dialer3, numberInput, chars3);
        addListeners(dialer4, numberInput, chars4);
        addListeners(dialer5, numberInput, chars5);
        addListeners(dialer6, numberInput, chars6);
        addListeners(dialer7, numberInput, chars7);
        addListeners(dialer8, numberInput, chars8);
        addListeners(dialer9, numberInput, chars9);

        // Add listener to the plus button
        addListeners(dialerPlus, numberInput, charsPlus);

        // Add listener to the backspace button.
        addListeners(dialerBack, numberInput, charsBack);

        return rootView;
    }

    /**
     * Binds one key: a non-empty chars string is appended to the text, and a zero-length one
     * deletes the last character. For example, the text "+79" becomes "+7" after backspace and
     * "+795" after the "5" key.
     */
    protected void addListeners(View view, TextView input, String chars) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chars.length() == 0) {
                    String str = String.valueOf(input.getText());

                    if (str.length() > 0)
                        input.setText(str.substring(0, str.length() - 1));

                    // The length is read before the deletion, so 1 here means the field was just
                    // emptied and the hint returns; backspace on already empty text changes
                    // nothing but still notifies below.
                    if (str.length() == 1) {
                        numberInput.setVisibility(View.GONE);
                        numberInputHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    String str = String.valueOf(input.getText());

                    str += chars;
                    input.setText(str);

                    // Any appended key makes the number visible and hides the hint.
                    numberInput.setVisibility(View.VISIBLE);
                    numberInputHint.setVisibility(View.GONE);
                }
                // Runs after both branches, so listeners get the full text after every press,
                // including a backspace that removed nothing.
                notifyPhoneChanged(String.valueOf(input.getText()));
            }
        });
    }
}
