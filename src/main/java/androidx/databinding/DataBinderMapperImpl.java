package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name, as the data-binding compiler generates it for
 * the app: it merges the app's own mapper (and through it the mappers of the binding libraries).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new si.garleno.DataBinderMapperImpl());
  }
}
