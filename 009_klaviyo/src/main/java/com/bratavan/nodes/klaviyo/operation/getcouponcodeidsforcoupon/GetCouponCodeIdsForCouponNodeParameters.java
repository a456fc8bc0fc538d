/*
 * Holds the dialog settings for the coupon-code relationships request and turns them into
 * HttpRequestParams. The dialog edits the fields, validate() rejects missing required strings, and
 * getRequestParams() builds the call from the current values. Each optional query value has a
 * boolean toggle, and the request carries the value only when its toggle is set. The static
 * MAPPERS list is shared by the choices provider, the default result format and the mapper lookup
 * at request time, so all three work from the same sorted order.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodeidsforcoupon;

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
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class GetCouponCodeIdsForCouponNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required path value: its widget blocks empty input, and validate() also rejects null or
     * empty; a blank string such as " " passes both checks.
     */
    @Widget(title = "Id",
        description = "The ID of the coupon to look up the relationship of.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Set Filter",
        description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;
    /**
     * Marker type that links the toggle to the SHOW effect on the filter field below.
     */
    private static final class FilterEnabledRef implements BooleanReference {}

    /**
     * Hidden while its toggle is off, but the value is kept; getRequestParams() ignores it unless
     * filterEnabled is true.
     */
    @Widget(title = "Filter",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering" //
            + "<br/>Allowed field(s)/operator(s):<br/><tt>expires_at</tt>: <tt>greater-or-equal</tt>, " //
            + "<tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>" //
            + "<br/><tt>status</tt>: <tt>equals</tt>" //
            + "<br/><tt>coupon.id</tt>: <tt>any</tt>, <tt>equals</tt>" //
            + "<br/><tt>profile.id</tt>: <tt>any</tt>, <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]",
        description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;
    private static final class PageCursorEnabledRef implements BooleanReference {}

    /**
     * Hiding this field does not clear it; it is sent as page[cursor] only when pageCursorEnabled
     * is true.
     */
    @Widget(title = "Page[cursor]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]",
        description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;
    private static final class PageSizeEnabledRef implements BooleanReference {}

    /**
     * The default of 100 and the 1 to 100 range come from the widget validations; validate() does
     * not check this range.
     */
    @Widget(title = "Page[size]",
        description = "Default: 100. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = PageSizeMinValidation.class, maxValidation = PageSizeMaxValidation.class)
    int pageSize = 100;

    private static final class PageSizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        public double getMin() { return 1; }
    }

    private static final class PageSizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        public double getMax() { return 100; }
    }

    /**
     * Sent as a request header rather than a query parameter; the widget and validate() both
     * reject an empty value.
     */
    @Widget(title = "Revision",
        description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier, and its default is the first entry of MAPPERS; instance fields
     * are initialised only after the static block has filled and sorted the list, so get(0) is the
     * entry with the lowest priority.
     */
    @Widget(title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" //
        	+ "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" //
        	+ "and columns.</p>\n" //
        	+ "<ul>\n" //
        	+ "\t<li><b>Type:</b> </li>\n" //
        	+ "\t<li><b>Id:</b> The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.</li>\n" //
        	+ "</ul>\n" //
        	+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" //
        	+ "<ul>\n" //
        	+ "\t<li><b>body:</b> Response body</li>\n" //
        	+ "\t<li><b>status:</b> HTTP status code</li>\n" //
        	+ "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCouponCodeIdsForCouponNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Mutable list shared by all instances; the static block is its only writer.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
	    // The Jolt shift maps each element of the response's data array to one row, with type in
	    // cell 0 and id in cell 1, which matches the order of the two body columns added below.
	    MAPPERS.add(new TransformToTableMapper.Builder()
	            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
	            .addBodyColumn(new DataColumnSpecCreator("Type",
				            StringCell.StringCellFactory.TYPE)
			            .createSpec())
	            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
			            .createSpec())
	            .build());
    	// Raw-response mapper that returns the body and status in a single row.
    	MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id, so the list can hold more
        // than the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_coupon_code_ids_for_coupon"));
        // List.sort is stable, so mappers with equal priority keep their insertion order: the
        // table mapper, then the raw mapper, then the extension mappers.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Offers the dialog exactly the MAPPERS list, so the choices match what pickResponseMapper can
     * resolve.
     */
    private static final class GetCouponCodeIdsForCouponNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    @Override
    public void validate() throws InvalidSettingsException {
        // These checks run in field order and stop at the first failure, so an empty id is
        // reported before an empty revision.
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

    /**
     * Builds a fresh request from the current field values on every call; the {id} placeholder in
     * the path is filled by the PATH parameter named "id".
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/coupons/{id}/relationships/coupon-codes");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each toggle decides on its own whether its parameter is sent; for example, with only
        // pageSizeEnabled set and pageSize 50, the only query parameter is page[size]=50.
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Resolves the selected identifier against the same sorted MAPPERS list that the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
