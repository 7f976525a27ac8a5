// Stand-in for androidx.databinding.DataBinderMapper (databinding-runtime is not served).
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Turns an inflated layout into its binding class. Each module has one mapper for its own layouts
 * and names the mappers of the modules it depends on in collectDependencies.
 */
public abstract class DataBinderMapper {
    /**
     * Returns the binding for the layout whose root is view, or null when the layout is not one of
     * this mapper's.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /**
     * The same for a merge layout that inflated several roots.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /**
     * Layout id for a "layout/name_0" root tag; 0 when unknown. No mapper here needs it.
     */
    public int getLayoutId(String tag) {
        return 0;
    }

    /**
     * Name of a BR id; null when unknown. No mapper here has BR ids.
     */
    public String convertBrIdToString(int id) {
        return null;
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
