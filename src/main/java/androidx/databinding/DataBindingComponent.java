package androidx.databinding;

/**
 * The component interface that the data binding compiler generates into every app that uses data
 * binding; DataBinderMapper's methods take it. This app declares no binding adapters that need an
 * instance, so it has no methods.
 */
public interface DataBindingComponent {
}
