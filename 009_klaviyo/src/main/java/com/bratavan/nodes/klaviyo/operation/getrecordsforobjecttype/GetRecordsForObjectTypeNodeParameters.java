/*
 * Holds the dialog settings for fetching the records of one object type and turns them into an
 * HTTP GET request description for the shared node model. That model calls validate() and then
 * getRequestParams(). Besides the required id and revision, the request can carry a repeatable
 * sparse-fieldset choice and two paging values, each behind a boolean flag that both shows the
 * value in the dialog and decides whether it is sent. The fieldset choices are kept as an array of
 * small widget groups, which a custom persistor saves and loads as a flat string array. The static
 * MAPPERS list supplies the Result Format choices and the mapper for the response.
 */
package com.bratavan.nodes.klaviyo.operation.getrecordsforobjecttype;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;

final class GetRecordsForObjectTypeNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required: it fills the {id} placeholder of the path, and validate() rejects null or empty
     * values.
     */
    @Widget(title = "Id",
        description = """
            The ULID ID of the object type.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Controls both whether fieldsObjectRecord is visible and whether any fields[object-record]
     * parameters are sent; the array keeps its rows while hidden.
     */
    @ValueReference(FieldsObjectRecordEnabledRef.class)
    @Widget(title = "Set Fields[object Record]",
        description = "Enable to set the optional field <b>Fields[object Record]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsObjectRecordEnabled = false;

    private static final class FieldsObjectRecordEnabledRef implements BooleanReference {
    }

    /**
     * Each row adds one query parameter. The default is a single row holding the first allowed
     * value, "id". Storage goes through the custom persistor instead of the default field mapping.
     */
    @Widget(title = "Fields[object Record]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsObjectRecordEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Object_RecordPersistor.class)
    Fields_Object_Record[] fieldsObjectRecord = {new Fields_Object_Record(Fields_Object_RecordPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * One row of the array widget, holding a single value picked from FIELDS_OBJECT_RECORD_VALUES.
     */
    static final class Fields_Object_Record implements WidgetGroup {

        // No-argument constructor for the parameters framework
        @SuppressWarnings("unused")
        Fields_Object_Record() {
            // Leaves text null. load() goes through the string constructor instead, so loaded rows
            // always carry their stored value.
            this(null);
        }

        Fields_Object_Record(final String text) {
            this.text = text;
        }

        @Widget(description = "", title = "")
        @ChoicesProvider(Fields_Object_RecordChoicesProvider.class)
        String text;

        /**
         * Every row offers the same fixed list of allowed values.
         */
        private static final class Fields_Object_RecordChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_RECORD_VALUES);
            }
        }
    }

    private static final class Fields_Object_RecordPersistor //
        implements NodeParametersPersistor<Fields_Object_Record[]> {

        /**
         * The first allowed value, "id". It is used both as the single default row and as the
         * fallback when loading.
         */
        final static String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_RECORD_VALUES[0];

        final static String CONFIG_KEY = "fieldsObjectRecord";

        @Override
        public Fields_Object_Record[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

            // When the key is absent, getStringArray returns the one-element fallback, so a save
            // without this key loads as [id]. Otherwise each stored string becomes one row, in
            // stored order.
            return Arrays //
                .stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Fields_Object_Record::new) //
                .toArray(Fields_Object_Record[]::new);
        }

        @Override
        public void save(final Fields_Object_Record[] obj, final NodeSettingsWO settings) {
            // Keeps only each row's text, in row order; a row whose text is null passes null on
            // unchanged.
            final var stringArray = Arrays //
                .stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key that load and save use.
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Fixed choice list; its order matters because element 0 is the default value.
     */
    private static final String[] FIELDS_OBJECT_RECORD_VALUES = {"id", "record_properties"};

    /**
     * Controls both whether pageCursor is visible and whether page[cursor] is added to the query;
     * the cursor value is kept while hidden.
     */
    @ValueReference(PageCursorEnabledRef.class)
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[cursor]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @ValueReference(PageSizeEnabledRef.class)
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * Only sent when pageSizeEnabled is true; the 1 to 100 bounds come from the two validation
     * classes below and apply to the dialog input.
     */
    @Widget(title = "Page[size]",
        description = """
            Default: 20. Min: 1. Max: 100.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    /**
     * Sent as the revision header on every request; validate() rejects null or empty values.
     */
    @Widget(title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier from MAPPERS. The default is the first entry after the ascending
     * priority sort, which need not be the structured table mapper once extension mappers are
     * added.
     */
    @Widget(title = "Result Format", description = """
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
    @ChoicesProvider(GetRecordsForObjectTypeNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Exposes the same MAPPERS list to the dialog, so the choices match what getRequestParams can
     * pick from.
     */
    private static final class GetRecordsForObjectTypeNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift writes type, id, attributes and links of each data element into columns 0
        // to 3 of the row at that element's index. For example, data
        // [{"type":"t","id":"a:::b","attributes":{...},"links":{...}}] yields one row
        // ["t","a:::b",{...},{...}]. Attributes and links are objects, so they go into JSON
        // columns, and the column order must match the indices in the spec.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]"}}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // Raw-response mapper that returns the response body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        // Adds the mappers contributed for this operation id. The sort then orders all mappers by
        // ascending priority, which decides the default Result Format.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_records_for_object_type"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in this order and the first missing value throws; the optional fieldset
        // and page values are not checked.
        if ((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if ((revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/object-types/{id}/object-records");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Adds one fields[object-record] query parameter per row, in row order. For example, rows
        // [id, record_properties] add two parameters. An enabled but empty array adds none.
        if (fieldsObjectRecordEnabled) {
            Arrays.stream(fieldsObjectRecord)
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[object-record]", value.text)));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        // The header is added last, after every query parameter, whatever flags are set.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Passes the whole mapper list together with the stored identifier, so the builder can
        // resolve the selected mapper.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
