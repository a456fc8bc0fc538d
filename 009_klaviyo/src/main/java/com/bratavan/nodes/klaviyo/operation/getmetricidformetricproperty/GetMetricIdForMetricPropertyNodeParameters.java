/*
 * Holds the settings for looking up the metric linked to a metric property and builds the GET
 * request from them. Id is free text that starts as null, while revision and result format have
 * defaults. MAPPERS is built once at class load from a table mapper, a raw mapper and the
 * extension mappers for this operation, then sorted by priority, and its first entry sets the
 * default result format. getRequestParams puts Id into the path and revision into a header.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidformetricproperty;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Node parameters for "Get Metric Id for Metric Property" node.
 */
@SuppressWarnings("restriction")
final class GetMetricIdForMetricPropertyNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so validate throws on the Id check until a value is entered.
	 */
	@Widget(title = "Id", description = """
		The ID of the metric property
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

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
			<li><b>Type:</b> </li>
			<li><b>Id:</b> The Metric ID</li>
		</ul>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(value = GetMetricIdForMetricPropertyNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Filled by the static block below; resultFormat's initializer and the choices provider both
	 * read it.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift copies data.type into row 0, column 0 and data.id into row 0, column 1, in the
		// order of the Type and Id columns; {"data":{"type":"t","id":"x"}} becomes the single row
		// [t, x].
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.build());
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_metric_id_for_metric_property"));
		// The sort is stable, so equal priorities keep insertion order, and the first mapper after
		// sorting is the default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class GetMetricIdForMetricPropertyNodeParametersResponseMapperChoicesProvider extends
			NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Id is checked first, so a newly created node, whose id is null, reports the Id message
	 * before any other.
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

	@Override
	public HttpRequestParams getRequestParams() {
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/metric-properties/{id}/relationships/metric");
		// The PATH parameter is named "id" to match the {id} placeholder in the path set above.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");

		// Hands over the same MAPPERS list that the choices provider offers, so the stored format
		// is matched against the list it came from.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
}
