// Stand-in for androidx.databinding.DataBindingComponent (databinding-runtime is not served; the
// data-binding compiler normally generates this interface). No binding adapter here needs one.
package androidx.databinding;

/**
 * Holds the binding-adapter instances of an app. The layouts of this project bind no adapters, so
 * the interface has no members and bindings are made with a null component.
 */
public interface DataBindingComponent {
}
