/*
 * Holds the dialog settings for a GET request to the client reviews endpoint and turns them into
 * HTTP request parameters. Each optional query parameter pairs a boolean, which shows its widget,
 * with a value field, and getRequestParams sends the value only while that boolean is set. The
 * company id and revision are always sent, and validate rejects either one when it is null or
 * empty. A static list of response mappers, sorted by priority, supplies both the Result Format
 * choices and the mapper picked for the response.
 */
package com.bratavan.nodes.klaviyo.operation.getclientreviews;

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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * The parameters framework persists settings field by field; the array of review fields uses its
 * own persistor, defined below.
 */
final class GetClientReviewsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the six fixed strings in SORT_VALUES as the Sort dropdown choices.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }

    }
    /**
     * Stores the review field array as one string array under one key, mapping each element to its
     * text on save and back to an element on load.
     */
    private static final class Fields_ReviewPersistor implements NodeParametersPersistor<Fields_Review[]> {

        /**
         * The first allowed field, author, is the value used when the key is missing and in the
         * initial dialog array.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_REVIEW_VALUES[0];

        static final String CONFIG_KEY = "fieldsReview";

        @Override
        public Fields_Review[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, loading yields a one-element array holding the default; a
            // stored empty array loads as an empty array, which then adds no fields parameter.
            return Arrays.stream( //
                settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}) //
            ).map(Fields_Review::new) //
                .toArray(Fields_Review[]::new);
        }

        @Override
        public void save(final Fields_Review[] obj, final NodeSettingsWO settings) {
            // The stream keeps element order, so the elements load back in the same order they
            // were saved.
            final String[] stringArray = //
                Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One row of the dialog array: a single dropdown whose value is the field name sent in the
     * query.
     */
    static final class Fields_Review implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ReviewChoicesProvider.class)
        String text;

        private static final class Fields_ReviewChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_REVIEW_VALUES);
            }

        }

        Fields_Review() {
        }

        Fields_Review(final String text) {
            this.text = text;
        }
    }

    /**
     * Required and always sent as the company_id query parameter; validate fails while it is null
     * or empty. Its default is null, so a new node stays invalid until this is filled in.
     */
    @Widget(title = "Company Id", description = "Your Public API Key / Site ID. See <a href=\"https://help.klaviyo.com/hc/en-us/articles/115005062267\">this article</a> for more details.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String companyId = null;

    /**
     * Shows the Fields[review] array and controls whether its entries are sent; turning it off
     * keeps the stored entries but leaves them out of the request.
     */
    @Widget(title = "Set Fields[review]", description = "Enable to set the optional field <b>Fields[review]</b>")
    @ValueReference(FieldsReviewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsReviewEnabled = false;

    private static final class FieldsReviewEnabledRef implements BooleanReference {
    }

    /**
     * Each element becomes its own fields[review] query parameter, so an array of author and
     * rating adds two parameters with the same name, in array order.
     */
    @Widget(title = "Fields[review]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsReviewEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ReviewPersistor.class)
    Fields_Review[] fieldsReview = {new Fields_Review(Fields_ReviewPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for each review field dropdown; element 0 supplies the default.
     */
    private static final String[] FIELDS_REVIEW_VALUES = {"author", "content", "created", "id", "images", "product",
        "product.external_id", "product.image_url", "product.name", "product.url", "public_reply",
        "public_reply.author", "public_reply.content", "public_reply.updated", "rating", "review_type",
        "smart_quote", "status", "status.rejection_reason", "status.rejection_reason.reason",
        "status.rejection_reason.status_explanation", "status.value", "title", "updated", "verified"};

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Passed as is to the filter query parameter; neither the widget nor validate checks its
     * syntax.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt><br/><tt>review_type</tt>: <tt>equals</tt><br/><tt>rating</tt>: <tt>any</tt>, <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>less-or-equal</tt><br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>content</tt>: <tt>contains</tt><br/><tt>smart_quote</tt>: <tt>has</tt><br/><tt>public_reply</tt>: <tt>has</tt><br/><tt>verified</tt>: <tt>equals</tt><br/><tt>incentivized</tt>: <tt>equals</tt><br/><tt>edited</tt>: <tt>equals</tt><br/><tt>media</tt>: <tt>has</tt><br/><tt>created</tt>: <tt>greater-or-equal</tt>, <tt>less-or-equal</tt><br/><tt>updated</tt>: <tt>greater-or-equal</tt>, <tt>less-or-equal</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Passed as page[cursor] only while pageCursorEnabled is set.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * The bounds of 1 to 100 are enforced only by the dialog validations below, and validate does
     * not check them again. The value is sent as an int query parameter when enabled.
     */
    @Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * Sort choices; the default sort value is element 0, created.
     */
    private static final String[] SORT_VALUES =
        {"created", "-created", "rating", "-rating", "updated", "-updated"};

    /**
     * Sent as the revision header on every request, whatever the flags say; it must be non-empty.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of the chosen mapper; the default is the identifier of whichever mapper
     * sorts first by priority.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> The ID of the review</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetClientReviewsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block and shared by the choices provider, the resultFormat default
     * and pickResponseMapper, so its order is the priority order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    private static final class GetClientReviewsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    static {
        // The Jolt shift takes each element of the response's data array and puts its type, id,
        // attributes and links into columns 0 to 3 of one row, matching the four body columns
        // added below in that order.
        MAPPERS.add(
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
                .addBodyColumn(
                    new DataColumnSpecCreator("Type", org.knime.core.data.def.StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Id", org.knime.core.data.def.StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Raw mapper that keeps the response body whole instead of parsing it into columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any further mappers registered for this operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_client_reviews"));
        // The sort decides the default format; List.sort is stable, so mappers with equal priority
        // keep the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only these three values are checked here; the optional fields and the page size range
        // are not.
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

    @Override
    public HttpRequestParams getRequestParams() {
        // Collects the method, path, query and header parameters, body type and response mapper
        // into one request description for the shared model.
        final var builder = new HttpRequestParams.Builder();
        // operation
        builder.setMethod("GET");
        builder.setPath("/client/reviews");
        // parameters
        builder.addParam(new Param(ParamType.QUERY, "company_id", companyId));
        // Optional parameters are added only when their flag is set, so a value left behind in a
        // hidden field is not sent.
        if (fieldsReviewEnabled) {
            Arrays.stream(fieldsReview).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[review]", value.text));
            });
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // Example: with the flag on and the default of 20, the request carries page[size] with
            // the value 20; with the flag off, no page[size] parameter is added.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // The revision goes in a header, while every other parameter here is a query parameter.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // request body
        builder.setBodyType(BodyType.NONE);
        // response
        builder.setResponseType("application/vnd.api+json");
        // Chooses the mapper for the stored resultFormat from the same sorted list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
