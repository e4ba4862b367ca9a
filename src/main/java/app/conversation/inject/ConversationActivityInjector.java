/*
 * Static setters that each write one dependency straight into a field of a ConversationActivity,
 * with no null check and no copy. Whatever assembles the activity calls them before the activity
 * uses those fields, and a field that no setter reached keeps Java's default of null.
 */
package app.conversation.inject;

import app.conversation.inject.q_2;

import yd.l0_2;

import zendesk.messaging.android.internal.conversationscreen.ConversationActivity;

public final class ConversationActivityInjector {
    public static void injectPresenter(ConversationActivity conversationActivity, q_2 presenter){
        conversationActivity.c = presenter;
    }

    public static void injectRouter(ConversationActivity conversationActivity, rg.a_2 router){
        conversationActivity.h = router;
    }

    public static void injectRepository(ConversationActivity conversationActivity, zg.a_2 repository){
        conversationActivity.i = repository;
    }

    public static void injectViewModel(ConversationActivity conversationActivity, ag.c_2 viewModel){
        conversationActivity.e = viewModel;
    }

    public static void injectHelper(ConversationActivity conversationActivity, l0_2 helper){
        conversationActivity.d = helper;
    }

    /**
     * This takes the same type as injectAttachmentUploader but fills a different field, so the
     * compiler can't catch a swapped call; each instance must go to its matching method.
     */
    public static void injectAttachmentHandler(ConversationActivity conversationActivity, ag.e_2 attachmentHandler){
        conversationActivity.f = attachmentHandler;
    }

    public static void injectAttachmentUploader(ConversationActivity conversationActivity, ag.e_2 attachmentUploader){
        conversationActivity.g = attachmentUploader;
    }
}
