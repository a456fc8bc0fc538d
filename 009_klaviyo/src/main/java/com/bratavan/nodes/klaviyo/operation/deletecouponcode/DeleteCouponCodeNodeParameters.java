/*
 * Holds the settings for deleting one coupon code and converts them into an HTTP request
 * description. The dialog edits id, revision and resultFormat, validate rejects missing values,
 * and getRequestParams builds a DELETE on the coupon-code path with no body. One static MAPPERS
 * list serves as both the source of result-format choices and the pool from which the response
 * mapper is picked, so the dialog and the request stay consistent.
 */
package com.bratavan.nodes.klaviyo.operation.deletecouponcode;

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

final class DeleteCouponCodeNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to null, so validate fails until the user supplies a coupon code id. If older saved
     * settings lack this key, loadDefaultIfAbsent loads this default instead.
     */
    @Widget(title = "Id", description = """
    	    The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.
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
     * The default is the identifier of the first mapper after the priority sort, which is not
     * necessarily the simple mapper. It can be read here because class initialization has already
     * run the static block.
     */
    @Widget(title = "Result Format", description = """
    	    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    	    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    	    <ul>
    	    	<li><b>status:</b> HTTP status code</li>
    	    </ul>
    	    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteCouponCodeNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Hands the dialog the same list that pickResponseMapper receives, so any offered identifier
     * matches an entry there.
     */
    private final static class DeleteCouponCodeNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
    	public List<ResponseMapper> getResponseMappers() {
    		return MAPPERS;
    	}
    }

    @Override
    public void validate() throws InvalidSettingsException {
    	// The three checks run in order and the first missing value throws, with empty strings
    	// rejected the same way as null.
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
        // Added first so that the stable List.sort keeps it ahead of extension mappers with an
        // equal priority. The extension mappers come from matching the operation id
        // "delete_coupon_code".
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_coupon_code"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public HttpRequestParams getRequestParams() {
    	var builder = new HttpRequestParams.Builder();
    	builder.setMethod("DELETE");
    	builder.setPath("/api/coupon-codes/{id}");
    	// The name "id" must match the {id} placeholder in the path above for the coupon code id
    	// to be placed into the URL.
    	builder.addParam(new Param(ParamType.PATH, "id", id));
    	builder.addParam(new Param(ParamType.HEADER, "revision", revision));
    	// No body is sent, so the request is defined only by its method, its path and its
    	// parameters.
    	builder.setBodyType(BodyType.NONE);
    	builder.pickResponseMapper(MAPPERS, resultFormat);
    	return builder.build();
    }
}
