package androidx.xr.arcore;

/** Resources for ArCore. */
public final class R_2 {

  private R_2() {}
}
