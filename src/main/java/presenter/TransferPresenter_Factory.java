/*
 * Builds a new TransferPresenter on each get() call, taking the Context from the provider at that
 * moment. create() wraps a Context provider in such a factory.
 */
package presenter;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/** Makes the TransferPresenter that DaggerFragmentComponent hands to MyLinkFragment. */
public final class TransferPresenter_Factory implements Factory<TransferPresenter> {
  private final Provider<Context> contextProvider;

  public TransferPresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TransferPresenter get() {
    // No instance is cached here, so every call yields a separate presenter.
    return new TransferPresenter(contextProvider.get());
  }

  public static Factory<TransferPresenter> create(Provider<Context> contextProvider) {
    return new TransferPresenter_Factory(contextProvider);
  }
}
