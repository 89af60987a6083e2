/*
 * Exposes the package-prefixed C2D_MESSAGE permission name as a string constant.
 */
package com.belnorix.remotecontrolforcatjoke;

public final class Manifest {
  public final static class permission {
    public final static String C2D_MESSAGE = "com.belnorix.remotecontrolforcatjoke.permission.C2D_MESSAGE";
  }
}
