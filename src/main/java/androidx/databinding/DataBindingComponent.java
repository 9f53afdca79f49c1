package androidx.databinding;

/** The component that the data-binding compiler makes per app; this app's binding adapters are all static. */
public interface DataBindingComponent {
}
