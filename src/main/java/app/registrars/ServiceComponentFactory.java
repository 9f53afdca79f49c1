package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * {@link ComponentFactory} that binds {@code CustomRemoteModel} to a provider of {@code com.google.mlkit.common.internal.model.zzg}.
 */
public final class ServiceComponentFactory implements ComponentFactory {
    public static final ServiceComponentFactory INSTANCE = new ServiceComponentFactory();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Keys the binding by CustomRemoteModel, so SetComponentFactory receives it among its entries.
        return new com.google.mlkit.common.model.RemoteModelManager.RemoteModelManagerRegistration(com.google.mlkit.common.model.CustomRemoteModel.class, (com.google.firebase.inject.Provider) componentContainer.getProvider(com.google.mlkit.common.internal.model.zzg.class));
    }
}
