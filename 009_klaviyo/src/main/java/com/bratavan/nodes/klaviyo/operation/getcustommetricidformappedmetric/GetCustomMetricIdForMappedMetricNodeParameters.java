/*
 * Holds the dialog settings for the mapped-metric lookup and turns them into a request
 * description. Id is picked from a fixed list of mapping types, Revision is sent as a header, and
 * Result Format selects one of the response mappers built once in the static block. validate
 * rejects missing values. getRequestParams then fills the id into the path, adds the revision
 * header and picks the mapper whose identifier matches the stored format.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetricidformappedmetric;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class GetCustomMetricIdForMappedMetricNodeParameters implements HttpRequestNodeParameters {

    /**
     * Reads the static array on each call, and class initialization has filled it before any
     * dialog asks for choices.
     */
    private static final class IdChoicesProvider implements StringChoicesProvider {
      @Override
      public List<String> choices(final NodeParametersInput context) {
        return Arrays.asList(ID_VALUES);
      }
    }
    /**
     * Defaults to the first mapping type, "added_to_cart". The static array below is initialized
     * before any instance exists, so declaring it after this field is fine. Saved settings that
     * lack this key load that default.
     */
    @Widget(title = "Id", description = "The type of mapping.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(IdChoicesProvider.class)
    String id = ID_VALUES[0];

    /**
     * Array order is the dropdown order, and index 0 is the initial Id.
     */
    private static final String[] ID_VALUES = new String[]{
      "added_to_cart",
      "cancelled_sales",
      "ordered_product",
      "refunded_sales",
      "revenue",
      "started_checkout",
      "viewed_product",
    };

    /**
     * Sent as the revision request header. The widget refuses empty text, and validate repeats
     * that check for settings set outside the dialog.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
\t<li><b>Type:</b> </li>
\t<li><b>Id:</b> The ID of the custom metric</li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
\t<li><b>body:</b> Response body</li>
\t<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Lets the shared choices provider offer this node's mapper list as the Result Format options.
	 */
	private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() { return MAPPERS; }
	}

	/**
	 * Filled and sorted once in the static block. The resultFormat default takes entry 0 after
	 * sorting, so the mapper with the lowest priority value becomes the default.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
	      // Structured Table mapper: the shift spec moves data.type to row 0, column 0 and data.id
	      // to row 0, column 1, matching the Type and Id string columns declared next in that
	      // order.
	      MAPPERS.add(new TransformToTableMapper.Builder()
	        .useJoltMapping("""
[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]"}}}]""")
	        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
	        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
	        .build());
        // Body-keeping simple mapper that backs the Raw Response option described for Result
        // Format.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds whatever extension mappers are registered for this operation id, which may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_custom_metric_id_for_mapped_metric"));

		// Sorting happens after all additions, so an extension mapper with a lower priority value
		// can take the default slot.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

    /**
     * Validates that all required values are set.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in order and throw on the first missing value, so only one problem is
        // reported per call.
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
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/mapped-metrics/{id}/relationships/custom-metric");
		// The parameter name matches the {id} placeholder in the path set above.
		builder.addParam(new Param(ParamType.PATH, "id", this.id));
		builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Chooses from the same list the dialog offered, matching on the stored format identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
