package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil creates (a build normally generates it): it hands
 * layout lookups to this module's mapper, com.rentalio.epubreader.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.rentalio.epubreader.DataBinderMapperImpl());
    }
}
