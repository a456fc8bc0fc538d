/*
 * Holds the dialog settings for the coupon-codes request and turns them into a request
 * description. Each optional query parameter pairs a boolean toggle with a value field, and the
 * value is shown only while its toggle is on. getRequestParams adds a value only when its toggle
 * is true, so a hidden value stays saved but is not sent. validate checks the three required
 * strings. The static MAPPERS list supplies the Result Format choices and the mapper that
 * resultFormat selects by identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodesforcoupon;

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
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * The parameters framework reads these fields through their annotations. Because of
 * Migrate(loadDefaultIfAbsent = true), a saved setting that lacks a field's key loads that field's
 * initializer value instead of failing.
 */
@SuppressWarnings("restriction")
final class GetCouponCodesForCouponNodeParameters implements HttpRequestNodeParameters {
/*
    Endpoint path:
    /api/coupons/{id}/coupon-codes
*/
    @Widget(title = "Id", description = "The ID of the coupon to look up the relationship of.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;


/*
    Optional query param:
    fields[coupon-code]
*/

    private static final class FieldsCouponCodeEnabledRef implements BooleanReference {
    }

    /**
     * Its ValueReference drives the SHOW effect on fieldsCouponCode, and getRequestParams checks
     * this same flag before sending any element.
     */
    @Widget(title = "Set Fields[coupon Code]", description = "Enable to set the optional field <b>Fields[coupon Code]</b>")
    @ValueReference(FieldsCouponCodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeEnabled = false;

    /**
     * Wraps one sparse-fieldset choice so the array widget can show each element as its own
     * single-line dropdown row.
     */
    static final class Fields_Coupon_Code implements WidgetGroup {

        /**
         * Choices are limited to FIELDS_COUPON_CODE_VALUES. The empty title and description leave
         * the row without a label.
         */
        @ChoicesProvider(Fields_Coupon_CodeChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        private static final class Fields_Coupon_CodeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                // Returns a fixed-size list view over the shared constant, giving the four names
                // in declaration order.
                return Arrays.asList(FIELDS_COUPON_CODE_VALUES);
            }
        }

        /**
         * Leaves text null until it is assigned.
         */
        Fields_Coupon_Code() {
        }

        Fields_Coupon_Code(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the whole array as one flat string array under a single key, so load and save must
     * stay mirror images of each other.
     */
    private static final class Fields_Coupon_CodePersistor implements NodeParametersPersistor<Fields_Coupon_Code[]> {

        /**
         * Index 0 of the value list is used both as the fallback when the key is absent and as the
         * field's initial element.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_CODE_VALUES[0];

        static final String CONFIG_KEY = "fieldsCouponCode";

        @Override
        public Fields_Coupon_Code[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, the result is one element holding the first allowed value. If
            // the saved value is {"id","status"}, the result is two elements in that order.
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })) //
                    .map(Fields_Coupon_Code::new) //
                    .toArray(Fields_Coupon_Code[]::new);
        }

        @Override
        public void save(final Fields_Coupon_Code[] obj, NodeSettingsWO settings) {
            // Row order is kept, and a row whose text is null is written as a null entry.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key that load and save use, so it must stay equal to CONFIG_KEY.
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * The order matters, because the persistor and the field default both take element 0.
     */
    private static final String[] FIELDS_COUPON_CODE_VALUES = { "expires_at", "id", "status", "unique_code" };

    /**
     * Starts with one row holding the default value. Rows can be added in the dialog, and each row
     * becomes its own query parameter.
     */
    @Widget(title = "Fields[coupon Code]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponCodeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Coupon_CodePersistor.class)
    Fields_Coupon_Code[] fieldsCouponCode = { new Fields_Coupon_Code( //
            Fields_Coupon_CodePersistor.DEFAULT_ELEMENT_VALUE //
    ) };
    
/*
    Optional query param:
    filter
*/

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * When true, the filter text is sent unchanged as a single query parameter.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * The filter syntax is not checked here. With the toggle on and no text entered, a null value
     * is passed into the Param.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>expires_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>coupon.id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>profile.id</tt>: <tt>any</tt>, <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;
    

/*
    Optional query param:
    page[cursor]
*/

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Gates the page[cursor] query parameter in getRequestParams.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * Holds the cursor for the next page. Like the filter, it is not validated before it is sent.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

/*
    Optional query param:
    page[size]
*/

    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

        /**
         * The lower bound is inclusive, so a value of 1 is accepted.
         */
        @Override
        public double getMin() {
            return 1d;
        }
    }

    /**
     * The upper bound of 100 equals the field's default, so the default always passes.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

        @Override
        public double getMax() {
            return 100d;
        }
    }

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * Gates the page[size] query parameter. While this is false, pageSize is neither shown nor
     * sent.
     */
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    /**
     * The 1 to 100 limits are enforced only by the dialog widget. getRequestParams sends the int
     * without checking it again.
     */
    @Widget(title = "Page[size]", description = "Default: 100. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(
        minValidation = Page_SizeMinValidation.class,
        maxValidation = Page_SizeMaxValidation.class
    )
    int pageSize = 100;
    

/*
    Required header param:
    revision
*/
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";


/*
    Result format
*/
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Relationships:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCouponCodesForCouponNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives this node's MAPPERS list to the shared provider, which builds the Result Format
     * dropdown from it.
     */
    private static final class GetCouponCodesForCouponNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Shared by all instances and filled once in the static block below. After sorting, element 0
     * is the initial resultFormat.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift copies the five fields of each element of data into rows[#2][0..4], where
        // #2 is that element's index. For example, data[1].id goes to rows[1][1], which is the Id
        // cell of the second row. The slot numbers must match the order of the addBodyColumn
        // calls.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());
        // Adds the Raw Response format, which carries the body together with the status.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extension mappers registered for this operation id. There may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_coupon_codes_for_coupon"));
        // Orders the list by priority. ArrayList sorting is stable, so mappers with equal priority
        // keep the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }


    /**
     * Checks only the required strings, in this order, so the first missing value decides the
     * message. Optional values are not checked here.
     */
    @SuppressWarnings("deprecation")
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // Only checks that a value is present. Whether the identifier matches a mapper is left to
        // pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Runs through the toggles in a fixed order, adding the path parameter, then the enabled query
     * parameters, then the header.
     */
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        // The {id} placeholder is filled from the PATH parameter that has the same name on the
        // next line.
        builder.setPath("/api/coupons/{id}/coupon-codes");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (fieldsCouponCodeEnabled) {
            // Adds one Param per row, all with the same name. For example, rows "id" and "status"
            // give two fields[coupon-code] parameters.
            Arrays.stream(fieldsCouponCode) //
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[coupon-code]", value.text)));
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // Passes the int value directly, while the other parameters pass strings.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        // The revision header is added whatever the toggles are set to.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // GET sends no body, so the body type is NONE.
        builder.setBodyType(BodyType.NONE);
        // Declares the JSON:API media type that the response is expected to use.
        builder.setResponseType("application/vnd.api+json");
        // Chooses from MAPPERS using the stored identifier in resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
