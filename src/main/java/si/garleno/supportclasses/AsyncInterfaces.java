/*
 * Groups a callback that a task uses to report a String result.
 */
package si.garleno.supportclasses;

public class AsyncInterfaces {

    public interface AsyncResponseBoolean {
        void taskFinished(String result);
    }

}
