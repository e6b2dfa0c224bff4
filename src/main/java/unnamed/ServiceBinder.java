/*
 * A Binder that holds a Service, so local clients can reach it after they bind.
 */
package unnamed;

import android.app.Service;
import android.os.Binder;

public final class ServiceBinder<T extends Service> extends Binder {
    public T service = null;

    public ServiceBinder(T _service) {
        this.service = _service;
    }
}
