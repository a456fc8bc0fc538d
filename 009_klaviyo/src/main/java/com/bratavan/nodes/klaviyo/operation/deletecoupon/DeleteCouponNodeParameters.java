/*
 * Holds the settings for deleting one coupon and turns them into an HTTP request description. The
 * dialog fills id, revision and resultFormat, and validate rejects any missing value.
 * getRequestParams maps the values onto a DELETE on the coupon path, with the id in the path, the
 * revision in a header and no body. The static MAPPERS list feeds both the dialog's result-format
 * choices and the mapper picked for the response, so the two always offer the same options.
 */
package com.bratavan.nodes.klaviyo.operation.deletecoupon;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class DeleteCouponNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a newly created node fails validate until an id is entered.
     * loadDefaultIfAbsent lets saved settings that lack this key still load, falling back to the
     * default.
     */
    @Widget(title = "Id", description = """
    	    The internal id of a Coupon is equivalent to its external id stored within an integration.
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

    /**
     * Defaults to the identifier of whichever mapper sorts first by priority, so an extension
     * mapper with a lower priority than the simple one becomes the default. The static block has
     * filled MAPPERS before any instance is constructed, so get(0) has an entry to read.
     */
    @Widget(title = "Result Format", description = """
    	    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    	    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    	    <ul>
    	    	<li><b>status:</b> HTTP status code</li>
    	    </ul>
    	    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteCouponNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Returns the same static list that getRequestParams picks from, so every identifier the
     * dialog offers can be resolved at request time.
     */
    private final static class DeleteCouponNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
    	public List<ResponseMapper> getResponseMappers() {
    		return MAPPERS;
    	}
    }

    @Override
    public void validate() throws InvalidSettingsException {
    	// Checks run in field order and stop at the first failure, and an empty string is treated
    	// as missing just like null.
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

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The simple mapper is added before the extension mappers. Because List.sort is stable, it
        // stays ahead of any extension mapper that has an equal priority.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_coupon"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public HttpRequestParams getRequestParams() {
    	var builder = new HttpRequestParams.Builder();
    	builder.setMethod("DELETE");
    	builder.setPath("/api/coupons/{id}");
    	// The parameter name "id" matches the {id} placeholder in the path set just above, which
    	// is how the coupon id reaches the URL.
    	builder.addParam(new Param(ParamType.PATH, "id", id));
    	builder.addParam(new Param(ParamType.HEADER, "revision", revision));
    	// The request carries no body, so only the path and header parameters shape it.
    	builder.setBodyType(BodyType.NONE);
    	builder.pickResponseMapper(MAPPERS, resultFormat);
    	return builder.build();
    }
}
