package si.garleno.domain;

import java.io.Serializable;

/**
 * The owner of an Asset. Nothing reads its fields yet; it is Serializable because Asset is.
 */
public class MySubject implements Serializable {
}
