/*
 * Static setters for a ConversationComposeActivity, each assigning its argument to one field of
 * the activity without checks. It covers the same kinds of argument as
 * ConversationActivityInjector except the router, repository and helper. The two attachment
 * setters share a type, so callers must not swap them.
 */
package app.conversation.inject;

import app.conversation.inject.q_2;

import zendesk.messaging.android.internal.conversationscreen.ConversationComposeActivity;

public final class ConversationComposeActivityInjector {
    public static void injectPresenter(ConversationComposeActivity conversationComposeActivity, q_2 presenter){
        conversationComposeActivity.c = presenter;
    }

    public static void injectViewModel(ConversationComposeActivity conversationComposeActivity, ag.c_2 viewModel){
        conversationComposeActivity.d = viewModel;
    }

    public static void injectAttachmentHandler(ConversationComposeActivity conversationComposeActivity, ag.e_2 attachmentHandler){
        conversationComposeActivity.e = attachmentHandler;
    }

    public static void injectAttachmentUploader(ConversationComposeActivity conversationComposeActivity, ag.e_2 attachmentUploader){
        conversationComposeActivity.f = attachmentUploader;
    }
}
