/*
 * Holds the dialog settings for the Create Data Source node and turns them into one HTTP request
 * description. getRequestParams reads the saved fields and builds a POST to /api/data-sources with
 * an optional list of sparse-fieldset query values, a revision header, a JSON body and the
 * response mapper picked by identifier. The static MAPPERS list is filled and sorted once at class
 * load. The choices provider, the default result format and the request builder all share that
 * list, so they see the same identifiers. A custom persistor stores the fields array as plain
 * strings.
 */
package com.bratavan.nodes.klaviyo.operation.createdatasource;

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
 * Node parameters for the Create Data Source node.
 */
@SuppressWarnings("restriction")
final class CreateDataSourceNodeParameters implements HttpRequestNodeParameters {

    /**
     * Persists the fields array as a flat string array under a single key, with one entry per
     * element's text.
     */
    private static final class Fields_Data_SourcePersistor implements NodeParametersPersistor<Fields_Data_Source[]> {

        /**
         * Evaluated at runtime when this nested class is first initialized. It reads the first
         * entry of the allowed-values array, "description".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_DATA_SOURCE_VALUES[0];
        static final String CONFIG_KEY = "fieldsDataSource";

        @Override
        public Fields_Data_Source[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, load returns a one-element array holding the default, which
            // matches the field's initializer. A saved empty array stays empty and is not
            // replaced.
            final var items = settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE });
            // Each stored string becomes a new element object, and the value is not checked
            // against the allowed list.
            return Arrays.stream(items).map(Fields_Data_Source::new).toArray(Fields_Data_Source[]::new);
        }

        @Override
        public void save(final Fields_Data_Source[] obj, final NodeSettingsWO settings) {
            // Writes the elements in array order and keeps duplicates, so the same field name can
            // be saved and later sent twice.
            final var items = Arrays.stream(obj).map(o -> o.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, items);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key that load and save use.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One array entry: a single string picked from the allowed field names, shown with an empty
     * title and description.
     */
    static final class Fields_Data_Source implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Data_SourceChoicesProvider.class)
        String text;

        private static final class Fields_Data_SourceChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Wraps the static array as a fixed-size list view, so the dropdown offers the
                // five names in their declared order.
                return Arrays.asList(FIELDS_DATA_SOURCE_VALUES);
            }
        }

        Fields_Data_Source() {
        }

        Fields_Data_Source(final String text) {
            this.text = text;
        }
    }

    /**
     * The array below is shown only while this toggle is true, through FieldsDataSourceEnabledRef.
     * When the toggle is false, getRequestParams adds no fields parameters, even if the array
     * still holds entries.
     */
    @Widget( //
            title = "Set Fields[data Source]", //
            description = "Enable to set the optional field <b>Fields[data Source]</b>" //
    )
    @ValueReference(FieldsDataSourceEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsDataSourceEnabled = false;

    /**
     * Marker type that links the toggle's value to the Effect on the array.
     */
    private static final class FieldsDataSourceEnabledRef implements BooleanReference {
    }

    /**
     * By default the array holds a single entry set to the first allowed name.
     */
    @Widget( //
            title = "Fields[data Source]", //
            description = """
                            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                            """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsDataSourceEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Data_SourcePersistor.class)
    Fields_Data_Source[] fieldsDataSource = //
            new Fields_Data_Source[] { new Fields_Data_Source(Fields_Data_SourcePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed names in the order the dropdown lists them. Index 0 also serves as the default for
     * new and missing entries.
     */
    private static final String[] FIELDS_DATA_SOURCE_VALUES = { "description", "id", "namespace", "title",
            "visibility" };

    /**
     * Sent as the revision header on every request; validate rejects null or empty values.
     */
    @Widget( //
            title = "Revision", //
            description = """
                            API endpoint revision (format: YYYY-MM-DD[.suffix])
                            """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to null, so a new node has no body until the user enters one. The text is handed
     * directly to setJsonBody.
     */
    @Widget( //
            title = "Body", //
            description = """
                            Create data source
                            """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * The default is the identifier of whichever mapper sorts first. This instance initializer
     * runs after the static block below has filled and sorted MAPPERS.
     */
    @Widget( //
            title = "Result Format", //
            description = """
                            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                            and columns.</p>
                            <ul>
                            	<li><b>Type:</b> </li>
                            	<li><b>Id:</b> The ID of the data source</li>
                            	<li><b>Attributes:</b> </li>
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
    @ChoicesProvider(CreateDataSourceNodeParameters.CreateDataSourceNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Ordered list of result-format options. It is declared after resultFormat but is ready in
     * time, because static initialization completes before any instance initializer runs.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, data.id, data.attributes and data.links into row 0,
        // columns 0 to 3. These columns line up with the four body columns added next, in the same
        // order. Type and id become string cells; attributes and links become JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
                """
                        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
        // Raw mapper built with the response body included.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers registered for this operation id, so the option list can grow beyond
        // the two built here.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_data_source"));
        // Sorts in ascending order of priority, which sets both the dropdown order and the
        // default. List.sort is stable, so on equal priorities the structured mapper stays first,
        // then the raw mapper, then the extensions in the order they were returned.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class CreateDataSourceNodeParametersResponseMapperChoicesProvider
            extends
                NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the dialog uses the same order as the default and
            // the lookup.
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks only revision and result format, rejecting null or empty strings; body and the
        // fields array are not examined here.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/data-sources");
        // Adds one query parameter per element, all under the key fields[data-source]. For
        // example, entries id and title with the toggle on give two parameters with values id and
        // title. With the toggle off, none are added.
        if (fieldsDataSourceEnabled) {
            Arrays.stream(fieldsDataSource).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[data-source]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");
        // Looks up the chosen mapper in MAPPERS by the stored result-format identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
