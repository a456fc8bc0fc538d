/*
 * Holds the dialog settings for the flow-values request and turns them into HttpRequestParams.
 * Each optional query parameter is paired with a boolean switch. The switch shows or hides the
 * value widget, and getRequestParams adds the parameter only when the switch is on. The static
 * MAPPERS list is shared by the Result Format dropdown, the default of resultFormat and the mapper
 * selection in getRequestParams, so all three see the same sorted order.
 */
package com.bratavan.nodes.klaviyo.operation.queryflowvalues;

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

final class QueryFlowValuesNodeParameters implements HttpRequestNodeParameters {

    /**
     * One element of the sparse-fieldset array; it wraps a single string so the array widget can
     * render each entry as its own dropdown.
     */
    static final class Fields_Flow_Values_Report implements WidgetGroup {
    	
    	/**
    	 * The empty title and description leave each array row as a bare dropdown next to the
    	 * remove control.
    	 */
    	@Widget(title = "", description = "")
    	@ChoicesProvider(Fields_Flow_Values_ReportChoicesProvider.class)
    	String text;

    	private static final class Fields_Flow_Values_ReportChoicesProvider implements StringChoicesProvider {
    	
    		@Override
    	    public List<String> choices(final NodeParametersInput context) {
    			// Offers exactly the two names in FIELDS_FLOW_VALUES_REPORT_VALUES, whatever the
    			// input context.
    			return Arrays.asList(FIELDS_FLOW_VALUES_REPORT_VALUES);
    	    }
    	}
    	
    	/**
    	 * Leaves text null until the widget or the persistor fills it.
    	 */
    	Fields_Flow_Values_Report() { }
    	
    	Fields_Flow_Values_Report(final String text) { this.text = text; }
    }

	/**
	 * Stores the array as one flat string array under a single key instead of one settings entry
	 * per element.
	 */
	private static final class Fields_Flow_Values_ReportPersistor implements NodeParametersPersistor<Fields_Flow_Values_Report[]> {

		/**
		 * Resolves to "id", the first allowed value. This is read from the outer class's static
		 * array, which is already initialised when the nested class first loads.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES_REPORT_VALUES[0];
		static final String CONFIG_KEY = "fieldsFlowValuesReport";

		@Override
		public Fields_Flow_Values_Report[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, this loads a one-element array holding "id", matching the
			// field's own default.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Flow_Values_Report::new)
					.toArray(Fields_Flow_Values_Report[]::new);
		}

		@Override
		public void save(final Fields_Flow_Values_Report[] obj, final NodeSettingsWO settings) {
			// Only the text of each element is written, and load rebuilds elements from those
			// strings, so a save followed by a load gives an equal array.
			final String[] stringArray = Arrays.stream(obj).map(v -> v.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor owns, so the framework can map the whole array
			// to one config path.
			return new String[][] { { CONFIG_KEY } };
		}
	}

    private static final class FieldsFlowValuesReportEnabledRef implements BooleanReference { }
    
    /**
     * Older settings without this key load as false, so the fieldset parameter stays off.
     */
    @Widget(title = "Set Fields[flow Values Report]", description = "Enable to set the optional field <b>Fields[flow Values Report]</b>")
    @ValueReference(FieldsFlowValuesReportEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowValuesReportEnabled = false;
    
	/**
	 * Shown only while the switch is on. The array is still saved when hidden, but
	 * getRequestParams ignores it unless the switch is set.
	 */
	@Widget(title = "Fields[flow Values Report]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsFlowValuesReportEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Flow_Values_ReportPersistor.class)
	Fields_Flow_Values_Report[] fieldsFlowValuesReport = new Fields_Flow_Values_Report[] { new Fields_Flow_Values_Report(Fields_Flow_Values_ReportPersistor.DEFAULT_ELEMENT_VALUE) };
	private static final String[] FIELDS_FLOW_VALUES_REPORT_VALUES = new String[] { "id", "results" };

    /**
     * Reference the Page Cursor switch uses to drive the SHOW effect on the cursor text field.
     */
    private static final class PageCursorEnabledRef implements BooleanReference { }
    
    @Widget(title = "Set Page Cursor", description = "Enable to set the optional field <b>Page Cursor</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;
    
	/**
	 * Visible only while pageCursorEnabled is true, and sent only then.
	 */
	@Widget(title = "Page Cursor", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

    /**
     * Sent as the revision header on every request. The widget rejects an empty value, and
     * validate checks it again.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed unchanged as the JSON request body. The widget requires non-empty text, but the
     * default is null.
     */
    @Widget(title = "Body", description = """
                        
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;
    
    /**
     * Holds a mapper identifier, not a display label. Old settings are loaded through
     * ResponseMapperMigration, and the default is the identifier of whichever mapper sorts first.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Relationships:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @org.knime.node.parameters.widget.choices.ChoicesProvider(QueryFlowValuesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the dropdown from this node's own MAPPERS, so every offered choice can be resolved by
     * pickResponseMapper.
     */
    private static final class QueryFlowValuesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below and read by the dropdown, the field default and
     * getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    
    static {
    	// The Jolt shift copies data.type, data.attributes and data.relationships into row 0 at
    	// indexes 0, 1 and 2. The three body columns must be added in that same order. For
    	// example, type "flow-values-report" lands in the Type string column, and attributes lands
    	// as JSON in the Attributes column.
    	MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\",\"relationships\":\"rows[0][2]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build());
        // Raw fallback that places the response body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Adds any mappers registered elsewhere for the operation id query_flow_values, so
        // extensions can offer more formats.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("query_flow_values"));
        // Sorts ascending by priority after all mappers are added. The lowest priority value ends
        // up at index 0 and becomes the default Result Format, even if it comes from an extension.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Revision is required because it is always sent as a header.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        // An empty identifier would leave no mapper to pick for the output table.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpRequestParams getRequestParams() {
    	final var builder = new HttpRequestParams.Builder();
    	
        builder.setMethod("POST");
        builder.setPath("/api/flow-values-reports");
        
		// Each array element becomes its own query parameter with the same name. With "id" and
		// "results", two fields[flow-values-report] entries are added in array order.
		if (fieldsFlowValuesReportEnabled) {
			Arrays.stream(fieldsFlowValuesReport)
					.forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[flow-values-report]", v.text)));
		}
        
        // When the switch is on, the cursor is added exactly as stored.
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page_cursor", pageCursor));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // Marks the body as JSON so the builder treats the body string as JSON content.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Sets the expected response media type for the request.
        builder.setResponseType("application/vnd.api+json");
        
        // Gives the builder the full sorted list and the stored identifier, so the mapper used at
        // execute time comes from the same list the dropdown showed.
        builder.pickResponseMapper(MAPPERS, resultFormat);
    	
        return builder.build();
    }
}
