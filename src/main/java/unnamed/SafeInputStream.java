package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands BitmapFactory a stream whose skip() goes all the way: an asset stream may skip fewer
 * bytes than asked, which the decoder takes for the end of the data.
 */
public final class SafeInputStream extends FilterInputStream {

    public SafeInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long total = 0;
        while (total < n) {
            long skipped = in.skip(n - total);
            if (skipped == 0) {
                // Nothing skipped: read one byte to tell a stall from the end of the stream.
                if (read() < 0) {
                    break;
                }
                skipped = 1;
            }
            total += skipped;
        }
        return total;
    }
}
