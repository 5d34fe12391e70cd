/*
 * Holds one menu entry's key, visible label and hint text; it has no behaviour.
 */
package app.actions;

public final class MenuItem {
   public final String hint;
   public final String key;
   public final String label;

   public MenuItem(String key, String label, String hint) {
      super();
      this.key = key;
      this.label = label;
      this.hint = hint;
   }
}
