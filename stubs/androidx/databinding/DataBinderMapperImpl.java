package androidx.databinding;

/**
 * Stand-in: the app-level mapper that DataBindingUtil creates, which the data binding compiler of a
 * Gradle build generates into the app; it hands layout lookups to this module's mapper,
 * com.rentalio.epubreader.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.rentalio.epubreader.DataBinderMapperImpl());
    }
}
