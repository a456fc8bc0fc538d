/*
 * Holds the settings of the coupon-relationship request: a required id, a revision header and a
 * result format. validate rejects empty required values. getRequestParams builds a GET with no
 * body, whose {id} placeholder is filled from the id field and whose response goes to the mapper
 * picked from the priority-sorted MAPPERS list.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponidforcouponcode;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters of the Get Coupon Id for Coupon Code node.
 */
@SuppressWarnings("restriction")
final class GetCouponIdForCouponCodeNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Null by default, so validate fails until an id is entered; the value fills the {id} path
	 * placeholder.
	 */
	@Widget(title = "Id", description = """
			The ID of the coupon to look up the relationship of.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Sent as the revision header; both the widget and validate require it to be non-empty.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Defaults to the first mapper after sorting, the one with the smallest priority. Static
	 * initialization fills MAPPERS before any instance is built.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The internal id of a Coupon is equivalent to its external id stored within an integration.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetCouponIdForCouponCodeNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS;
	static {
		MAPPERS = new ArrayList<>();
		// The shift spec copies only data.type and data.id into row 0, columns 0 and 1, matching
		// the two body columns in order. For example, {"data":{"type":"coupon","id":"A1"}} yields
		// Type coupon and Id A1.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends any mappers registered for this operation id before sorting.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_coupon_id_for_coupon_code"));
		// The sort is stable, so equal priorities keep their insertion order.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Hands the shared MAPPERS list to the dropdown, so its choices and pickResponseMapper draw on
	 * the same entries.
	 */
	private static final class GetCouponIdForCouponCodeNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only the first missing value is reported, because the checks after it are not reached.
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/coupon-codes/{id}/relationships/coupon");
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", this.id));
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", this.revision));
		builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Resolves resultFormat against the same list the dropdown offers.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
	}

}
