/*
 * Implements Module; the constructor accepts a ModuleConfig but keeps nothing from it.
 */
package adapter;

import c4.ModuleConfig;

public final class ModuleAdapter implements Module {
  public ModuleAdapter(ModuleConfig config) {}
}
