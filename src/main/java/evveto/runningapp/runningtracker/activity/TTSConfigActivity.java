/*
 * Starts this container activity with extras filled for the value 3, and passes results for
 * request codes 1002 and 1003 to TtsHelper.
 */
package evveto.runningapp.runningtracker.activity;

import android.content.Context;
import android.content.Intent;

import evveto.runningapp.runningtracker.R;

import unnamed.StepUtils;
import unnamed.TtsHelper;

public class TTSConfigActivity extends ContainerActivity {

    /**
     * showNewVersionDialog goes to fillExtras with the value 3, and the start goes through
     * StepUtils.startActivitySafely.
     */
    public static void launch(Context context, boolean showNewVersionDialog) {
        Intent intent = new Intent(context, TTSConfigActivity.class);
        fillExtras(context, intent, 3, showNewVersionDialog);

        StepUtils.startActivitySafely(context, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 语音包安装相关，见ttslib
        if (requestCode == 1002 || 
        		requestCode == 1003) {
        	
			if (TtsHelper.getInstance((Context) this).onActivityResult(this, requestCode,
					resultCode, data)) {
				// 清除设置的语音语言
				TtsHelper.clearVoiceLanguage(TTSConfigActivity.this);
				// 测试语音
				TtsHelper.getInstance((Context) TTSConfigActivity.this).testSpeak(
						getString(R.string.ttslib_test_result_tip));
			}
		}
    }
}
