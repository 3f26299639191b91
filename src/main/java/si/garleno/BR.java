package si.garleno;

/**
 * Binding resource ids of the data-binding layouts, as the data-binding compiler generates them. The
 * layouts declare no variables, so only the "all properties" id exists.
 */
public class BR {
  public static final int _all = 0;
}
