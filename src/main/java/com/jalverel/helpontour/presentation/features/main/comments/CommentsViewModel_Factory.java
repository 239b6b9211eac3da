/*
 * Builds CommentsViewModel objects for Dagger from seventeen injected providers covering comment,
 * post, reply, mention, like, report and block use cases, plus the user policy, a coroutine scope,
 * dispatchers, resources, logging and feature flags. The constructor only stores the providers, so
 * no dependency is resolved until get() runs. get() then asks every provider for a value and
 * passes all seventeen, in a fixed order, to newInstance, which calls the CommentsViewModel
 * constructor. create() and newInstance() are static entry points for callers that hold providers
 * or ready values respectively.
 */
package com.jalverel.helpontour.presentation.features.main.comments;

import com.jalverel.helpontour.core.ResourcesProvider;
import com.jalverel.helpontour.core.coroutines.CancelableMainScope;
import com.jalverel.helpontour.core.coroutines.DispatcherProvider;
import com.jalverel.helpontour.core.featureFlags.FeatureFlagsProvider;
import com.jalverel.helpontour.core.logging.HandleLoggingUseCase;
import com.jalverel.helpontour.domain.block.BlockUseCase;
import com.jalverel.helpontour.domain.comment.DeleteCommentUseCase;
import com.jalverel.helpontour.domain.comment.GetCommentsUseCase;
import com.jalverel.helpontour.domain.comment.GetRepliesUseCase;
import com.jalverel.helpontour.domain.comment.SendCommentUseCase;
import com.jalverel.helpontour.domain.configuration.postWithComments.GetCommentsConfigurationUseCase;
import com.jalverel.helpontour.domain.like.UpdateLikeStateUseCase;
import com.jalverel.helpontour.domain.post.GetPostUseCase;
import com.jalverel.helpontour.domain.report.ReportUseCase;
import com.jalverel.helpontour.domain.user.GetUsersToMentionUseCase;
import com.jalverel.helpontour.domain.user.IsOwnUserUseCase;
import com.jalverel.helpontour.presentation.usecase.userpolicy.UserPolicy;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds one Provider per CommentsViewModel constructor argument. The field set must stay in step
 * with that constructor, because get() forwards them one to one.
 */
public final class CommentsViewModel_Factory implements Factory<CommentsViewModel> {
  private final Provider<GetCommentsConfigurationUseCase> getCommentsConfigurationUseCaseProvider;

  private final Provider<GetPostUseCase> getPostUseCaseProvider;

  private final Provider<GetCommentsUseCase> getCommentsUseCaseProvider;

  private final Provider<GetRepliesUseCase> getRepliesUseCaseProvider;

  private final Provider<SendCommentUseCase> sendCommentUseCaseProvider;

  private final Provider<GetUsersToMentionUseCase> getUsersToMentionUseCaseProvider;

  private final Provider<DeleteCommentUseCase> deleteCommentUseCaseProvider;

  private final Provider<ReportUseCase> reportUseCaseProvider;

  private final Provider<BlockUseCase> blockUseCaseProvider;

  private final Provider<IsOwnUserUseCase> isOwnUserUseCaseProvider;

  private final Provider<UpdateLikeStateUseCase> updateLikeStateUseCaseProvider;

  private final Provider<UserPolicy> userPolicyProvider;

  /**
   * This provider feeds the CancelableMainScope argument: newInstance receives its value as scope
   * and passes it on as the thirteenth constructor argument.
   */
  private final Provider<CancelableMainScope> fetchUsersToMentionScopeProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<ResourcesProvider> resourcesProvider;

  private final Provider<HandleLoggingUseCase> handleLoggingUseCaseProvider;

  private final Provider<FeatureFlagsProvider> featureFlagsProvider;

  /**
   * The constructor only stores references and calls no provider, so building the factory does not
   * force any binding to be created. Arguments arrive in the same order in which create() passes
   * them.
   */
  public CommentsViewModel_Factory(
      Provider<GetCommentsConfigurationUseCase> getCommentsConfigurationUseCaseProvider,
      Provider<GetPostUseCase> getPostUseCaseProvider,
      Provider<GetCommentsUseCase> getCommentsUseCaseProvider,
      Provider<GetRepliesUseCase> getRepliesUseCaseProvider,
      Provider<SendCommentUseCase> sendCommentUseCaseProvider,
      Provider<GetUsersToMentionUseCase> getUsersToMentionUseCaseProvider,
      Provider<DeleteCommentUseCase> deleteCommentUseCaseProvider,
      Provider<ReportUseCase> reportUseCaseProvider, Provider<BlockUseCase> blockUseCaseProvider,
      Provider<IsOwnUserUseCase> isOwnUserUseCaseProvider,
      Provider<UpdateLikeStateUseCase> updateLikeStateUseCaseProvider,
      Provider<UserPolicy> userPolicyProvider,
      Provider<CancelableMainScope> fetchUsersToMentionScopeProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<ResourcesProvider> resourcesProvider,
      Provider<HandleLoggingUseCase> handleLoggingUseCaseProvider,
      Provider<FeatureFlagsProvider> featureFlagsProvider) {
    // The fields are final and assigned once, so a factory instance uses the same seventeen
    // providers for its whole lifetime.
    this.getCommentsConfigurationUseCaseProvider = getCommentsConfigurationUseCaseProvider;
    this.getPostUseCaseProvider = getPostUseCaseProvider;
    this.getCommentsUseCaseProvider = getCommentsUseCaseProvider;
    this.getRepliesUseCaseProvider = getRepliesUseCaseProvider;
    this.sendCommentUseCaseProvider = sendCommentUseCaseProvider;
    this.getUsersToMentionUseCaseProvider = getUsersToMentionUseCaseProvider;
    this.deleteCommentUseCaseProvider = deleteCommentUseCaseProvider;
    this.reportUseCaseProvider = reportUseCaseProvider;
    this.blockUseCaseProvider = blockUseCaseProvider;
    this.isOwnUserUseCaseProvider = isOwnUserUseCaseProvider;
    this.updateLikeStateUseCaseProvider = updateLikeStateUseCaseProvider;
    this.userPolicyProvider = userPolicyProvider;
    this.fetchUsersToMentionScopeProvider = fetchUsersToMentionScopeProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.resourcesProvider = resourcesProvider;
    this.handleLoggingUseCaseProvider = handleLoggingUseCaseProvider;
    this.featureFlagsProvider = featureFlagsProvider;
  }

