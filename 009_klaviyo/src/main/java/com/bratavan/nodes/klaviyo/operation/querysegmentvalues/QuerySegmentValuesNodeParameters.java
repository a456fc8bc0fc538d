/*
 * Holds the dialog settings for the segment values report request and turns them into an HTTP
 * request description. The framework fills the annotated fields from saved settings and calls
 * validate. getRequestParams then reads the settings to build a POST with a revision header, a
 * JSON body and, when enabled, one fields query parameter per chosen entry. The static MAPPERS
 * list is filled and sorted once at class load. It both offers the Result Format choices and
 * supplies the mapper that turns the response into the output table.
 */
package com.bratavan.nodes.klaviyo.operation.querysegmentvalues;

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
 * <p>This is the node parameters.</p>
 */
final class QuerySegmentValuesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the fields list as a plain string array under one settings key, instead of as nested
     * widget groups, converting each element to and from its text.
     */
    private static final class Fields_Segment_Values_ReportPersistor implements NodeParametersPersistor<Fields_Segment_Values_Report[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_SEGMENT_VALUES_REPORT_VALUES[0];
		static final String CONFIG_KEY = "fieldsSegmentValuesReport";

		@Override
        public Fields_Segment_Values_Report[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the default argument applies, so settings without it load as
            // a one-element list holding "id", the first allowed value.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, //
            		DEFAULT_ELEMENT_VALUE))
                .map(Fields_Segment_Values_Report::new) //
                .toArray(Fields_Segment_Values_Report[]::new);
        }

        @Override
        public void save(Fields_Segment_Values_Report[] obj, NodeSettingsWO settings) {
            // Element order is kept, so a list saved as [results, id] reloads and is later sent in
            // that same order.
            String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One entry of the fields list. In the dialog its text is limited to the values offered by the
     * nested provider.
     */
    static final class Fields_Segment_Values_Report implements WidgetGroup {

        Fields_Segment_Values_Report() {
        }

        Fields_Segment_Values_Report(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Segment_Values_ReportChoicesProvider.class)
        String text;

        private static final class Fields_Segment_Values_ReportChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Offers the same fixed list that the persistor takes its default from, so the
                // default entry is always one of the choices.
                return Arrays.asList(FIELDS_SEGMENT_VALUES_REPORT_VALUES);
            }
        }
    }

	/**
	 * Controls both whether the fields list is shown in the dialog, through the reference below,
	 * and whether getRequestParams sends it. When false, the list is still saved by its persistor
	 * but not sent.
	 */
	@Widget(title = "Set Fields[segment Values Report]", description = "Enable to set the optional field " + //
			"<b>Fields[segment Values Report]</b>")
	@ValueReference(FieldsSegmentValuesReportEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsSegmentValuesReportEnabled = false;

	private static final class FieldsSegmentValuesReportEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[segment Values Report]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsSegmentValuesReportEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Segment_Values_ReportPersistor.class)
	Fields_Segment_Values_Report[] fieldsSegmentValuesReport = {
		new Fields_Segment_Values_Report(Fields_Segment_Values_ReportPersistor.DEFAULT_ELEMENT_VALUE) //
	};

	/**
	 * Allowed values for the fields list. Element 0 is the default entry for new nodes and for
	 * settings without the key, so reordering this array changes that default.
	 */
	private static final String[] FIELDS_SEGMENT_VALUES_REPORT_VALUES = {"id", "results"};


	/**
	 * Sent as the revision header. It must be non-empty, which both the dialog widget and validate
	 * check.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Passed unchanged as the JSON request body. It starts as null, so a fresh node has no body
	 * until one is entered.
	 */
	@Widget(title = "Body", description = """
			
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

    /**
     * Holds the identifier of one entry in MAPPERS. The default is the entry with the lowest
     * priority value after sorting. Instance initializers run after the static block, so MAPPERS
     * is already filled even though it is declared further down.
     */
    @Widget(title = "Result Format", description = """
    		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
    		and columns.</p>
    		<ul>
    			<li><b>Type:</b> </li>
    			<li><b>Attributes:</b> </li>
    		</ul>
    		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    		<ul>
    			<li><b>body:</b> Response body</li>
    			<li><b>status:</b> HTTP status code</li>
    		</ul>
    		""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(QuerySegmentValuesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Shifts the response's data.type into the first cell and data.attributes into the second
        // cell of a single row, matching the Type string column and the Attributes JSON column
        // added in that order. For example, data with type "x" yields one row: Type "x" and the
        // attributes object as JSON.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .build());
        // Raw Response mapper, which outputs the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder()
        	.withBody()
        	.build());
        // Adds any further mappers registered for this operation id. The priority sort below then
        // decides both the dialog order and the default resultFormat.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("query_segment_values"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class QuerySegmentValuesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return QuerySegmentValuesNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
		// Both checks run before anything is thrown, but only one message is raised. With both
		// revision and resultFormat empty, the caller sees the Revision message.
		boolean valid = true;

		valid &= revision != null && !revision.isEmpty();
		valid &= resultFormat != null && !resultFormat.isEmpty();

		if (!valid) {
			if (revision == null || revision.isEmpty()) {
				throw new InvalidSettingsException("Value for “Revision” is required.");
			}
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/segment-values-reports");
		// Each entry becomes its own query parameter under the same name, so [id, results] adds
		// two parameters and an empty list adds none.
		if (fieldsSegmentValuesReportEnabled) {
			Arrays.stream(fieldsSegmentValuesReport).forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[segment-values-report]", v.text)));
		}
		// The revision header is added whether or not the fields list is enabled.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		// Requests the JSON:API media type, whose top-level data object the table mapper reads.
		builder.setResponseType("application/vnd.api+json");
		// Picks, by resultFormat, from the same list the dialog offered its choices from.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
