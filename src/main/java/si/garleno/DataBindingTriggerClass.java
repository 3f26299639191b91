/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package si.garleno;

public class DataBindingTriggerClass {
}
