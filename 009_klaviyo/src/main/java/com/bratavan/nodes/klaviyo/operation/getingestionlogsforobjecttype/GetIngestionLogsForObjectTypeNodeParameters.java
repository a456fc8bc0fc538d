/*
 * Holds the settings of a node that sends one GET request for the ingestion logs of a single
 * object type, and turns them into request parameters. The fields hold a required id and revision,
 * several optional query parameters, and the chosen result format. Each optional parameter pairs a
 * boolean switch with a value field: the switch shows the value in the dialog and decides whether
 * getRequestParams sends it. Each multi-value field is an array of small wrapper objects, and a
 * custom persistor stores it as a flat string array. The static MAPPERS list, sorted by priority,
 * supplies both the format choices and the mapper that the request builder picks by identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getingestionlogsforobjecttype;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Implements the request-parameter contract: validate is expected to reject incomplete settings
 * before getRequestParams builds the request from the same fields.
 */
@SuppressWarnings("restriction")
final class GetIngestionLogsForObjectTypeNodeParameters
        implements
        HttpRequestNodeParameters {

    /**
     * Stores the Include array under one key as plain strings, so the settings hold only the
     * chosen texts and not the wrapper objects.
     */
    private static final class IncludePersistor
            implements
            NodeParametersPersistor<Include[]> {
        /**
         * Reads INCLUDE_VALUES from the outer class, so it is the first choice, "object-record".
         * The include field's default element uses this value as well.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings)
                throws
                InvalidSettingsException {
            // If the key is absent, the single default element is used, so an old setting with no
            // "include" entry loads as one element holding "object-record". Each stored string
            // becomes a new wrapper in the same order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, /* default */ DEFAULT_ELEMENT_VALUE)).map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // Keeps element order. An element's text is written as it stands, without any check
            // against the choice list.
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single flat key that this persistor writes, so the framework can map the
         * field to its stored location.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wrapper for one element of the include array. Each element is shown as a single drop-down,
     * with an empty title, whose choices are the fixed INCLUDE_VALUES.
     */
    static final class Include
            implements
            WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Offers the same fixed list every time and ignores the dialog context.
         */
        private static final class IncludeChoicesProvider
                implements
                StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * Leaves text null. The persistor and the field default both use the one-argument
         * constructor instead.
         */
        Include() {
        }

        Include(String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as IncludePersistor, but for the object-type field names, stored under
     * "fieldsObjectType". A missing key loads as one element holding "created_at".
     */
    private static final class Fields_Object_TypePersistor
            implements
            NodeParametersPersistor<Fields_Object_Type[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_TYPE_VALUES[0];

        static final String CONFIG_KEY = "fieldsObjectType";

        @Override
        public Fields_Object_Type[] load(NodeSettingsRO settings)
                throws
                InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, /* default */ DEFAULT_ELEMENT_VALUE)).map(Fields_Object_Type::new)
                    .toArray(Fields_Object_Type[]::new);
        }

        @Override
        public void save(Fields_Object_Type[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wrapper for one selectable object-type field name, offered from FIELDS_OBJECT_TYPE_VALUES.
     */
    static final class Fields_Object_Type
            implements
            WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Object_TypeChoicesProvider.class)
        String text;

        private static final class Fields_Object_TypeChoicesProvider
                implements
                StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_TYPE_VALUES);
            }
        }

        Fields_Object_Type() {
        }

        Fields_Object_Type(String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme for object-record field names under "fieldsObjectRecord". A missing key yields
     * one element holding "id".
     */
    private static final class Fields_Object_RecordPersistor
            implements
            NodeParametersPersistor<Fields_Object_Record[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_RECORD_VALUES[0];

        static final String CONFIG_KEY = "fieldsObjectRecord";

        @Override
        public Fields_Object_Record[] load(NodeSettingsRO settings)
                throws
                InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, /* default */ DEFAULT_ELEMENT_VALUE)).map(Fields_Object_Record::new)
                    .toArray(Fields_Object_Record[]::new);
        }

        @Override
        public void save(Fields_Object_Record[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wrapper for one object-record field name, offered from FIELDS_OBJECT_RECORD_VALUES.
     */
    static final class Fields_Object_Record
            implements
            WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Object_RecordChoicesProvider.class)
        String text;

        private static final class Fields_Object_RecordChoicesProvider
                implements
                StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_RECORD_VALUES);
            }
        }

        Fields_Object_Record() {
        }

        Fields_Object_Record(String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme for ingestion-log field names under "fieldsObjectIngestionLog". A missing key
     * yields one element holding "errors".
     */
    private static final class Fields_Object_Ingestion_LogPersistor
            implements
            NodeParametersPersistor<Fields_Object_Ingestion_Log[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_INGESTION_LOG_VALUES[0];

        static final String CONFIG_KEY = "fieldsObjectIngestionLog";

        @Override
        public Fields_Object_Ingestion_Log[] load(NodeSettingsRO settings)
                throws
                InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, /* default */ DEFAULT_ELEMENT_VALUE)).map(Fields_Object_Ingestion_Log::new)
                    .toArray(Fields_Object_Ingestion_Log[]::new);
        }

        @Override
        public void save(Fields_Object_Ingestion_Log[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wrapper for one ingestion-log field name, offered from FIELDS_OBJECT_INGESTION_LOG_VALUES.
     */
    static final class Fields_Object_Ingestion_Log
            implements
            WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Object_Ingestion_LogChoicesProvider.class)
        String text;

        private static final class Fields_Object_Ingestion_LogChoicesProvider
                implements
                StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_INGESTION_LOG_VALUES);
            }
        }

        Fields_Object_Ingestion_Log() {
        }

        Fields_Object_Ingestion_Log(String text) {
            this.text = text;
        }
    }

    /**
     * Required path value that replaces {id} in the request path. The widget rejects an empty
     * entry, and validate also rejects null, which is the initial value.
     */
    @Widget(
            title = "Id",
            description = "The ULID ID of the object type.\n")
    @Migrate(
            loadDefaultIfAbsent = true)
    @TextInputWidget(
            minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Turns the ingestion-log field selection on. The ref lets the array below show only while
     * this is true, and getRequestParams sends the array only when it is true.
     */
    @Widget(
            title = "Set Fields[object Ingestion Log]",
            description = "Enable to set the optional field <b>Fields[object Ingestion Log]</b>")
    @ValueReference(
            FieldsObjectIngestionLogEnabledRef.class)
    @Migrate(
            loadDefaultIfAbsent = true)
    boolean fieldsObjectIngestionLogEnabled = false;

    private static final class FieldsObjectIngestionLogEnabledRef
            implements
            BooleanReference {
    }

    /**
     * Starts with one element, "errors". While the switch is off the values stay in the settings
     * but are neither shown nor sent.
     */
    @Widget(
            title = "Fields[object Ingestion Log]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(
            loadDefaultIfAbsent = true)
    @Effect(
            predicate = FieldsObjectIngestionLogEnabledRef.class,
            type = EffectType.SHOW)
    @ArrayWidget(
            elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(
            Fields_Object_Ingestion_LogPersistor.class)
    Fields_Object_Ingestion_Log[] fieldsObjectIngestionLog = { new Fields_Object_Ingestion_Log(Fields_Object_Ingestion_LogPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * The order matters: element 0 is the persisted default and the initial array value.
     */
    private static final String[] FIELDS_OBJECT_INGESTION_LOG_VALUES = {
        "errors",
        "event_type",
        "id",
        "status",
        "summary",
        "timestamp" };

    /**
     * Gates both the visibility and the sending of fieldsObjectRecord.
     */
    @Widget(
            title = "Set Fields[object Record]",
            description = "Enable to set the optional field <b>Fields[object Record]</b>")
    @ValueReference(
            FieldsObjectRecordEnabledRef.class)
    @Migrate(
            loadDefaultIfAbsent = true)
    boolean fieldsObjectRecordEnabled = false;

    private static final class FieldsObjectRecordEnabledRef
            implements
            BooleanReference {
    }

    @Widget(
            title = "Fields[object Record]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(
            loadDefaultIfAbsent = true)
    @Effect(
            predicate = FieldsObjectRecordEnabledRef.class,
            type = EffectType.SHOW)
    @ArrayWidget(
            elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(
            Fields_Object_RecordPersistor.class)
    Fields_Object_Record[] fieldsObjectRecord = { new Fields_Object_Record(Fields_Object_RecordPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Element 0, "id", is the default for fieldsObjectRecord.
     */
    private static final String[] FIELDS_OBJECT_RECORD_VALUES = {
        "id",
        "record_properties" };

    /**
     * Gates both the visibility and the sending of fieldsObjectType.
     */
    @Widget(
            title = "Set Fields[object Type]",
            description = "Enable to set the optional field <b>Fields[object Type]</b>")
    @ValueReference(
            FieldsObjectTypeEnabledRef.class)
    @Migrate(
            loadDefaultIfAbsent = true)
    boolean fieldsObjectTypeEnabled = false;

    private static final class FieldsObjectTypeEnabledRef
            implements
            BooleanReference {
    }

    @Widget(
            title = "Fields[object Type]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(
            loadDefaultIfAbsent = true)
    @Effect(
            predicate = FieldsObjectTypeEnabledRef.class,
            type = EffectType.SHOW)
    @ArrayWidget(
            elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(
            Fields_Object_TypePersistor.class)
    Fields_Object_Type[] fieldsObjectType = { new Fields_Object_Type(Fields_Object_TypePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Element 0, "created_at", is the default for fieldsObjectType.
     */
    private static final String[] FIELDS_OBJECT_TYPE_VALUES = {
        "created_at",
        "description",
        "id",
        "namespace",
        "status",
        "title",
        "updated_at" };

    /**
     * Gates both the visibility and the sending of the free-text filter.
     */
    @Widget(
            title = "Set Filter",
            description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(
            FilterEnabledRef.class)
    @Migrate(
            loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef
            implements
            BooleanReference {
    }

    /**
     * A free-text expression passed unchanged as one "filter" query value. The description lists
     * the field and operator pairs the endpoint accepts, but nothing here checks the text against
     * them.
     */
    @Widget(
            title = "Filter",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>record_id</tt>: <tt>equals</tt><br/><tt>status</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>event_type</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>timestamp</tt>: <tt>greater-or-equal</tt>, <tt>less-than</tt>\n")
    @Migrate(
            loadDefaultIfAbsent = true)
    @Effect(
            predicate = FilterEnabledRef.class,
            type = EffectType.SHOW)
    String filter = null;

    /**
     * Gates both the visibility and the sending of the include array.
     */
    @Widget(
            title = "Set Include",
            description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(
            IncludeEnabledRef.class)
    @Migrate(
            loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef
            implements
            BooleanReference {
    }

    /**
     * Each element becomes its own "include" query parameter. The array starts with
     * "object-record".
     */
    @Widget(
            title = "Include",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(
            loadDefaultIfAbsent = true)
    @Effect(
            predicate = IncludeEnabledRef.class,
            type = EffectType.SHOW)
    @ArrayWidget(
            elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(
            IncludePersistor.class)
    Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Element 0, "object-record", is the default for the include array.
     */
    private static final String[] INCLUDE_VALUES = {
        "object-record",
        "object-type" };

    /**
     * Gates both the visibility and the sending of the page cursor.
     */
    @Widget(
            title = "Set Page[cursor]",
            description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(
            PageCursorEnabledRef.class)
    @Migrate(
            loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef
            implements
            BooleanReference {
    }

    /**
     * Null until the user sets it. It is sent as "page[cursor]" only when the switch is on.
     */
    @Widget(
            title = "Page[cursor]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(
            loadDefaultIfAbsent = true)
    @Effect(
            predicate = PageCursorEnabledRef.class,
            type = EffectType.SHOW)
    String pageCursor = null;

    /**
     * Always sent, as a header rather than a query parameter. It must be non-empty to pass the
     * widget check and validate.
     */
    @Widget(
            title = "Revision",
            description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(
            loadDefaultIfAbsent = true)
    @TextInputWidget(
            minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds a mapper identifier, not a label. The migration converts older stored values, and the
     * choices come from MAPPERS. The default is the identifier of the first mapper after the sort
     * by priority.
     */
    @Widget(
            title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    	<li><b>Type:</b> </li>
                    	<li><b>Id:</b> The unique ID of the ingestion log entry.</li>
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
    @Migration(
            ResponseMapperMigration.class)
    @ChoicesProvider(
            GetIngestionLogsForObjectTypeNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0)
            .identifier();

    /**
     * Exposes the same MAPPERS list that getRequestParams picks from, so every offered choice can
     * be resolved.
     */
    private static final class GetIngestionLogsForObjectTypeNodeParametersResponseMapperChoicesProvider
            extends
            ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below, before any instance exists. That order is why the
     * resultFormat initializer can call MAPPERS.get(0).
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift sends each element of the response's data array to the row with the same
        // index (#2 refers to that index). It places type, id, attributes, relationships and links
        // in columns 0 to 4, matching the order of the five body columns added below. Example:
        // data[1].id lands in rows[1][1], which is the Id cell of the second row.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
                .addBodyColumn(
                        new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // The raw-response choice, built with the body included.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds whatever extension mappers are registered for this operation id. There may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_ingestion_logs_for_object_type"));
        // Sorts in ascending priority. List.sort is stable, so mappers with equal priority keep
        // the order in which they were added. Whichever mapper ends up first becomes the default
        // result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks only the three required values, in this order, and throws for the first one that is
     * missing. Optional values that are switched on but left null are not checked here.
     */
    @Override
    public void validate()
            throws
            InvalidSettingsException {
        // Both null and "" fail. Whitespace-only text passes this check.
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
     * Builds the request from the current fields. It assumes validate has passed, because id and
     * revision are used as they are.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");

        // The {id} placeholder is filled by the PATH parameter of the same name added on the next
        // line.
        builder.setPath("/api/object-types/{id}/object-ingestion-logs");
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // Each array element is added as a separate parameter with the same name. Example: with
        // the switch on and the elements "errors" and "status", two "fields[object-ingestion-log]"
        // query parameters are added, in array order.
        if (fieldsObjectIngestionLogEnabled) {
            Arrays.stream(fieldsObjectIngestionLog).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[object-ingestion-log]", value.text)));
        }

        if (fieldsObjectRecordEnabled) {
            Arrays.stream(fieldsObjectRecord).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[object-record]", value.text)));
        }

        if (fieldsObjectTypeEnabled) {
            Arrays.stream(fieldsObjectType).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[object-type]", value.text)));
        }

        // Added as a single value even when it is null or empty. Only the switch decides whether
        // it is included.
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }

        // One "include" parameter per element, in array order.
        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }

        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        // Added on every request, after all query parameters, whatever the switches say.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // A GET request here carries no body.
        builder.setBodyType(BodyType.NONE);

        // Declares the JSON:API media type that the response is expected in.
        builder.setResponseType("application/vnd.api+json");

        // Chooses from MAPPERS the entry whose identifier matches resultFormat. This is the same
        // list the dialog offers, so a stored choice resolves unless its extension mapper is no
        // longer registered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
