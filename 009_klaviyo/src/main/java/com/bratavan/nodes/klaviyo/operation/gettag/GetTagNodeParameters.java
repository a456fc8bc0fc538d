/*
 * Holds the Get Tag node's settings and turns them into one HTTP GET request for a tag. The
 * request carries a required id, optional sparse-fieldset and include lists, and a revision
 * header. Each optional list is a WidgetGroup array with its own persistor and choices provider,
 * and it is shown in the dialog only while its boolean toggle is on. The framework loads the
 * settings, then validate() rejects blank required values, and then getRequestParams() builds the
 * path, query and header parameters. The request also picks the response mapper whose identifier
 * matches resultFormat from the shared, priority-sorted MAPPERS list.
 */
package com.bratavan.nodes.klaviyo.operation.gettag;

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

/**
 * Node parameters for the "Get Tag" node.
 */
@SuppressWarnings("restriction")
final class GetTagNodeParameters implements HttpRequestNodeParameters {

    // Structured arrays

    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        /**
         * The default is the first allowed choice. The include field also uses it for its initial
         * one-element array, so a fresh node starts with the single value from INCLUDE_VALUES.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // The default passed to getStringArray is a single vararg, so settings that lack this
            // key load as a one-element array holding the default rather than as an empty array.
            // Each stored string is then wrapped in a new Include.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Include::new) //
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Only each element's text is saved, as a flat string array under one key. This
            // mirrors load, so a save followed by a load gives back the same values in the same
            // order.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // The persistor writes one flat key, so it reports exactly one config path.
            return new String[][] { {CONFIG_KEY} };
        }
    }

    /**
     * Wraps one string so that the array widget can render each entry as its own row with a
     * dropdown limited to the allowed choices.
     */
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;


        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // The choices come straight from INCLUDE_VALUES, so the dropdown offers exactly
                // the values defined there.
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {
        }

        /**
         * The persistor's load and the field's default both use this constructor to build an
         * element from a stored string.
         */
        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Works the same way as IncludePersistor, but it reads and writes the fieldsTagGroup key and
     * defaults to the first entry of FIELDS_TAG_GROUP_VALUES.
     */
    private static final class Fields_Tag_GroupPersistor implements NodeParametersPersistor<Fields_Tag_Group[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_GROUP_VALUES[0];

        static final String CONFIG_KEY = "fieldsTagGroup";

        @Override
        public Fields_Tag_Group[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Tag_Group::new) //
                    .toArray(Fields_Tag_Group[]::new);
        }

        @Override
        public void save(final Fields_Tag_Group[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }
    }

