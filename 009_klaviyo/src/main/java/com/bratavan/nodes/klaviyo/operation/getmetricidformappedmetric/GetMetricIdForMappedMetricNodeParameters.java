/*
 * Holds the settings for the mapped-metric lookup and turns them into a GET request. Id is picked
 * from a fixed list of seven mapping names, and revision is free text sent as a header. The result
 * format is picked from MAPPERS, a static list filled once at class load with a table mapper, a
 * raw-response mapper and any extension mappers for this operation, then sorted by priority.
 * validate rejects null or empty values, and getRequestParams fills the path and header and hands
 * the builder MAPPERS with the chosen format.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidformappedmetric;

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
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Node parameters for "Get Metric Id for Mapped Metric" node.
 */
@SuppressWarnings("restriction")
final class GetMetricIdForMappedMetricNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Offers the ID_VALUES entries as dropdown choices in array order; Arrays.asList gives a
	 * fixed-size view of the array, so callers cannot add or remove entries.
	 */
	private static final class IdChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput ctx) {
            return Arrays.asList(ID_VALUES);
        }
    }

	/**
	 * Defaults to the first entry, "added_to_cart"; ID_VALUES is static, so it is filled before
	 * any instance field reads it.
	 */
	@Widget(title = "Id", description = """
		The type of mapping.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(value = IdChoicesProvider.class)
	String id = ID_VALUES[0];

	private final static String[] ID_VALUES = {
		"added_to_cart",
		"cancelled_sales",
		"ordered_product",
		"refunded_sales",
		"revenue",
		"started_checkout",
		"viewed_product"
	};

	@Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Stores a mapper identifier, not a mapper; its default reads MAPPERS after the static block
	 * has filled and sorted it.
	 */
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
	@ChoicesProvider(value = GetMetricIdForMappedMetricNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift moves data.type to row 0, column 0 and data.id to row 0, column 1,
		// matching the Type and Id columns in order; a body {"data":{"type":"t","id":"x"}} yields
		// the single row [t, x].
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.build());
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_metric_id_for_mapped_metric"));
		// List.sort is stable, so mappers with equal priority keep the order added above, and
		// whichever ends up first becomes the default result format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class GetMetricIdForMappedMetricNodeParametersResponseMapperChoicesProvider extends
			NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Checks run in field order and stop at the first null or empty value, so only one message is
	 * reported at a time.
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
		builder.setPath("/api/mapped-metrics/{id}/relationships/metric");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");

		// Passes the same MAPPERS list that the choices provider offers, so the stored identifier
		// is matched against the list it was chosen from.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
}
