/*
 * Holds the settings for the developer-key deactivation call and turns them into HTTP request
 * parameters. The user edits a JSON body, prefilled from a bundled example file, and picks a
 * result format from a priority-sorted list of response mappers built once in the static block.
 * validate rejects an empty body, a body that fails the bundled JSON schema, or an empty format.
 * getRequestParams builds a PUT request with that body and picks the mapper matching the chosen
 * format.
 */
package com.bratavan.nodes.deepl.v2.operation.admindeactivatedeveloperkey;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;
import com.bratavan.nodes.deepl.v2.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

@SuppressWarnings("restriction")
final class AdminDeactivateDeveloperKeyNodeParameters implements HttpRequestNodeParameters {
	
	@Widget(
		title = "Body",
		description = "\n"
	)
	@TextAreaWidget(rows=15)
	@Migrate(loadDefaultIfAbsent = true)
	String body = BODY_DEFAULT_VALUE;
	/**
	 * Read once when the class initializes, so the body field above can use it as its default even
	 * though it is declared later.
	 */
	private final static String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AdminDeactivateDeveloperKeyNodeParameters.class);
	private final static String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	
	/**
	 * The default is the identifier of the first mapper after sorting, which is the one with the
	 * lowest priority value. The static block has already filled and sorted MAPPERS before any
	 * instance field is initialized.
	 */
	@Widget(
		title = "Result Format",
		description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Key Id:</b> API key ID. Consists of two valid GUIDs separated by a colon.</li>
				<li><b>Label:</b> API key label. The default value is <tt>DeepL API Key</tt>.</li>
				<li><b>Creation Time:</b> Timestamp when the key was created (ISO 8601 format)</li>
				<li><b>Deactivated Time:</b> Timestamp when the key was deactivated (ISO 8601 format). The default value is <tt>null</tt>.</li>
				<li><b>Is Deactivated:</b> Flag indicating whether the API key is deactivated. The default value is <tt>false</tt>.</li>
				<li><b>Usage Limits:</b> Usage limits for the API key.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
				<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
			</ul>
			"""
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AdminDeactivateDeveloperKeyNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	/**
	 * Feeds the dropdown from the same MAPPERS list that getRequestParams searches, so the choices
	 * shown and the lookup share one list.
	 */
	private static final class AdminDeactivateDeveloperKeyNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift spec copies each top-level response field to a fixed column index in row 0,
		// and the indices follow the order of the addBodyColumn calls, so moving a field means
		// changing both. For example, is_deactivated goes to rows[0][4], the fifth column, Is
		// Deactivated, typed boolean.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"key_id\":\"rows[0][0]\",\"label\":\"rows[0][1]\",\"creation_time\":\"rows[0][2]\",\"deactivated_time\":\"rows[0][3]\",\"is_deactivated\":\"rows[0][4]\",\"usage_limits\":\"rows[0][5]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Key Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Label", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Creation Time", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Deactivated Time", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Deactivated", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Usage Limits", JSONCellFactory.TYPE).createSpec())
			.build());
		// Keeps the response body and adds the X-Trace-ID response header as a string column.
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
			.build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("adminDeactivateDeveloperKey"));
		// Extension mappers registered for this operation id join the two built-in ones. The sort
		// by priority then fixes both their order and the default, and List.sort is stable, so
		// mappers with equal priority keep the order they were added in.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	
	@Override
	public void validate() throws InvalidSettingsException {
		// The body checks run first, so an empty body is reported before any schema or format
		// problem, and the schema check only ever sees a non-empty string.
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	@Override
	public HttpRequestParams getRequestParams() {
		HttpRequestParams.Builder requestParamsBuilder = new HttpRequestParams.Builder();
		requestParamsBuilder.setMethod("PUT");
		requestParamsBuilder.setPath("/v2/admin/developer-keys/deactivate");
		requestParamsBuilder.setBodyType(BodyType.JSON);
		// The edited string is passed as it is; only validate checks it against the schema, and
		// nothing here checks it again.
		requestParamsBuilder.setJsonBody(body);
		requestParamsBuilder.setResponseType("application/json");
		// set response mapper
		requestParamsBuilder.pickResponseMapper(MAPPERS, resultFormat);
		return requestParamsBuilder.build();
	}

}
