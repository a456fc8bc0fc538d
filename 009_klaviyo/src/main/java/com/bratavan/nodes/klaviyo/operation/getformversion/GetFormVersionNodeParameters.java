/*
 * Holds the dialog settings for a GET request on one form version and turns them into request
 * parameters. The required ID fills the path and the revision goes into a header. Three optional
 * string lists (form-version fields, form fields, include) are sent as query parameters only while
 * their checkboxes are on. Each list has its own persistor, which stores the entries as a plain
 * string array, and its own choices provider tied to a fixed value array. The chosen result format
 * names one of the response mappers built in the static block, and the first mapper after sorting
 * is also the default.
 */
package com.bratavan.nodes.klaviyo.operation.getformversion;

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
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetFormVersionNodeParameters implements HttpRequestNodeParameters {

    /**
     * Saves the include list as a string array under a single key and rebuilds the wrapper objects
     * from it on load.
     */
    private static final class IncludePersistor
            implements NodeParametersPersistor<Include[]> {

        /**
         * Reads the outer INCLUDE_VALUES array, so the default element is whatever that array
         * lists first.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // When the key is absent, getStringArray returns the one-element default array, so old
            // settings load as a list holding the first allowed value. Each string is then wrapped
            // through the text constructor.
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Only each element's text is written, which is why load can rebuild elements from
            // plain strings.
            var stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // A single path with one key, matching the one key that save writes.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one string so the array widget can show each entry as its own row with a dropdown.
     */
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }

        /**
         * Offers exactly the entries of INCLUDE_VALUES and ignores the input context.
         */
        private static final class IncludeChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(
                    final NodeParametersInput context
            ) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    /**
     * Uses the same scheme as IncludePersistor for the form-version field list, under its own key,
     * with FIELDS_FORM_VERSION_VALUES[0] as the fallback element.
     */
    private static final class Fields_Form_VersionPersistor
            implements NodeParametersPersistor<Fields_Form_Version[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FORM_VERSION_VALUES[0];

        static final String CONFIG_KEY = "fieldsFormVersion";

        @Override
        public Fields_Form_Version[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Form_Version::new).toArray(Fields_Form_Version[]::new);
        }

        @Override
        public void save(final Fields_Form_Version[] obj, final NodeSettingsWO settings) {
            var stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    static final class Fields_Form_Version implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Form_VersionChoicesProvider.class)
        String text;

        Fields_Form_Version() {
        }

        Fields_Form_Version(final String text) {
            this.text = text;
        }

        private static final class Fields_Form_VersionChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(
                    final NodeParametersInput context
            ) {
                return Arrays.asList(FIELDS_FORM_VERSION_VALUES);
            }
        }
    }

    /**
     * Uses the same scheme as IncludePersistor for the form field list, under its own key, with
     * FIELDS_FORM_VALUES[0] as the fallback element.
     */
    private static final class Fields_FormPersistor
            implements NodeParametersPersistor<Fields_Form[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FORM_VALUES[0];

        static final String CONFIG_KEY = "fieldsForm";

        @Override
        public Fields_Form[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Form::new).toArray(Fields_Form[]::new);
        }

        @Override
        public void save(final Fields_Form[] obj, final NodeSettingsWO settings) {
            var stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    static final class Fields_Form implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FormChoicesProvider.class)
        String text;

        Fields_Form() {
        }

        Fields_Form(final String text) {
            this.text = text;
        }

        private static final class Fields_FormChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(
                    final NodeParametersInput context
            ) {
                return Arrays.asList(FIELDS_FORM_VALUES);
            }
        }
    }

    /**
     * Starts as null, so a fresh node fails validate until an ID is entered. loadDefaultIfAbsent
     * lets settings saved without this key still load.
     */
    @Widget(title = "Id", description = """
            The ID of the form version
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Controls both whether the list below is shown, through its value reference, and whether
     * getRequestParams sends the list at all.
     */
    @Widget(title = "Set Fields[form Version]", description = """
            Enable to set the optional field <b>Fields[form Version]</b>\
            """)
    @ValueReference(FieldsFormVersionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFormVersionEnabled = false;

    private static final class FieldsFormVersionEnabledRef implements BooleanReference {
    }

    /**
     * A hidden list keeps its entries; they are simply not sent while the checkbox is off. The
     * default is one element holding the first allowed value.
     */
    @Widget(title = "Fields[form Version]", description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFormVersionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(value = Fields_Form_VersionPersistor.class)
    Fields_Form_Version[] fieldsFormVersion = {
            new Fields_Form_Version(Fields_Form_VersionPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Supplies the allowed dropdown values for form-version fields; only index 0 matters for
     * defaults.
     */
    private static final String[] FIELDS_FORM_VERSION_VALUES = {
        "ab_test",
        "ab_test.variation_name",
        "created_at",
        "form_type",
        "id",
        "status",
        "updated_at",
        "variation_name"
    };
    /**
     * Gates the form field list the same way the form-version checkbox gates its list.
     */
    @Widget(title = "Set Fields[form]", description = """
            Enable to set the optional field <b>Fields[form]</b>\
            """)
    @ValueReference(FieldsFormEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFormEnabled = false;

    private static final class FieldsFormEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[form]", description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFormEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(value = Fields_FormPersistor.class)
    Fields_Form[] fieldsForm = {
            new Fields_Form(Fields_FormPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Supplies the allowed dropdown values for form fields; index 0 supplies the default element.
     */
    private static final String[] FIELDS_FORM_VALUES = {
        "ab_test",
        "created_at",
        "id",
        "name",
        "status",
        "updated_at"
    };
    /**
     * Gates the include list, both its visibility and whether it is sent.
     */
    @Widget(title = "Set Include", description = """
            Enable to set the optional field <b>Include</b>\
            """)
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include", description = """
            For more information please visit \
            https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(value = IncludePersistor.class)
    Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Holds the only allowed include value, so it is also the default element.
     */
    private static final String[] INCLUDE_VALUES = { "form" };
    /**
     * Sent as a request header. validate only rejects null or empty, and does not enforce the
     * format given in the description.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds a mapper identifier rather than a mapper. The default can read MAPPERS because static
     * initialization fills and sorts that list before any instance field initializer runs.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> ID of the form version. Generated by Klaviyo.</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Relationships:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = GetFormVersionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the dropdown from the same list that getRequestParams uses to resolve the selection,
     * so every offered choice can be resolved.
     */
    private static final class GetFormVersionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * A mutable list filled once in the static block below. It has to be declared first because
     * static initializers run top to bottom.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec moves data.type, id, attributes, relationships and links into cells 0 to
        // 4 of row 0. These line up in order with the five body columns added next. For example,
        // data with type "t" and id "42" yields a row starting "t", "42", followed by three JSON
        // cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Adds the raw-response option: one row with the body and the status code.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers registered for this operation ID; this may add none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_form_version"));
        // Priority sets both the dropdown order and the default format. List.sort is stable, so
        // mappers with equal priority keep their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Repeats the non-empty rule of the text widget so that settings which skipped the dialog
        // are also rejected before a request is built.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // Only checks that a format was chosen; matching the identifier to a mapper happens in
        // pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/form-versions/{id}");
        // The parameter name matches the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each selected entry becomes its own query parameter with the same name. For example,
        // entries "id" and "status" give two fields[form-version] parameters, and duplicate
        // entries are not removed.
        if (fieldsFormVersionEnabled) {
            Arrays.stream(fieldsFormVersion).forEach(v ->
                    builder.addParam(new Param(ParamType.QUERY, "fields[form-version]", v.text)));
        }
        // Form field names are sent under their own parameter name, the same way as above.
        if (fieldsFormEnabled) {
            Arrays.stream(fieldsForm).forEach(v ->
                    builder.addParam(new Param(ParamType.QUERY, "fields[form]", v.text)));
        }
        // Each include entry becomes a separate include parameter while the checkbox is on.
        if (includeEnabled) {
            Arrays.stream(include).forEach(v ->
                    builder.addParam(new Param(ParamType.QUERY, "include", v.text)));
        }
        // The header is added on every request, whichever optional lists are enabled.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Resolves the stored identifier against the same sorted MAPPERS list that the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
