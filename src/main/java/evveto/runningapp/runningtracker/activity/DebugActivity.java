/*
 * Debug screen for spoken tips: it shows one tip index with its key, loads that tip's text into an
 * editable field, and speaks whatever the field holds. lastSpokenIndex records the index last
 * spoken and is passed to TipProvider.getTip along with the current index.
 */
package evveto.runningapp.runningtracker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import evveto.runningapp.runningtracker.R;

import unnamed.BaseActivity;
import unnamed.TipProvider;
import unnamed.WorkOutUtils;

public class DebugActivity extends BaseActivity implements View.OnClickListener {
    Button reloadButton;
    Button sayButton;
    Button nextButton;

    TextView indexView;
    EditText valueInput;

    /**
     * index cycles through 0 to 16; lastSpokenIndex stays -1 until something has been spoken.
     */
    int index = 0;
    int lastSpokenIndex = -1;

    @Override
    public final String getPageName() {
        return "Debug";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        reloadButton = (Button) findViewById(R.id.btn_reload_tts);
        sayButton = (Button) findViewById(R.id.btn_say_tts);
        nextButton = (Button) findViewById(R.id.btn_next_tts);
        indexView = (TextView) findViewById(R.id.tv_tts_index);
        valueInput = (EditText) findViewById(R.id.tv_tts_value);

        reloadButton.setOnClickListener(this);
        sayButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        indexView.setText(String.format(Locale.getDefault(), "%s %d", TipProvider.getTipKey(index), index));
        valueInput.setText(TipProvider.getTip(this, lastSpokenIndex, index));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_tts: {
                index++;
                // Wraps after 16, so next from 16 shows 0.
                if(index > 16) {
                    index = 0;
                }
                indexView.setText(String.format(Locale.getDefault(), "%s %d", TipProvider.getTipKey(index), index));
            }
            // falls through to reload the text for the new index
            case R.id.btn_reload_tts: {
                valueInput.setText(TipProvider.getTip(this, lastSpokenIndex, index));
            }
            break;
            case R.id.btn_say_tts: {
                // Speaks the field's current text, so hand edits are heard instead of the stored
                // tip.
                WorkOutUtils.speak(this, valueInput.getText().toString(), false, null);
                lastSpokenIndex = index;
            }
            break;
        }
    }
}
