package androidx.databinding;

/**
 * The component interface that the data-binding compiler generates for the app: it lists getters
 * for instance binding adapters. The app and the binding libraries it uses have only static ones,
 * so it is empty.
 */
public interface DataBindingComponent {
}
