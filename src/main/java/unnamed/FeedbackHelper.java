/*
 * Builds a feedback dialog whose submit action sends an email holding the typed text, a device
 * summary and up to three log files as attachments. Styled builders come from createDialogBuilder.
 * The send goes to Gmail if installed, else the stock email app, else any matching app, with one
 * retry if no activity is found. Every failure is logged to SampledEventLogger under its own tag
 * and never reaches the caller. showDropDown opens a modal list popup widened to its longest entry
 * and reports the tapped index through Callback.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.text.InputType;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TimeZone;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.provider.MyFileProvider;

public final class FeedbackHelper {

    public interface Callback {
        void onItemSelected(int index);
    }

    /**
     * The passed context only styles the builder. The submit callback works from the dialog's own
     * context, so the builder can be shown from any activity.
     */
    public static MaterialDialog.Builder buildFeedbackDialog(final Context context) {
        MaterialDialog.Builder adConfigBuilder = createDialogBuilder(context);
        adConfigBuilder.input(null, null, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog customDialog, CharSequence text) {
                String message;

                Context dialogContext = customDialog.getContext();
                message = text.toString();

                // All file, resource and startActivity calls below use this converted context.
                Context appContext = MyFileProvider.toDeviceProtectedContext(dialogContext);
                boolean hasExternal = FileUriUtils.hasStoragePermission(appContext);

                ArrayList<Uri> attachments = new ArrayList<Uri>();

                String baseFPath = CrashLogger.getCrashDir(appContext);
                // Tells getShareUri whether the log directory lies under the app cache directory.
                // The storage-permission flag is passed along with it.
                boolean fOnInternal = baseFPath.startsWith(appContext.getCacheDir().getAbsolutePath());

                // An attachment is skipped when getShareUri returns null, so the list can hold
                // zero to three entries.
                Uri cUri = FileUriUtils.getShareUri(appContext, new File(baseFPath + "/crash.log"), fOnInternal, hasExternal);
                if (cUri != null) {
                    attachments.add(cUri);
                }
                Uri dUri = FileUriUtils.getShareUri(appContext, new File(baseFPath + "/data.log"), fOnInternal, hasExternal);
                if (dUri != null) {
                    attachments.add(dUri);
                }
                // sync.log goes along only when no sync.touch marker file sits beside it.
                if (!new File(baseFPath + "/sync.touch").exists()) {
                    Uri sUri = FileUriUtils.getShareUri(appContext, new File(baseFPath + "/sync.log"), fOnInternal, hasExternal);
                    if (sUri != null) {
                        attachments.add(sUri);
                    }
                }
                // If the package lookup fails, the version stays empty and the summary reads "(App
                // ,".
                String appVersion = "";
                try {
                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    appVersion = "v" + packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    SampledEventLogger.logException(appContext, "EmailUtils-1", e);
                    e.printStackTrace();
                }
                // The body is the message, a blank line, the localized mail text, then a summary
                // in the form "(App v<name>, Model <m>, OS v<release>, Screen <w>x<h>, <dpi>Dpi,
                // <lang> _ <country>, <short zone>):".
                StringBuffer body = new StringBuffer();
                body.append(message)
                        .append("\n\n")
                        .append(appContext.getString(R.string.feedback_mail_text));
                body.append("(App " + appVersion);
                body.append(", Model " + Build.MODEL);
                body.append(", OS v" + Build.VERSION.RELEASE);
                body.append(", Screen "
                        + appContext.getResources().getDisplayMetrics().widthPixels + "x"
                        + appContext.getResources().getDisplayMetrics().heightPixels);
                body.append(", "
                        + appContext.getResources().getDisplayMetrics().densityDpi + "Dpi");
                body.append(", "
                        + appContext.getResources().getConfiguration().locale.getLanguage() + " _ "
                        + appContext.getResources().getConfiguration().locale.getCountry());
                body.append(", "
                        + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
                body.append("):");

                System.out.println(body.toString());

                try {
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("application/octet-stream");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                            "support@mail.example"});
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            appContext.getString(R.string.feedback_email_title,
                                    appContext.getString(R.string.app_name)));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, body.toString());
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);

                    // Pinning a package skips the app chooser. When neither app is found, the
                    // intent stays open to any handler of the action.
                    if (PackageChecker2.getInstance().isGmailInstalled(appContext)) {
                        intent.setPackage("com.google.android.gm");
                    } else if (PackageChecker2.getInstance().isEmailAppInstalled(appContext)) {
                        intent.setPackage("com.android.email");
                    }
                    // On N and later, setFlags replaces any flags with the read grant so the mail
                    // app can open the attached content URIs. NEW_TASK is added afterwards, so it
                    // survives.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
                    }
                    // appContext is no Activity: the mail app starts in a task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    SampledEventLogger.logException(appContext, "EmailUtils-2", e);
                    try {
                        e.printStackTrace();
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("application/octet-stream");
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                                "support@mail.example"});
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                appContext.getString(R.string.feedback_email_title,
                                        appContext.getString(R.string.app_name)));
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, body.toString());
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    } catch (ActivityNotFoundException e2) {
                        SampledEventLogger.logException(appContext, "EmailUtils-3", e2);
                        e2.printStackTrace();
                    } catch (Exception e2) {
                        SampledEventLogger.logException(appContext, "EmailUtils-4", e2);
                    }
                    // Any other failure in the first attempt is logged and dropped, so the dialog
                    // never throws to its caller.
                    return;
                } catch (Exception e3) {
                    SampledEventLogger.logException(appContext, "EmailUtils-5", e3);
                    return;
                }
            }
        });
        adConfigBuilder.positiveText(R.string.btn_submit);
        adConfigBuilder.negativeText(R.string.btn_cancel);
        // Multi-line text input. The show listener below makes the field top-aligned and at least
        // five lines tall.
        adConfigBuilder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        adConfigBuilder.showListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Only a MaterialDialog that has an input field is adjusted.
                if (dialog instanceof MaterialDialog) {
                    EditText et = ((MaterialDialog) dialog).getInputEditText();
                    if (et != null) {
                        et.setGravity(Gravity.TOP);
                        et.setMinLines(5);
                    }
                }
            }
        });
        return adConfigBuilder;
    }

    /**
     * Shared colour scheme for titles, content, both buttons and the background.
     */
    public static MaterialDialog.Builder createDialogBuilder(Context context) {
        return new MaterialDialog.Builder(context)
                .titleColorRes(R.color.black_333)
                .contentColorRes(R.color.gray_555)
                .positiveColorRes(R.color.red_ff5e62)
                .negativeColorRes(R.color.wp_grey_1)
                .backgroundColorRes(R.color.white);
    }

    /**
     * Inflates the same row layout the adapter uses, so the measured paint matches what is drawn.
     * The result is the widest entry plus 32 dp. An empty array yields just the 32 dp.
     */
    private static int measureMaxWidth(Context context, String[] entries) {
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_pref_drop_down_2_value_drop_down, null);
        TextPaint paint = textView.getPaint();
        float maxWidth = 0.0f;
        for (String entryText : entries) {
            float width = paint.measureText(entryText);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return (int) (maxWidth + DisplayUtils.dpToPxFloat(32.0f, textView.getContext()));
    }

    /**
     * The click listener reaches the context and popup only through weak references, so it does
     * not keep them alive. The callback runs only while the context still exists, and the popup is
     * dismissed after every click.
     */
    public static void showDropDown(Context context, View anchorView, String[] entries, int selectedIndex, Callback callback) {
        WeakReference<ListPopupWindow> popupRef;
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        ListPopupWindow mPopupMenu = new ListPopupWindow(context);
        popupRef = new WeakReference<ListPopupWindow>(mPopupMenu);
        mPopupMenu.setAnchorView(anchorView);
        final Callback callback2 = callback;
        final WeakReference<ListPopupWindow> weakReference = popupRef;
        int dropDownMaxWidth = measureMaxWidth(context, entries);
        int anchorWidth = anchorView.getWidth();
        // When the content is wider than the anchor, the popup is shifted left by the difference
        // so both right edges line up. For an anchor of 200 px and content of 260 px, the offset
        // is −60.
        if (dropDownMaxWidth > anchorWidth) {
            mPopupMenu.setContentWidth(dropDownMaxWidth);
            mPopupMenu.setHorizontalOffset(anchorWidth - dropDownMaxWidth);
        }

        mPopupMenu.setVerticalOffset(DisplayUtils.dpToPx((float) 8, context));
        mPopupMenu.setModal(true);
        mPopupMenu.setAdapter(new ArrayAdapter<String>(context, R.layout.item_pref_drop_down_2_value_drop_down, entries));
        mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (((Context) contextRef.get()) != null) {
                    callback2.onItemSelected(position);
                }
                ListPopupWindow anchor = (ListPopupWindow) weakReference.get();
                if (anchor != null) {
                    anchor.dismiss();
                }
            }
        });
        mPopupMenu.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_list_pop_up));
        mPopupMenu.show();

        // The list view is read only after show, and null is tolerated. Choice mode 1 is
        // ListView's single-choice mode.
        ListView listView = mPopupMenu.getListView();
        if (listView != null) {
            listView.setChoiceMode(1);
        }
        // An index out of range, such as −1, leaves nothing preselected.
        if (selectedIndex >= 0 && selectedIndex < entries.length) {
            mPopupMenu.setSelection(selectedIndex);
        }
    }

}
