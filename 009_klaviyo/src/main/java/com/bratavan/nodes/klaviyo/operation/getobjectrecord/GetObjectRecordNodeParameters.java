/*
 * Holds the dialog settings for a GET request that fetches one object record, and turns them into
 * request parameters. A boolean flag shows the sparse-fieldset array in the dialog and gates
 * whether its entries are sent as query parameters. A custom persistor stores that array as a flat
 * string array. A static, priority-sorted mapper list supplies the Result Format choices and the
 * mapper selected by identifier when the request is built. validate rejects empty Id, Revision and
 * Result Format, while getRequestParams uses the fields without checking them.
 */
package com.bratavan.nodes.klaviyo.operation.getobjectrecord;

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
 * One instance carries one node's settings; its package-private annotated fields are what is saved
 * and shown in the dialog.
 */
@SuppressWarnings("restriction")
final class GetObjectRecordNodeParameters implements HttpRequestNodeParameters {

    // ====================== node parameters ======================
    @Widget(title = "Id",
        description = """
                The compound ID of the object record, formatted as object_type_id:::object_record_id
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Off by default; when off, the array is still saved but adds nothing to the request.
     */
    @Widget(title = "Set Fields[object Record]",
        description = "Enable to set the optional field <b>Fields[object Record]</b>")
    @ValueReference(FieldsObjectRecordEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsObjectRecordEnabled = false;

    /**
     * Empty marker whose identity ties the flag's ValueReference to the Effect on the array.
     */
    private static final class FieldsObjectRecordEnabledRef implements BooleanReference {
    }

    /**
     * Each element becomes a separate query parameter, so ["id","record_properties"] sends two.
     * The default is one element holding "id".
     */
    @Widget(title = "Fields[object Record]",
        description =
            "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsObjectRecordEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add")
    @Persistor(Fields_Object_RecordPersistor.class)
    Fields_Object_Record[] fieldsObjectRecord =
        {new Fields_Object_Record(Fields_Object_RecordPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Saves the element texts as one string array under a single key.
     */
    private static final class Fields_Object_RecordPersistor implements NodeParametersPersistor<Fields_Object_Record[]> {
        /**
         * Reads the outer array when this nested class first initializes, after the outer statics
         * are set, giving "id".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_RECORD_VALUES[0];
        /**
         * The config key is "fieldsObjectRecord", but the query parameter is sent as
         * "fields[object-record]", so the two names differ on purpose of format and must not be
         * unified.
         */
        static final String CONFIG_KEY = "fieldsObjectRecord";

        /**
         * A missing key falls back to the varargs default, so it loads as ["id"].
         */
        @Override
        public Fields_Object_Record[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Object_Record::new).toArray(Fields_Object_Record[]::new);
        }

        /**
         * Keeps the element order, and a null text is stored as null.
         */
        @Override
        public void save(final Fields_Object_Record[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * The one reported path must match the key used by load and save.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][]{
                {CONFIG_KEY}
            };
        }
    }

    /**
     * Wraps each entry so every array element gets its own dropdown of the two allowed names.
     */
    static final class Fields_Object_Record implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Object_RecordChoicesProvider.class)
        String text;

        /**
         * Leaves text null until a value is assigned.
         */
        Fields_Object_Record() {
        }

        Fields_Object_Record(final String text) {
            this.text = text;
        }

        /**
         * Lists the two names as a fixed-size view over the shared array.
         */
        private static final class Fields_Object_RecordChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_RECORD_VALUES);
            }
        }
    }

    /**
     * Index 0 is both the default element and the fallback on load.
     */
    private static final String[] FIELDS_OBJECT_RECORD_VALUES = new String[]{"id", "record_properties"};

    /**
     * Sent unchanged as the "revision" header; only emptiness is checked.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of the lowest-priority mapper. MAPPERS is filled by the static
     * block before any instance exists.
     */
    @Widget(title = "Result Format",
        description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                	<li><b>Type:</b> </li>
                	<li><b>Id:</b> The compound ID of the object record, formatted as object_type_id:::object_record_id</li>
                	<li><b>Attributes:</b> </li>
                	<li><b>Links:</b> </li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                	<li><b>body:</b> Response body</li>
                	<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetObjectRecordNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Built once in the static block and shared by the choices provider and getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {

        // Unlike a list response, data is a single object here, so its four values fill row 0. For
        // example, data.id goes to rows[0][1], the Id column. Indices 0–3 must match the
        // addBodyColumn order.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping(
                """
                        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // Adds the raw body-and-status option.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody().build());
        // Adds extension mappers registered for "get_object_record"; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_object_record"));
        // The stable sort keeps the insertion order among equal priorities, which decides the
        // default choice.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Exposes the same list that getRequestParams searches, so each offered identifier resolves.
     */
    private static final class GetObjectRecordNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks only null or empty strings; whitespace passes and array entries are not inspected.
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
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Example: id "t1:::r9" with the flag off gives GET with the PATH param id filling {id}, the
     * revision header, no body and no fields parameter. The mapper is then chosen by the
     * resultFormat identifier.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder b = new HttpRequestParams.Builder();
        b.setMethod("GET");
        b.setPath("/api/object-records/{id}");
        b.addParam(new Param(ParamType.PATH, "id", id));
        // Appends one fields[object-record] query parameter per element in array order, and only
        // when enabled.
        if (fieldsObjectRecordEnabled) {
            Arrays.stream(fieldsObjectRecord)
                .forEach(value -> b.addParam(new Param(ParamType.QUERY, "fields[object-record]", value.text)));
        }
        b.addParam(new Param(ParamType.HEADER, "revision", revision));
        b.setBodyType(BodyType.NONE);
        // Declares the JSON:API media type expected in the response.
        b.setResponseType("application/vnd.api+json");
        b.pickResponseMapper(MAPPERS, resultFormat);
        return b.build();
    }
}
