/*
 * Holds the settings for a POST to /api/flow-series-reports and turns them into request
 * parameters. Two optional inputs, the sparse-fieldset list and the page cursor, each sit behind a
 * boolean toggle. Its value reference shows or hides the input, and in getRequestParams its value
 * decides whether the matching query parameters are added. The revision header and JSON body are
 * passed on as entered. The chosen result format selects one entry from a static, priority-sorted
 * list of response mappers, the same list the format choices provider offers.
 */
package com.bratavan.nodes.klaviyo.operation.queryflowseries;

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
final class QueryFlowSeriesNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Gates the field list: while false, the list stays hidden and getRequestParams adds no fields
	 * query parameter, even though the list keeps its default element.
	 */
	@Widget(title = "Set Fields[flow Series Report]", description = "Enable to set the optional field <b>Fields[flow Series Report]</b>")
	@ValueReference(FieldsFlowSeriesReportEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsFlowSeriesReportEnabled = false;

	private static final class FieldsFlowSeriesReportEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[flow Series Report]", description = """
		For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsFlowSeriesReportEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Flow_Series_ReportPersistor.class)
	Fields_Flow_Series_Report[] fieldsFlowSeriesReport = new Fields_Flow_Series_Report[] {
			new Fields_Flow_Series_Report(Fields_Flow_Series_ReportPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Allowed field names, shared by the choices provider and the persistor, whose default element
	 * is the first entry, date_times.
	 */
	private static final String[] FIELDS_FLOW_SERIES_REPORT_VALUES = { "date_times", "id", "results" };

	/**
	 * Stores the wrapper array as a flat string array under one key, so each element's text is
	 * saved and restored in order.
	 */
	private static final class Fields_Flow_Series_ReportPersistor
			implements NodeParametersPersistor<Fields_Flow_Series_Report[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_SERIES_REPORT_VALUES[0];
		static final String CONFIG_KEY = "fieldsFlowSeriesReport";

		@Override
		public Fields_Flow_Series_Report[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// A missing key yields a one-element array holding the default, matching the field's
			// initial value, so settings without this key load as a single date_times entry.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Flow_Series_Report::new).toArray(Fields_Flow_Series_Report[]::new);
		}

		@Override
		public void save(final Fields_Flow_Series_Report[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor reads and writes.
			return new String[][] { { CONFIG_KEY } };
		}
	}
	
	@SuppressWarnings("javadoc")
	static final class Fields_Flow_Series_Report implements WidgetGroup {

		/**
		 * The chosen field name; the choices provider limits the dropdown to the three allowed
		 * values.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Flow_Series_ReportChoicesProvider.class)
		String text;

		private static final class Fields_Flow_Series_ReportChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_FLOW_SERIES_REPORT_VALUES);
			}
		}

		Fields_Flow_Series_Report() {
		}

		Fields_Flow_Series_Report(final String text) {
			this.text = text;
		}
	}

	/**
	 * Same toggle pattern as the field list: when false, the cursor is neither shown nor sent.
	 */
	@Widget(title = "Set Page Cursor", description = "Enable to set the optional field <b>Page Cursor</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	@Widget(title = "Page Cursor", description = """
		For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	/**
	 * Sent as the revision header on every request; validate rejects null or empty values.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Passed unchanged as the JSON request body.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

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
	@ChoicesProvider(QueryFlowSeriesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift copies data.type, data.attributes and data.relationships into cells 0, 1
		// and 2 of row 0, which line up in order with the Type, Attributes and Relationships
		// columns added next.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping(
				"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\",\"relationships\":\"rows[0][2]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
			.build());
		// Raw-response mapper built to include the response body.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any mappers registered for this operation id; the result may be empty, leaving only
		// the two built-in mappers.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("query_flow_series"));
		// Sorting by ascending priority fixes both the order of choices shown and which mapper
		// becomes the default; List.sort is stable, so equal priorities keep insertion order.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class QueryFlowSeriesNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Checks only the two required text settings; an empty string fails the same way as null.
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
		final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();

		builder.setMethod("POST");

		builder.setPath("/api/flow-series-reports");

		// Each array element becomes its own query parameter under the same name; for example,
		// elements id and results give fields[flow-series-report]=id and
		// fields[flow-series-report]=results.
		if (this.fieldsFlowSeriesReportEnabled) {
			for (final Fields_Flow_Series_Report value : this.fieldsFlowSeriesReport) {
				builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY,
						"fields[flow-series-report]", value.text));
			}
		}
		if (this.pageCursorEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY,
					"page_cursor", this.pageCursor));
		}
		// Unlike the query parameters, the revision header is added unconditionally.
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision",
				this.revision));

		builder.setBodyType(HttpRequestNodeParameters.BodyType.JSON);
		builder.setJsonBody(this.body);

		// Declares the expected JSON:API media type of the response.
		builder.setResponseType("application/vnd.api+json");

		// Looks up the mapper whose identifier matches the stored result format, in the same list
		// the dropdown uses.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);

		return builder.build();
	}
}
