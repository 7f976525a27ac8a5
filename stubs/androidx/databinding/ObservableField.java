// Stand-in for androidx.databinding.ObservableField (databinding-runtime is not served).
package androidx.databinding;

/**
 * An observable holder of one value. set notifies the callbacks only when the value changes.
 */
public class ObservableField<T> extends BaseObservable {
    private T mValue;

    public ObservableField(T value) {
        mValue = value;
    }

    public ObservableField() {
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
