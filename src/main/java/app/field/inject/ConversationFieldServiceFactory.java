/*
 * Builds a ConversationFieldService by passing the settings store to the module's a method and
 * returning that result after d_2.d.
 */
package app.field.inject;

import af.u_2;

import app.field.inject.a_2;

import ub.d_2;

import zendesk.messaging.android.internal.validation.ConversationFieldService;

public final class ConversationFieldServiceFactory implements ub.b_2<ConversationFieldService> {

    public static ConversationFieldService createConversationFieldService(a_2 module, u_2 settingsStore){
        return d_2.d(module.a(settingsStore));
    }
}
