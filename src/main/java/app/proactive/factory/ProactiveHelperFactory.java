/*
 * Supplies a c_2 by reading a Context from contextProvider and passing it to the module's c
 * method, with the result passed through ub.d_2.d. get does this through the static provideHelper,
 * which can also be called directly with a module and a Context.
 */
package app.proactive.factory;

import android.content.Context;

import pi.c_2;

import app.proactive.factory.a_2;

public final class ProactiveHelperFactory implements ub.b_2<c_2> {
   private final a_2 module;

   private final zc.a_2<Context> contextProvider;

   public ProactiveHelperFactory(a_2 module, zc.a_2<Context> contextProvider) {
      this.module = module;
      this.contextProvider = contextProvider;
   }

   public static ProactiveHelperFactory create(a_2 module, zc.a_2<Context> contextProvider) {
      return new ProactiveHelperFactory(module, contextProvider);
   }

   public static c_2 provideHelper(a_2 module, Context context) {
      return ub.d_2.d(module.c(context));
   }

   /**
    * Reads the Context from the provider and calls the module again on every call. Nothing is
    * cached here.
    */
   @Override
   public c_2 get() {
      return provideHelper(this.module, this.contextProvider.get());
   }
}
