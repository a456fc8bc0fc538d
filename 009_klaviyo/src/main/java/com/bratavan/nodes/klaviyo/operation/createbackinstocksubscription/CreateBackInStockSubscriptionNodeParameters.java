/*
 * Holds the settings of the back-in-stock subscription node and turns them into an HTTP request
 * description. The user enters a revision, a JSON body and a result format. validate rejects a
 * missing revision or result format, and getRequestParams then builds a POST to a fixed path with
 * the revision as a header and the body as JSON. The result format is an identifier resolved
 * against the static MAPPERS list, which also supplies the result format choices in the dialog.
 */
package com.bratavan.nodes.klaviyo.operation.createbackinstocksubscription;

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

@SuppressWarnings("restriction")
final class CreateBackInStockSubscriptionNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Older saved settings without this key load the default shown below, and the widget refuses
	 * an empty entry.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CreateBackInStockSubscriptionNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final class CreateBackInStockSubscriptionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// Starts with a plain response mapper without a body column and adds any mappers
		// ExtensionResponseMapper returns for this operation id. It then orders all of them by
		// ascending priority; the sort is stable, so ties keep this insertion order.
		MAPPERS.add(new SimpleResponseMapper.Builder()
							.build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_back_in_stock_subscription"));
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Both checks treat null and the empty string alike, so a blank value fails before any
		// request is built.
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
		builder.setMethod("POST");
		builder.setPath("/api/back-in-stock-subscriptions");
		// The revision goes out as a header named revision, not as a query parameter.
		builder.addParam(new HttpRequestNodeParameters.Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		// Hands the whole mapper list and the saved identifier to the builder, which selects the
		// output mapping.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
