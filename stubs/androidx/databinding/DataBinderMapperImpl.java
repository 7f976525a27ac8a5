// Stand-in for the androidx.databinding.DataBinderMapperImpl that the data-binding compiler
// generates for the app: it collects the app's mapper and the purchase module's mapper.
package androidx.databinding;

/**
 * The mapper DataBindingUtil uses. The app's mapper names its dependencies itself (the purchase
 * module's mapper and the empty baseAdapters one); the module's mapper is added here as well, so
 * its layouts resolve even if the app's list changes. Each mapper class is added once.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.ixralin.android.ringtones.DataBinderMapperImpl());
        addMapper(new com.tp.inappbilling.DataBinderMapperImpl());
    }
}
