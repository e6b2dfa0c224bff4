/*
 * Wraps one upload of the uploader's file to its own URL as a Runnable. The returned flag is
 * dropped, so only the callback reports the outcome.
 */
package unnamed;

import java.io.File;

public final class UploadTask implements Runnable {
    final FileUploader uploader;

    public UploadTask(FileUploader fileUploader) {
        this.uploader = fileUploader;
    }

    @Override
    public final void run() {
        uploader.upload(new File(uploader.filePath), uploader.uploadUrl);
    }
}
