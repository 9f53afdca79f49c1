package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by name. It joins the app's mapper, which brings in the
 * mappers of the modules the app depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.cyvabex.family.android.DataBinderMapperImpl());
  }
}
