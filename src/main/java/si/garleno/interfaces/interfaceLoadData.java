/*
 * Declares one no-argument callback, LoadData, for implementers to provide.
 */
package si.garleno.interfaces;

public interface interfaceLoadData {
      void LoadData();    
}
