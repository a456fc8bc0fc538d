/*
 * Holds the settings of a node that sends a GET request to an events endpoint and turns them into
 * HTTP request parameters. Each optional query parameter has a boolean toggle, and a
 * BooleanReference marker ties that toggle to an Effect so the dialog shows the value widget only
 * while it is enabled. Multi-valued parameters are arrays of small WidgetGroup wrappers with fixed
 * choice lists; their persistors store them as one flat string array per config key. The static
 * MAPPERS list is built once at class load and sorted by priority. It supplies the Result Format
 * choices and is later handed to the request builder, which picks the mapper whose identifier
 * matches resultFormat.
 */
package com.bratavan.nodes.klaviyo.operation.getevents;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for the events GET operation; getRequestParams reads every field below, and
 * validate checks the two required ones.
 */
@SuppressWarnings("restriction")
final class GetEventsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Toggle for the attribution sparse fieldset; with loadDefaultIfAbsent, settings that lack
     * this key load as false rather than failing.
     */
    @Widget(title = "Set Fields[attribution]", //
            description = "Enable to set the optional field <b>Fields[attribution]</b>")
    @ValueReference(FieldsAttributionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsAttributionEnabled = false;

    /**
     * Marker type only: it names the toggle's value so the Effect on fieldsAttribution can react
     * to it.
     */
    private static final class FieldsAttributionEnabledRef //
            implements BooleanReference {
    }

    /**
     * Starts with one element holding the first allowed choice; the array is stored even while the
     * toggle is off, but getRequestParams ignores it then.
     */
    @Widget( //
            title = "Fields[attribution]", //
            description = """
                    For more information please visit \
                    https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsAttributionEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, //
            addButtonText = "Add")
    @Persistor(FieldsAttributionPersistor.class)
    Fields_Attribution[] fieldsAttribution = new Fields_Attribution[] { //
            new Fields_Attribution(FieldsAttributionPersistor.DEFAULT_ELEMENT_VALUE) //
    };

    /**
     * Converts the wrapper array to a plain String[] under a single key, so each element's text is
     * what lands in the settings.
     */
    private static final class FieldsAttributionPersistor
            implements NodeParametersPersistor<Fields_Attribution[]> {

        /**
         * Taken from the choices array itself, so the default element is always one of the offered
         * choices.
         */
        static final String DEFAULT_ELEMENT_VALUE =
                FIELDS_ATTRIBUTION_VALUES[0];

        static final String CONFIG_KEY = "fieldsAttribution";

        @Override
        public Fields_Attribution[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // The varargs default of getStringArray applies only when the key is absent; such
            // settings load as a one-element array holding the default value, not as an empty
            // array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                    DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Attribution::new) //
                    .toArray(Fields_Attribution[]::new);
        }

        @Override
        public void save(final Fields_Attribution[] obj,
                final NodeSettingsWO settings) {
            // Only each wrapper's text is kept; an element whose text was never set is stored as a
            // null entry.
            final var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key this persistor writes, matching CONFIG_KEY in load and save.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one string so the array widget can render each element as its own dropdown row backed
     * by the choices provider below.
     */
    static final class Fields_Attribution implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(FieldsAttributionChoicesProvider.class)
        String text;

        /**
         * No-argument constructor for instances created without a value; text stays null until
         * set.
         */
        Fields_Attribution() {}

        Fields_Attribution(final String text) {
            this.text = text;
        }

        private static final class FieldsAttributionChoicesProvider //
                implements StringChoicesProvider {

            @Override
            public List<String> choices(
                    final NodeParametersInput parametersInput) {
                // Returns a fixed-size list view over the shared constant array, so choices and
                // the persistor default come from the same source.
                return Arrays.asList(FIELDS_ATTRIBUTION_VALUES);
            }
        }
    }

    /**
     * The single allowed attribution field; index 0 also serves as the default element above.
     */
    private static final String[] FIELDS_ATTRIBUTION_VALUES = new String[] { //
            "id" //
    };

    /**
     * Toggle for the event sparse fieldset; when false, no fields[event] parameter is sent
     * whatever fieldsEvent holds.
     */
    @Widget(title = "Set Fields[event]", //
            description = "Enable to set the optional field <b>Fields[event]</b>")
    @ValueReference(FieldsEventEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsEventEnabled = false;

    /**
     * Marker referenced by the SHOW effect on fieldsEvent.
     */
    private static final class FieldsEventEnabledRef //
            implements BooleanReference {
    }

    /**
     * Defaults to a single element with the first event field, "datetime".
     */
    @Widget( //
            title = "Fields[event]", //
            description = """
                    For more information please visit \
                    https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsEventEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, //
            addButtonText = "Add")
    @Persistor(FieldsEventPersistor.class)
    Fields_Event[] fieldsEvent = new Fields_Event[] { //
            new Fields_Event(FieldsEventPersistor.DEFAULT_ELEMENT_VALUE) //
    };

    /**
     * Same array-to-string-array mapping as the attribution persistor, under the key
     * "fieldsEvent".
     */
    private static final class FieldsEventPersistor
            implements NodeParametersPersistor<Fields_Event[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_EVENT_VALUES[0];

        static final String CONFIG_KEY = "fieldsEvent";

        @Override
        public Fields_Event[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Settings without this key load as a one-element array holding "datetime".
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                    DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Event::new) //
                    .toArray(Fields_Event[]::new);
        }

        @Override
        public void save(final Fields_Event[] obj,
                final NodeSettingsWO settings) {
            // Element order is kept, so the saved order is the order of the repeated query
            // parameters later.
            final var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One dropdown row of the event fieldset array; its text becomes one fields[event] value.
     */
    static final class Fields_Event implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(FieldsEventChoicesProvider.class)
        String text;

        Fields_Event() {}

        Fields_Event(final String text) {
            this.text = text;
        }

        private static final class FieldsEventChoicesProvider //
                implements StringChoicesProvider {

            @Override
            public List<String> choices(
                    final NodeParametersInput parametersInput) {
                // Offers every entry of FIELDS_EVENT_VALUES as a choice.
                return Arrays.asList(FIELDS_EVENT_VALUES);
            }
        }
    }

    /**
     * Allowed event fields; the first entry doubles as the default element.
     */
    private static final String[] FIELDS_EVENT_VALUES = new String[] { //
            "datetime", //
            "event_properties", //
            "id", //
            "timestamp", //
            "uuid" //
    };

    /**
     * Toggle for the metric sparse fieldset.
     */
    @Widget(title = "Set Fields[metric]", //
            description = "Enable to set the optional field <b>Fields[metric]</b>")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled = false;

    /**
     * Marker referenced by the SHOW effect on fieldsMetric.
     */
    private static final class FieldsMetricEnabledRef //
            implements BooleanReference {
    }

    /**
     * Defaults to one element holding "created", the first metric field.
     */
    @Widget( //
            title = "Fields[metric]", //
            description = """
                    For more information please visit \
                    https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, //
            addButtonText = "Add")
    @Persistor(FieldsMetricPersistor.class)
    Fields_Metric[] fieldsMetric = new Fields_Metric[] { //
            new Fields_Metric(FieldsMetricPersistor.DEFAULT_ELEMENT_VALUE) //
    };

    /**
     * Stores the metric selections as a string array under "fieldsMetric".
     */
    private static final class FieldsMetricPersistor
            implements NodeParametersPersistor<Fields_Metric[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];

        static final String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Absent key yields a one-element array with "created".
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                    DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Metric::new) //
                    .toArray(Fields_Metric[]::new);
        }

        @Override
        public void save(final Fields_Metric[] obj,
                final NodeSettingsWO settings) {
            // Maps each wrapper to its text in order before writing.
            final var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One dropdown row of the metric fieldset array.
     */
    static final class Fields_Metric implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(FieldsMetricChoicesProvider.class)
        String text;

        Fields_Metric() {}

        Fields_Metric(final String text) {
            this.text = text;
        }

        private static final class FieldsMetricChoicesProvider //
                implements StringChoicesProvider {

            @Override
            public List<String> choices(
                    final NodeParametersInput parametersInput) {
                // The choices are exactly the metric field constants below.
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }
        }
    }

    /**
     * Allowed metric fields; index 0 is the default element.
     */
    private static final String[] FIELDS_METRIC_VALUES = new String[] { //
            "created", //
            "id", //
            "integration", //
            "name", //
            "updated" //
    };

    /**
     * Toggle for the profile sparse fieldset.
     */
    @Widget(title = "Set Fields[profile]", //
            description = "Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    /**
     * Marker referenced by the SHOW effect on fieldsProfile.
     */
    private static final class FieldsProfileEnabledRef //
            implements BooleanReference {
    }

    /**
     * Defaults to one element holding "created".
     */
    @Widget( //
            title = "Fields[profile]", //
            description = """
                    For more information please visit \
                    https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, //
            addButtonText = "Add")
    @Persistor(FieldsProfilePersistor.class)
    Fields_Profile[] fieldsProfile = new Fields_Profile[] { //
            new Fields_Profile(FieldsProfilePersistor.DEFAULT_ELEMENT_VALUE) //
    };

    /**
     * Stores the profile selections as a string array under "fieldsProfile".
     */
    private static final class FieldsProfilePersistor
            implements NodeParametersPersistor<Fields_Profile[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_VALUES[0];

        static final String CONFIG_KEY = "fieldsProfile";

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Absent key yields a one-element array with "created".
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                    DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Profile::new) //
                    .toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(final Fields_Profile[] obj,
                final NodeSettingsWO settings) {
            // Keeps element order; each text becomes one fields[profile] value.
            final var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One dropdown row of the profile fieldset array.
     */
    static final class Fields_Profile implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(FieldsProfileChoicesProvider.class)
        String text;

        Fields_Profile() {}

        Fields_Profile(final String text) {
            this.text = text;
        }

        private static final class FieldsProfileChoicesProvider //
                implements StringChoicesProvider {

            @Override
            public List<String> choices(
                    final NodeParametersInput parametersInput) {
                // Offers all profile fields, including the dotted location sub-fields, as separate
                // choices.
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }
    }

    /**
     * Allowed profile fields; dotted names such as location.city select a nested attribute, and
     * index 0 is the default element.
     */
    private static final String[] FIELDS_PROFILE_VALUES = new String[] { //
            "created", //
            "email", //
            "external_id", //
            "first_name", //
            "id", //
            "image", //
            "last_event_date", //
            "last_name", //
            "locale", //
            "location", //
            "location.address1", //
            "location.address2", //
            "location.city", //
            "location.country", //
            "location.ip", //
            "location.latitude", //
            "location.longitude", //
            "location.region", //
            "location.timezone", //
            "location.zip", //
            "organization", //
            "phone_number", //
            "properties", //
            "title", //
            "updated" //
    };

    /**
     * Toggle for the free-text filter expression.
     */
    @Widget(title = "Set Filter", //
            description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * Marker referenced by the SHOW effect on filter.
     */
    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text with no choices or validation here; the expression is sent exactly as typed, and
     * it starts as null.
     */
    @Widget( //
            title = "Filter", //
            description = """
                    For more information please visit \
                    https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>\
                    Allowed field(s)/operator(s):<br/>\
                    <tt>metric_id</tt>: <tt>equals</tt><br/>\
                    <tt>profile_id</tt>: <tt>equals</tt><br/>\
                    <tt>profile</tt>: <tt>has</tt><br/>\
                    <tt>metric</tt>: <tt>has</tt><br/>\
                    <tt>datetime</tt>: \
                    <tt>greater-or-equal</tt>, <tt>greater-than</tt>, \
                    <tt>less-or-equal</tt>, <tt>less-than</tt><br/>\
                    <tt>timestamp</tt>: \
                    <tt>greater-or-equal</tt>, <tt>greater-than</tt>, \
                    <tt>less-or-equal</tt>, <tt>less-than</tt>
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
    String filter = null;

    /**
     * Toggle for the related resources to include.
     */
    @Widget(title = "Set Include", //
            description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Marker referenced by the SHOW effect on include.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding "attributions".
     */
    @Widget( //
            title = "Include", //
            description = """
                    For more information please visit \
                    https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, //
            addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { //
            new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) //
    };

    /**
     * Stores the include selections as a string array under "include".
     */
    private static final class IncludePersistor
            implements NodeParametersPersistor<Include[]> {

        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Absent key yields a one-element array with "attributions".
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                    DEFAULT_ELEMENT_VALUE)) //
                    .map(Include::new) //
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // One string per selected relationship, in order.
            final var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One dropdown row of the include array; each element becomes its own include query parameter.
     */
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {}

        Include(final String text) {
            this.text = text;
        }

        private static final class IncludeChoicesProvider
                implements StringChoicesProvider {

            @Override
            public List<String> choices(
                    final NodeParametersInput parametersInput) {
                // Offers the three relationship names below.
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    /**
     * Allowed relationships; index 0 is the default element.
     */
    private static final String[] INCLUDE_VALUES = new String[] { //
            "attributions", //
            "metric", //
            "profile" //
    };

    /**
     * Toggle for the pagination cursor.
     */
    @Widget(title = "Set Page[cursor]", //
            description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * Marker referenced by the SHOW effect on pageCursor.
     */
    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Opaque cursor string, null until set; it is passed through unchanged when enabled.
     */
    @Widget( //
            title = "Page[cursor]", //
            description = """
                    For more information please visit \
                    https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
    String pageCursor = null;

    /**
     * Toggle for the page size; when false, no page[size] is sent even though pageSize keeps its
     * value.
     */
    @Widget(title = "Set Page[size]", //
            description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    /**
     * Marker referenced by the SHOW effect on pageSize.
     */
    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * The widget bounds this to 1..1000 through the two validation classes below; 200 is used only
     * when the user leaves it unchanged.
     */
    @Widget(title = "Page[size]", description = """
            Default: 200. Min: 1. Max: 1000.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, //
            maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 200;

    /**
     * Lower bound for the page-size input; a value of 0 is rejected in the dialog.
     */
    private static final class Page_SizeMinValidation //
            extends NumberInputWidgetValidation.MinValidation {

        @Override
        public double getMin() {
            return 1;
        }
    }

    /**
     * Upper bound for the page-size input; 1001 is rejected in the dialog.
     */
    private static final class Page_SizeMaxValidation //
            extends NumberInputWidgetValidation.MaxValidation {

        @Override
        public double getMax() {
            return 1000;
        }
    }

    /**
     * Toggle for the sort order.
     */
    @Widget(title = "Set Sort", //
            description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    /**
     * Marker referenced by the SHOW effect on sort.
     */
    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Single choice, defaulting to the first entry, "datetime"; it is read at instance creation,
     * after the static array below is set.
     */
    @Widget( //
            title = "Sort", //
            description = """
                    For more information please visit \
                    https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * Offers the four sort keys as the dropdown choices.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput parametersInput) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Each key appears plain and with a leading minus; under the JSON:API sort convention the
     * minus means descending order.
     */
    private static final String[] SORT_VALUES = new String[] { //
            "datetime", //
            "-datetime", //
            "timestamp", //
            "-timestamp" //
    };

    /**
     * Always sent as the revision header; the widget requires non-empty text, and validate repeats
     * that check.
     */
    @Widget(title = "Revision", //
            description = """
                    API endpoint revision (format: YYYY-MM-DD[.suffix])
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one entry in MAPPERS; its default is the first mapper after the
     * priority sort.
     */
    @Widget( //
            title = "Result Format", //
            description = """
                    <p>Specify how the response should be mapped to the table output. \
                    The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    	<li><b>Type:</b> </li>
                    	<li><b>Id:</b> The Event ID</li>
                    	<li><b>Attributes:</b> </li>
                    	<li><b>Relationships:</b> </li>
                    	<li><b>Links:</b> </li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """ //
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetEventsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared, mutable static list built in the static block; the choices provider and
     * getRequestParams both read this same instance.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift sends each element of the response's data array to its own row, with [#2]
        // taking that element's index. For data[1].id the value lands in rows[1][1], which is the
        // Id column, because the column indexes 0..4 follow the order of the addBodyColumn calls.
        MAPPERS.add(new TransformToTableMapper.Builder( //
        ).useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]" //
        ).addBodyColumn( //
                new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec() //
        ).addBodyColumn( //
                new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec() //
        ).addBodyColumn( //
                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec() //
        ).addBodyColumn( //
                new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec() //
        ).addBodyColumn( //
                new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec() //
        ).build());
        // Mapper that returns the response body without reshaping it.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_events"));
        // Ascending by priority, so the lowest priority value comes first and becomes the default
        // format; List.sort is stable, so equal priorities keep their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the Result Format dropdown from MAPPERS, so every offered identifier can be found by
     * pickResponseMapper.
     */
    private static final class GetEventsNodeParametersResponseMapperChoicesProvider //
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Rejects only null or empty values; a whitespace-only revision passes this check.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request in a fixed order: method and path, then the optional query parameters,
     * then the revision header, the body type, the response type and the mapper.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        // A fresh builder for each call, so repeated calls do not share parameters.
        final var builder = new HttpRequestParams.Builder();

        // path and method
        builder.setMethod("GET");
        // Relative path; it holds no path parameters, so nothing is substituted.
        builder.setPath("/api/events");

        // query and header parameters
        if (fieldsAttributionEnabled) {
            // Each selected element becomes its own query parameter with the same name, rather
            // than one joined value.
            Arrays.stream(fieldsAttribution) //
                    .forEach(v -> builder.addParam( //
                            new Param(ParamType.QUERY, "fields[attribution]", v.text)));
        }
        // For example, ["id","uuid"] adds two fields[event] parameters, in that order.
        if (fieldsEventEnabled) {
            Arrays.stream(fieldsEvent) //
                    .forEach(v -> builder.addParam( //
                            new Param(ParamType.QUERY, "fields[event]", v.text)));
        }
        // Only runs when the toggle is on; the stored array is ignored otherwise.
        if (fieldsMetricEnabled) {
            Arrays.stream(fieldsMetric) //
                    .forEach(v -> builder.addParam( //
                            new Param(ParamType.QUERY, "fields[metric]", v.text)));
        }
        // Dotted choices such as location.city are sent as the literal value.
        if (fieldsProfileEnabled) {
            Arrays.stream(fieldsProfile) //
                    .forEach(v -> builder.addParam( //
                            new Param(ParamType.QUERY, "fields[profile]", v.text)));
        }
        // Sends filter as it stands, which may still be null if the toggle was turned on without
        // entering text.
        if (filterEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "filter", filter));
        }
        // One include parameter per selected relationship.
        if (includeEnabled) {
            Arrays.stream(include) //
                    .forEach(v -> builder.addParam( //
                            new Param(ParamType.QUERY, "include", v.text)));
        }
        // Cursor is passed through as entered.
        if (pageCursorEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        // Passed as an int; the 1..1000 range comes only from the dialog widget.
        if (pageSizeEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        // Sends the single chosen sort key.
        if (sortEnabled) {
            builder.addParam( //
                    new Param(ParamType.QUERY, "sort", sort));
        }
        // The revision header is added unconditionally, which is why validate requires a value.
        builder.addParam( //
                new Param(ParamType.HEADER, "revision", revision));

        // request body
        builder.setBodyType(BodyType.NONE);

        // response type
        builder.setResponseType("application/vnd.api+json");

        // result/response mapping
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // Builds the request, using the mapper whose identifier matches resultFormat.
        return builder.build();
    }
}
