package evveto.runningapp.runningtracker.activity;

import android.content.Context;
import android.content.Intent;

import evveto.runningapp.runningtracker.R;

import unnamed.StepUtils;
import unnamed.TtsManager2;

public class TTSConfigActivity extends ContainerActivity {

    /**
     * The context may lack an activity task, so starting goes through startActivitySafely.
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
        		resultCode == 1003) {
        	
			// The OR means any result code 1003 reaches TtsManager2, whatever request produced it.
			if (TtsManager2.getInstance((Context) this).onActivityResult(this, requestCode,
					resultCode, data)) {
				// 清除设置的语音语言
				TtsManager2.clearVoiceLanguage(TTSConfigActivity.this);
				// 测试语音
				TtsManager2.getInstance((Context) TTSConfigActivity.this).testSpeak(
						getString(R.string.ttslib_test_result_tip));
			}
		}
    }
}
