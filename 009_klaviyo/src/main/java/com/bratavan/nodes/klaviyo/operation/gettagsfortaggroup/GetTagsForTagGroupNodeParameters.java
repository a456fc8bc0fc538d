/*
 * Holds the dialog settings for the tag-group tags request and turns them into a GET request
 * description for the shared HTTP node model. The tag group id, optional sparse-field list,
 * revision and result format are widget fields. The static block builds the list of response
 * mappers, and resultFormat selects one of them by identifier. validate rejects missing required
 * values. getRequestParams then puts the id into the path, adds one fields[tag] query entry per
 * selected value when enabled, and sends the revision as a header.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsfortaggroup;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Node parameters of the "Get Tags for Tag Group" operation node.
 *
 */
@SuppressWarnings("restriction")
final class GetTagsForTagGroupNodeParameters implements HttpRequestNodeParameters {

    /**
     * Saves the Fields_Tag array as one flat string array under a single key and rebuilds the
     * wrapper objects when loading, so the element order is kept.
     */
    private static final class Fields_TagPersistor
        implements NodeParametersPersistor<Fields_Tag[]> {

        /**
         * This is the first allowed value, "id". It serves as the default for both the missing-key
         * case in load and the field's initial value.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];

        static final String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, getStringArray returns the one-element default, so loading
            // yields [Fields_Tag("id")] rather than an empty array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, //
                new String[] { DEFAULT_ELEMENT_VALUE })) //
                .map(Fields_Tag::new) //
                .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            // Only each element's text is written. An element whose text was never set is stored
            // as a null entry.
            final var stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings key this persistor owns, matching the key used by load and
         * save.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one string so the array widget can show each selected field as its own dropdown row.
     */
    static final class Fields_Tag implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;

        private static final class Fields_TagChoicesProvider
            implements StringChoicesProvider {

            /**
             * The dropdown offers only the fixed FIELDS_TAG_VALUES list, "id" and "name".
             */
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }

        /**
         * Leaves text null until a value is assigned.
         */
        Fields_Tag() {
        }

        Fields_Tag(final String text) {
            this.text = text;
        }
    }

    /**
     * Required path value that replaces {id} in the request path. Its default is null, so validate
     * fails until the user enters an id.
     */
    @Widget(title = "Id", description = """
        The Tag Group ID
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * One flag does two jobs. Through FieldsTagEnabledRef it shows or hides the fieldsTag array,
     * and getRequestParams reads it to decide whether any fields[tag] query entries are sent.
     */
    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    /**
     * Visible only while fieldsTagEnabled is true, and persisted through Fields_TagPersistor
     * instead of the default array persistence. It starts with one element, "id".
     */
    @Widget(title = "Fields[tag]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = new Fields_Tag[] {
        new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE) };
    /**
     * Allowed fields[tag] values. The choices provider and the persistor's default element both
     * read this array.
     */
    private static final String[] FIELDS_TAG_VALUES = new String[] { "id", "name" };

    /**
     * Sent as the "revision" request header. validate rejects null or empty.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one entry in MAPPERS. The default is taken from the list after the
     * static block has sorted it, so it is the mapper with the lowest priority value.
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
    @ChoicesProvider(GetTagsForTagGroupNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled and sorted once in the static block, then shared by every instance, the choices
     * provider and getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift turns each element of the response's data array into one row. Its
        // position in the array becomes the row index, and its type, id, attributes, relationships
        // and links go to cells 0 to 4. These cells line up with the five body columns added
        // below, in order. For example, data[1].id lands in the Id column of the second row.
        MAPPERS //
            .add(new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());

        // Raw-response mapper that returns the body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Adds any extension mappers registered for this operation id. There may be none, leaving
        // just the two built-in mappers.
        MAPPERS //
            .addAll(ExtensionResponseMapper //
                .matchingOperationId("get_tags_for_tag_group"));

        // Ascending priority decides the order of choices in the dialog and the default result
        // format. List.sort is stable, so mappers with equal priority keep the order in which they
        // were added.
        MAPPERS //
            .sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Exposes the shared MAPPERS list to the result-format dropdown.
     */
    private static final class GetTagsForTagGroupNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks run in order (id, revision, result format), and only the first failure is reported.
     * The fieldsTag entries are not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
        }
    }

    /**
     * The {id} placeholder in the path is filled from the PATH parameter of the same name added
     * just below.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");

        builder.setPath("/api/tag-groups/{id}/tags");

        builder.addParam(new Param(ParamType.PATH, "id", //
            id));

        // Each array element adds its own repeated fields[tag] query entry, so ["id","name"] gives
        // two entries. When the flag is off, nothing is sent, even though the array still holds
        // values.
        if (fieldsTagEnabled) {
            Arrays.stream(fieldsTag) //
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY, //
                    "fields[tag]", value.text)));
        }

        builder.addParam(new Param(ParamType.HEADER, "revision", //
            revision));

        // GET request, so no body is attached.
        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/vnd.api+json");

        // Selects the mapper from MAPPERS whose identifier matches resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
