/*
 * Holds the dialog settings for a GET to /api/metrics/{id}/flow-triggers and turns them into an
 * HttpRequestParams. The framework loads and saves the fields through their annotations, with a
 * custom persistor for the flow-field array. validate rejects empty required strings.
 * getRequestParams then maps id to the path placeholder, each chosen flow field to its own
 * fields[flow] query parameter when enabled, revision to a header, and resultFormat to one entry
 * of MAPPERS. MAPPERS is filled once in a static initializer and feeds both the Result Format
 * choices and request building, so the offered identifiers match the ones looked up.
 */
package com.bratavan.nodes.klaviyo.operation.getflowstriggeredbymetric;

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

@SuppressWarnings("restriction")
final class GetFlowsTriggeredByMetricNodeParameters implements HttpRequestNodeParameters {
    /**
     * Saves the flow-field array as a flat string array under one key instead of nested groups; if
     * the key is absent, load returns a one-element array holding the first allowed value, the
     * same as the field's default.
     */
    private static final class Fields_FlowPersistor implements NodeParametersPersistor<Fields_Flow[]> {
        /**
         * Reading the outer array initializes the outer class first if needed, so this constant is
         * always "archived", the first entry of FIELDS_FLOW_VALUES.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];
        static final String CONFIG_KEY = "fieldsFlow";
        @Override
        public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A stored empty array loads as an empty array; each stored string becomes one
            // Fields_Flow element.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                    new String[] { DEFAULT_ELEMENT_VALUE })).map(Fields_Flow::new)
                    .toArray(Fields_Flow[]::new);
        }
        @Override
        public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One element of the Fields[flow] array: a single dropdown whose choices are
     * FIELDS_FLOW_VALUES, and whose text is sent as one query value.
     */
    static final class Fields_Flow implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        String text;
        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }
        Fields_Flow() {
        }
        Fields_Flow(final String text) {
            this.text = text;
        }
    }

    /**
     * Starts as null, so validate rejects a node whose id was never set; the value fills the {id}
     * placeholder in the path.
     */
    @Widget(title = "Id", description = """

            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;
    /**
     * Controls two things: the SHOW effect on fieldsFlow through FieldsFlowEnabledRef, and whether
     * getRequestParams sends any fields[flow] parameter. When false, the array keeps its values
     * but they are ignored.
     */
    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;
    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }
    @Widget(title = "Fields[flow]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_FlowPersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Flow[] fieldsFlow = new Fields_Flow[]{new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * The order matters: index 0 supplies the default element for both the persistor and the field
     * initializer.
     */
    private static final String[] FIELDS_FLOW_VALUES = {
    		"archived",
    		"created",
    		"id",
    		"name",
    		"status",
    		"trigger_type",
    		"updated"
    };
    /**
     * Required, and sent as a request header rather than a query parameter.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2026-07-15";
    /**
     * Holds the identifier of one entry in MAPPERS; the default is the identifier of the first
     * mapper after the priority sort.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> </li>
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
    @ChoicesProvider(value = GetFlowsTriggeredByMetricNodeParametersResponseMapperChoicesProvider.class)
    @Migration(value = NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Hands the dialog the same MAPPERS list that getRequestParams searches, so every identifier
     * the user can pick exists there.
     */
    private final static class GetFlowsTriggeredByMetricNodeParametersResponseMapperChoicesProvider extends
            NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return GetFlowsTriggeredByMetricNodeParameters.MAPPERS;
        }
    }
    private static final List<ResponseMapper> MAPPERS;
    static {
        MAPPERS = new ArrayList<>();
        // The Jolt shift walks each element of the response's data array; rows[#2] takes the index
        // matched by "*", so item n puts type, id, attributes, relationships and links into
        // rows[n][0] to rows[n][4], in the same order as the five body columns below. Two data
        // items give two rows.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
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
        // Raw mapper that returns the body, as listed under Raw Response in the description.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id, so the choices can grow
        // beyond the two built-in ones.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId(
                "get_flows_triggered_by_metric"));
        // After sorting, the default format is the lowest-priority mapper, not the first one
        // added; List.sort is stable, so mappers with equal priority keep their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the three required strings are checked; an empty fieldsFlow array passes, and when
        // enabled it just adds no query parameter.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cId\u201d is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/metrics/{id}/flow-triggers");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each selected element adds its own parameter, so selecting name and status gives two
        // fields[flow] query parameters, one with value name and one with value status.
        if(fieldsFlowEnabled) {
            Arrays.stream(fieldsFlow).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[flow]",
                            value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        // The JSON:API media type; the Jolt mapping above relies on the top-level data array of
        // that format.
        builder.setResponseType("application/vnd.api+json");
        // Chooses from MAPPERS using the stored resultFormat identifier; the list must be the same
        // one offered in the dialog.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
