/*
 * Supplies PostRepositoryImpl objects to a Dagger graph by holding three javax.inject providers
 * and, on each get(), pulling a PostApi, LikeApi and FeatureFlagsProvider from them. It then hands
 * those values to the constructor through newInstance.
 */
package com.jalverel.helpontour.data.post;

import com.jalverel.helpontour.core.featureFlags.FeatureFlagsProvider;
import com.jalverel.helpontour.data.like.LikeApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PostRepositoryImpl_Factory implements Factory<PostRepositoryImpl> {
  private final Provider<PostApi> postApiProvider;

  private final Provider<LikeApi> likeApiProvider;

  private final Provider<FeatureFlagsProvider> featureFlagsProvider;

  public PostRepositoryImpl_Factory(Provider<PostApi> postApiProvider,
      Provider<LikeApi> likeApiProvider, Provider<FeatureFlagsProvider> featureFlagsProvider) {
    this.postApiProvider = postApiProvider;
    this.likeApiProvider = likeApiProvider;
    this.featureFlagsProvider = featureFlagsProvider;
  }

  @Override
  public PostRepositoryImpl get() {
    // The providers are read at call time, not at construction, so each get() sees whatever the
    // three bindings return then, and nothing is cached here.
    return newInstance(postApiProvider.get(), likeApiProvider.get(), featureFlagsProvider.get());
  }

  public static PostRepositoryImpl_Factory create(Provider<PostApi> postApiProvider,
      Provider<LikeApi> likeApiProvider, Provider<FeatureFlagsProvider> featureFlagsProvider) {
    return new PostRepositoryImpl_Factory(postApiProvider, likeApiProvider, featureFlagsProvider);
  }

  /**
   * This static path skips the providers entirely, for callers that already hold the three
   * dependencies.
   */
  public static PostRepositoryImpl newInstance(PostApi postApi, LikeApi likeApi,
      FeatureFlagsProvider featureFlagsProvider) {
    return new PostRepositoryImpl(postApi, likeApi, featureFlagsProvider);
  }
}
