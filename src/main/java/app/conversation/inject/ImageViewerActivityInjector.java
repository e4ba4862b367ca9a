/*
 * Static setters that assign an ImageViewerActivity's dependencies one field at a time, without
 * checks. The set matches ConversationActivityInjector's except the repository and helper, and the
 * handler and uploader setters take one type, so only the method chosen keeps those two apart.
 */
package app.conversation.inject;

import app.conversation.inject.q_2;

import zendesk.messaging.android.internal.conversationscreen.ImageViewerActivity;

public final class ImageViewerActivityInjector {
    public static void injectPresenter(ImageViewerActivity instance, q_2 presenter) {
        instance.d = presenter;
    }

    public static void injectRouter(ImageViewerActivity instance, rg.a_2 router) {
        instance.h = router;
    }

    public static void injectViewModel(ImageViewerActivity instance, ag.c_2 viewModel) {
        instance.e = viewModel;
    }

    public static void injectAttachmentHandler(ImageViewerActivity instance, ag.e_2 attachmentHandler) {
        instance.f = attachmentHandler;
    }

    public static void injectAttachmentUploader(ImageViewerActivity instance, ag.e_2 attachmentUploader) {
        instance.g = attachmentUploader;
    }
}
