/*
 * Supplies a ProactiveMessagingService by taking a u_2 from apiProvider and passing it to the
 * module's a method. The result goes through ub.d_2.d before it is returned.
 */
package app.proactive.factory;

import af.u_2;

import app.proactive.factory.a_2;

import zendesk.android.internal.proactivemessaging.ProactiveMessagingService;

public final class ProactiveMessagingServiceFactory implements ub.b_2<ProactiveMessagingService> {
   private final a_2 module;

   private final zc.a_2<u_2> apiProvider;

   public ProactiveMessagingServiceFactory(a_2 module, zc.a_2<u_2> apiProvider) {
      this.module = module;
      this.apiProvider = apiProvider;
   }

   public static ProactiveMessagingServiceFactory create(a_2 module, zc.a_2<u_2> apiProvider) {
      return new ProactiveMessagingServiceFactory(module, apiProvider);
   }

   public static ProactiveMessagingService provideService(a_2 module, u_2 api) {
      return ub.d_2.d(module.a(api));
   }

   /**
    * Fetches the u_2 from the provider and builds the service through the module on every call,
    * without caching.
    */
   @Override
   public ProactiveMessagingService get() {
      return provideService(this.module, apiProvider.get());
   }
}
