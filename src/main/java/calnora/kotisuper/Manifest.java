/*
 * Holds a custom permission name as a compile-time constant for code to reference.
 */
package calnora.kotisuper;

public final class Manifest {
  public static final class permission {
    public static final String kotisuper="baidu.push.permission.WRITE_PUSHINFOPROVIDER.calnora.kotisuper";
  }
}