    static final class Fields_Tag_Group implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Tag_GroupChoicesProvider.class)
        String text;


        private static final class Fields_Tag_GroupChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_TAG_GROUP_VALUES);
            }
        }

        Fields_Tag_Group() {
        }

        Fields_Tag_Group(final String text) {
            this.text = text;
        }
    }

    /**
     * Works the same way as IncludePersistor, but it uses the fieldsTag key and defaults to the
     * first entry of FIELDS_TAG_VALUES, which is id.
     */
    private static final class Fields_TagPersistor implements NodeParametersPersistor<Fields_Tag[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];

        static final String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Tag::new) //
                    .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }
    }

    static final class Fields_Tag implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;


        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }

        Fields_Tag() {
        }

        Fields_Tag(final String text) {
            this.text = text;
        }
    }

    // Configuration

    @Widget(title = "Id", description = """
            The Tag ID
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;


    /**
     * The toggle is exposed through FieldsTagGroupEnabledRef, and the array widget's Effect reads
     * it to show or hide that array. getRequestParams also reads the toggle to decide whether to
     * send the array at all.
     */
    @Widget(title = "Set Fields[tag Group]", description = """
            Enable to set the optional field <b>Fields[tag Group]</b>""")
    @ValueReference(FieldsTagGroupEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagGroupEnabled = false;


    private static final class FieldsTagGroupEnabledRef implements BooleanReference {
    }

    /**
     * When the toggle is off, the array stays hidden and is still persisted, but it adds nothing
     * to the request.
     */
    @Widget(title = "Fields[tag Group]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagGroupEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Tag_GroupPersistor.class)
    Fields_Tag_Group[] fieldsTagGroup = { new Fields_Tag_Group(Fields_Tag_GroupPersistor.DEFAULT_ELEMENT_VALUE) };
    /**
     * These are the allowed values for the fields[tag-group] query parameter. The first entry,
     * default, is the initial selection.
     */
    private static final String[] FIELDS_TAG_GROUP_VALUES = {
            "default",
            "exclusive",
            "id",
            "name"
    };


    @Widget(title = "Set Fields[tag]", description = """
            Enable to set the optional field <b>Fields[tag]</b>""")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;


    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[tag]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = { new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE) };
    /**
     * These are the allowed values for fields[tag]. The order matters because the persistor takes
     * its default from the first entry.
     */
    private static final String[] FIELDS_TAG_VALUES = {
            "id",
            "name"
    };


    @Widget(title = "Set Include", description = """
            Enable to set the optional field <b>Include</b>""")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;


    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };
    /**
     * There is a single allowed include value, so every Include element can only take that value.
     */
    private static final String[] INCLUDE_VALUES = {
            "tag-group"
    };


    /**
     * The revision is sent as a request header rather than as a query parameter. validate()
     * rejects it when it is empty.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";


    /**
     * The setting stores a mapper identifier. The default is the identifier of whichever mapper
     * sorts first after the static block orders MAPPERS by priority.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The Tag ID</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Relationships:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetTagNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Choices Providers

    private static final class GetTagNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        /**
         * Both the dropdown and getRequestParams read the same MAPPERS list, so the offered
         * choices and the mappers that can actually be picked stay the same.
         */
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    // Mappers

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves five keys under data into row 0, columns 0 to 4. The five body
        // columns are declared in that same order. For example, data.id lands in rows[0][1] and
        // appears in the Id string column, while attributes, relationships and links become JSON
        // cells. Reordering either the spec or the columns would put values under the wrong
        // headers.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        """
                                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
                .addBodyColumn(
                        new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // This mapper is the raw alternative. It keeps the response body as it is instead of
        // reshaping it into columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Further mappers registered for the get_tag operation id are appended. Their number
        // depends on what matches at class-load time.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_tag"));
        // Sorting fixes the list order for both the dropdown and the default resultFormat.
        // List.sort is stable, so mappers with equal priority keep their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    // Validation

    @SuppressWarnings("java:S3776")
    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in declaration order, so only the first missing value is reported. The id
        // field defaults to null, and settings that lack it also load as null, so a new node fails
        // here until an id is entered. A value made only of spaces is not empty and passes this
        // check.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // Request Params

    @SuppressWarnings("java:S3776")
    @Override
    public HttpRequestParams getRequestParams() {
        // Parameters are added in the order path, query, header. Within each optional list, the
        // values keep their array order.
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/tags/{id}");

        // Add path parameters
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // Add query parameters
        if (fieldsTagGroupEnabled) {
            // Each selected element becomes its own query parameter with the same name. For
            // example, with the toggle on and the elements default and name, two fields[tag-group]
            // parameters are added. The optional arrays are not validated, so a null element text
            // would be passed through as it is.
            Arrays.stream(fieldsTagGroup) //
                    .forEach(value -> builder.addParam(
                            new Param(ParamType.QUERY, "fields[tag-group]", value.text)));
        }
        // This works the same way as the tag-group block, but for fields[tag]. Nothing is added
        // while the toggle is off, whatever the array holds.
        if (fieldsTagEnabled) {
            Arrays.stream(fieldsTag) //
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[tag]", value.text)));
        }
        // Each enabled Include element adds one include parameter. With only one allowed value,
        // duplicates are possible when several rows exist.
        if (includeEnabled) {
            Arrays.stream(include) //
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }

        // Add headers
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // A GET sends no request body.
        builder.setBodyType(BodyType.NONE);

        // The response type is set to the JSON:API media type that this operation returns.
        builder.setResponseType("application/vnd.api+json");

        // The mapper is looked up by the identifier stored in resultFormat within the same sorted
        // MAPPERS list that the dropdown offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // The built parameters are what HttpRequestNodeModel uses to issue the request.
        return builder.build();
    }
}
