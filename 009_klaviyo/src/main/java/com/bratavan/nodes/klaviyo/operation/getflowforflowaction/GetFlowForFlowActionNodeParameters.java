/*
 * Holds the dialog settings for the flow-of-a-flow-action request and turns them into an HTTP
 * request description. The user sets an action id, an optional list of flow fields to return, an
 * API revision that is sent as a header, and a result format. The result format is chosen from
 * response mappers that a static block builds once. validate rejects missing required values, and
 * getRequestParams then builds a bodiless GET, whose chosen mapper later turns the response into
 * table rows.
 */
package com.bratavan.nodes.klaviyo.operation.getflowforflowaction;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class GetFlowForFlowActionNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Id", description = """
        
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Marker type that links the checkbox below to the Effect on fieldsFlow, so the field list is
     * shown only while the box is ticked.
     */
    private static final class FieldsFlowEnabledRef implements BooleanReference {}

    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    /**
     * One list entry holding a single field name, offered from FIELDS_FLOW_VALUES through the
     * nested choices provider.
     */
    static final class Fields_Flow implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        String text;

        Fields_Flow() {
        }

        Fields_Flow(final String text) {
            this.text = text;
        }

        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }
    }

    /**
     * Stores the field list as a plain string array under one settings key rather than as nested
     * objects. Settings that lack the key load as a one-element list holding the first allowed
     * value, "archived".
     */
    private static final class Fields_FlowPersistor implements NodeParametersPersistor<Fields_Flow[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];
        static final String CONFIG_KEY = "fieldsFlow";
        @Override
        public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{ DEFAULT_ELEMENT_VALUE})).map(Fields_Flow::new).toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
            // Each entry is reduced to its text in list order, and that order is the order in
            // which the query parameters are later added.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key that this persistor reads and writes.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    @Widget(title = "Fields[flow]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = new Fields_Flow[]{ new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE) };
    /**
     * Allowed values for each fields[flow] entry. The first value also serves as the default
     * entry.
     */
    private static final String[] FIELDS_FLOW_VALUES = {"archived", "created", "id", "name", "status", "trigger_type", "updated"};

    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> </li>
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
    @ChoicesProvider(GetFlowForFlowActionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetFlowForFlowActionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift copies data.type, data.id, data.attributes, data.relationships and
        // data.links into cells 0 to 4 of the single row rows[0]. This matches the five columns
        // added in the same order: two string cells followed by three JSON cells.
        MAPPERS.add(
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build()
        );
        // The raw mapper keeps the response body unparsed.
        MAPPERS.add(
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
        );
        // Extension mappers registered for this operation id are added next. The whole list is
        // then sorted by ascending priority, so the default format and the list given to the
        // dialog follow priority, not insertion order.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_flow_for_flow_action"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and empty strings are rejected. Checks run in the order id, revision, result
        // format, so the first missing value is the one reported.
        if (id == null || id.isEmpty()) { throw new InvalidSettingsException(
            "Value for “Id” is required."
        ); }
        if (revision == null || revision.isEmpty()) { throw new InvalidSettingsException(
            "Value for “Revision” is required."
        ); }
        if (resultFormat == null || resultFormat.isEmpty()) { throw new InvalidSettingsException(
            "Value for “Result Format” is required."
        ); }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/flow-actions/{id}/flow");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if(fieldsFlowEnabled) {
            // Adds one query parameter per entry, all with the same name. For example, entries
            // "id" and "name" give the builder two fields[flow] parameters, in list order.
            Arrays.stream(fieldsFlow).forEach( value -> builder.addParam(new Param(ParamType.QUERY, "fields[flow]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses from MAPPERS the mapper whose identifier matches resultFormat, which decides how
        // the response becomes the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
