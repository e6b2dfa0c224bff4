/*
 * Small helpers around support-library fragment transactions: reuse or begin a transaction, queue
 * removal of the fragment in a container, and replace the content of R.id.container.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import evveto.runningapp.runningtracker.R;

public final class FragmentUtils {
    public static FragmentTransaction getTransaction(FragmentManager fm, FragmentTransaction ft) {
        return ft == null ? fm.beginTransaction() : ft;
    }

    /**
     * When no fragment sits at id, ft is returned unchanged, possibly null. A transaction is begun
     * only if there is something to remove, and the caller must commit it.
     */
    public static FragmentTransaction getTransactionWithFragment(FragmentManager fm, FragmentTransaction ft, int id) {
        Fragment fragment = fm.findFragmentById(id);
        if (fragment != null) {
            ft = getTransaction(fm, ft);
            ft.remove(fragment);
        }

        return ft;
    }

    public static void replaceFragment(FragmentManager fm, Fragment to, String name) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, to, name);
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // but the change may then be lost on restore. Any exception is printed and swallowed.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
