/*
 * Builds the application-level ContextProvider from an ApplicationModule, which build() requires
 * and setModule rejects when null. getContext() reads a DoubleCheck-wrapped module factory, so the
 * first call creates the Context and later calls return that same one.
 */
package app.inject;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import app.module.ApplicationModule;
import app.module.ApplicationModuleContextFactory;

public final class DaggerApplicationComponent implements ContextProvider {
  private Provider<Context> contextProvider;

  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.contextProvider = DoubleCheck.provider(ApplicationModuleContextFactory.create(builder.module));
  }

  @Override
  public Context getContext() {
    // No null check here; the activity and fragment components check this method's result
    // themselves.
    return contextProvider.get();
  }

  public static final class Builder {
    private ApplicationModule module;

    private Builder() {}

    public ContextProvider build() {
      if (module == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder setModule(ApplicationModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
