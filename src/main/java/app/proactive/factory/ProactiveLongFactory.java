/*
 * Supplies an ld.a_2<Long> by calling the module's b method and passing the result through
 * ub.d_2.d, both from get and from the static provideLong.
 */
package app.proactive.factory;

import app.proactive.factory.a_2;

public final class ProactiveLongFactory implements ub.b_2<ld.a_2<Long>> {
   private final a_2 module;

   public ProactiveLongFactory(a_2 module) {
      this.module = module;
   }

   public static ProactiveLongFactory create(a_2 module) {
      return new ProactiveLongFactory(module);
   }

   public static ld.a_2<Long> provideLong(a_2 module) {
      return ub.d_2.d(module.b());
   }

   @Override
   public ld.a_2<Long> get() {
      return provideLong(this.module);
   }
}
