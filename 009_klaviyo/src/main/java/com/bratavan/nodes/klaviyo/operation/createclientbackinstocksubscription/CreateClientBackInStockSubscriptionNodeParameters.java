/*
 * Holds the dialog settings for the back-in-stock subscription request and turns them into HTTP
 * request parameters. validate rejects a missing company id, revision or result format.
 * getRequestParams maps the company id to a query parameter, the revision to a header and the body
 * to a JSON payload. The static MAPPERS list feeds both the Result Format choices and the mapper
 * picked at request time, so the dialog and the request draw from the same list.
 */
package com.bratavan.nodes.klaviyo.operation.createclientbackinstocksubscription;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings({"restriction", "unused"})
final class CreateClientBackInStockSubscriptionNodeParameters implements HttpRequestNodeParameters {

	// Null by default, so a fresh node fails validate until a value is entered; the widget also
	// rejects an empty string in the dialog.
	@Widget(
		title = "Company Id",
		description = """
			Your Public API Key / Site ID. See <a href="https://help.klaviyo.com/hc/en-us/articles/115005062267">this article</a> for more details.
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String companyId = null;

	// Sent as the revision header; a value is preset so the user does not have to type one.
	@Widget(
		title = "Revision",
		description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	// Passed as-is as the JSON body; nothing here parses or checks its structure.
	@Widget(
		title = "Body",
		description = "\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

	// Hands the shared MAPPERS list to the Result Format dropdown, so its choices match what
	// pickResponseMapper searches.
	private static final class CreateClientBackInStockSubscriptionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return CreateClientBackInStockSubscriptionNodeParameters.MAPPERS;
		}
	}

	// The default is the identifier of the first mapper after sorting, that is, the one with the
	// lowest priority value. The initializer can read MAPPERS because static initialisation
	// completes before any instance is built.
	@Widget(
		title = "Result Format",
		description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			"""
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CreateClientBackInStockSubscriptionNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	// Filled in three steps: first the simple raw-response mapper, then any extension mappers
	// found for this operation id, then a stable ascending sort by priority. Because the sort is
	// stable, the simple mapper stays ahead of an extension mapper with equal priority.
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		MAPPERS.add(new SimpleResponseMapper.Builder().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_client_back_in_stock_subscription"));
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		if (companyId == null || companyId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Company Id” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	// Builds a new request description from the current field values on every call; the values are
	// handed to the builder unchanged.
	@Override
	public HttpRequestParams getRequestParams() {

		final var builder = new HttpRequestParams.Builder();

		builder.setMethod("POST");
		builder.setPath("/client/back-in-stock-subscriptions");

		// Parameters
		builder.addParam(new Param(ParamType.QUERY, "company_id", companyId));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));

		// Body
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);

		// Result
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
}
