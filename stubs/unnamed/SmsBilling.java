package unnamed;

/**
 * Stand-in for the SMS billing service the game sells its charge points through: the real one
 * sends the charge message and hears back from the operator, which cannot be reached here. It
 * sends nothing and always answers unpaid; only a test may set it to answer paid.
 */
final class SmsBilling {
   /** The answer given to every charge; nothing in the game sets it. */
   static boolean paid = false;

   private SmsBilling() {
   }

   /**
    * Asks for the charge to be sent; true when it was paid.
    */
   static boolean send(ChargeInfo charge) {
      return paid;
   }
}