  @Override
  public CommentsViewModel get() {
    // Calls each provider's get() left to right, from the configuration use case through to the
    // feature flags, and then constructs the view model. Every call repeats this, and newInstance
    // always uses new, so two calls give two distinct CommentsViewModel objects, each holding
    // whatever instances the bindings hand out at that moment. If any provider throws, no view
    // model is made and the exception propagates to the caller.
    return newInstance(getCommentsConfigurationUseCaseProvider.get(), getPostUseCaseProvider.get(), getCommentsUseCaseProvider.get(), getRepliesUseCaseProvider.get(), sendCommentUseCaseProvider.get(), getUsersToMentionUseCaseProvider.get(), deleteCommentUseCaseProvider.get(), reportUseCaseProvider.get(), blockUseCaseProvider.get(), isOwnUserUseCaseProvider.get(), updateLikeStateUseCaseProvider.get(), userPolicyProvider.get(), fetchUsersToMentionScopeProvider.get(), dispatcherProvider.get(), resourcesProvider.get(), handleLoggingUseCaseProvider.get(), featureFlagsProvider.get());
  }

  /**
   * A static alternative to the constructor with the identical parameter order; it adds no checks
   * and no caching.
   */
  public static CommentsViewModel_Factory create(
      Provider<GetCommentsConfigurationUseCase> getCommentsConfigurationUseCaseProvider,
      Provider<GetPostUseCase> getPostUseCaseProvider,
      Provider<GetCommentsUseCase> getCommentsUseCaseProvider,
      Provider<GetRepliesUseCase> getRepliesUseCaseProvider,
      Provider<SendCommentUseCase> sendCommentUseCaseProvider,
      Provider<GetUsersToMentionUseCase> getUsersToMentionUseCaseProvider,
      Provider<DeleteCommentUseCase> deleteCommentUseCaseProvider,
      Provider<ReportUseCase> reportUseCaseProvider, Provider<BlockUseCase> blockUseCaseProvider,
      Provider<IsOwnUserUseCase> isOwnUserUseCaseProvider,
      Provider<UpdateLikeStateUseCase> updateLikeStateUseCaseProvider,
      Provider<UserPolicy> userPolicyProvider,
      Provider<CancelableMainScope> fetchUsersToMentionScopeProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<ResourcesProvider> resourcesProvider,
      Provider<HandleLoggingUseCase> handleLoggingUseCaseProvider,
      Provider<FeatureFlagsProvider> featureFlagsProvider) {
    return new CommentsViewModel_Factory(getCommentsConfigurationUseCaseProvider, getPostUseCaseProvider, getCommentsUseCaseProvider, getRepliesUseCaseProvider, sendCommentUseCaseProvider, getUsersToMentionUseCaseProvider, deleteCommentUseCaseProvider, reportUseCaseProvider, blockUseCaseProvider, isOwnUserUseCaseProvider, updateLikeStateUseCaseProvider, userPolicyProvider, fetchUsersToMentionScopeProvider, dispatcherProvider, resourcesProvider, handleLoggingUseCaseProvider, featureFlagsProvider);
  }

  /**
   * Constructs the view model directly, without providers. The seventeen arguments are forwarded
   * positionally, so their order here must match the CommentsViewModel constructor. For example,
   * DispatcherProvider is the fourteenth argument both in this signature and in the call below,
   * and ResourcesProvider is the fifteenth.
   */
  public static CommentsViewModel newInstance(GetCommentsConfigurationUseCase gccuc,
      GetPostUseCase gpuc, GetCommentsUseCase gcuc, GetRepliesUseCase gruc, SendCommentUseCase scuc,
      GetUsersToMentionUseCase gutmuc, DeleteCommentUseCase dcuc, ReportUseCase ruc,
      BlockUseCase buc, IsOwnUserUseCase iouuc, UpdateLikeStateUseCase ulsuc, UserPolicy policy,
      CancelableMainScope scope, DispatcherProvider dispatcherProvider,
      ResourcesProvider resourcesProvider, HandleLoggingUseCase hluc,
      FeatureFlagsProvider featureFlagsProvider) {
    return new CommentsViewModel(gccuc, gpuc, gcuc, gruc, scuc, gutmuc, dcuc, ruc, buc, iouuc, ulsuc, policy, scope, dispatcherProvider, resourcesProvider, hluc, featureFlagsProvider);
  }
}
