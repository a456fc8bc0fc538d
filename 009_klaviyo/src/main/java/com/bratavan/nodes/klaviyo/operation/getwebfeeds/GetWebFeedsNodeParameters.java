/*
 * Holds the user settings for one GET request to the web-feeds endpoint and turns them into an
 * HTTP request description. Each optional query parameter has a boolean toggle that both shows its
 * input in the dialog and decides whether getRequestParams sends it. The static block fills a
 * shared, priority-sorted list of response mappers. The "Result Format" choices come from that
 * list, and the request uses it to find the mapper whose identifier matches the stored
 * resultFormat. validate is meant to run before getRequestParams so that the required revision
 * header and mapper identifier are present.
 */
package com.bratavan.nodes.klaviyo.operation.getwebfeeds;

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
 * Dialog fields are read by the framework through reflection and the annotations, so field names
 * double as settings keys unless a persistor sets its own key.
 */
final class GetWebFeedsNodeParameters implements HttpRequestNodeParameters {
    // Fields Section
    private static final class SortChoicesProvider implements StringChoicesProvider {
        /**
         * Returns the fixed sort keys in declaration order, so the first entry, "created", is also
         * the field's default. Each key appears once plain and once with a leading minus.
         */
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Stores the repeatable sparse-fieldset entries as one flat string array under its own key
     * instead of the default nested layout used for widget groups.
     */
    private static final class Fields_Web_FeedPersistor implements NodeParametersPersistor<Fields_Web_Feed[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_WEB_FEED_VALUES[0];
        static final String CONFIG_KEY = "fieldsWebFeed";

        @Override
        public Fields_Web_Feed[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the varargs default makes getStringArray return a
            // one-element array, so older settings load as a single "content_type" entry, matching
            // the field initializer.
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Web_Feed::new)
                    .toArray(Fields_Web_Feed[]::new);
        }

        @Override
        public void save(Fields_Web_Feed[] fields, NodeSettingsWO settings) {
            // Only each element's text is written. A null text is stored as a null array entry and
            // later comes back as an element with null text.
            final var stringArray = Arrays.stream(fields)
                    .map(field -> field.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes so the framework can map that settings
            // path to the field.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the fields array widget. Wrapping the string in a group lets the array widget add
     * and remove rows and give each row its own dropdown.
     */
    static final class Fields_Web_Feed implements WidgetGroup {
        private static final class Fields_Web_FeedChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_WEB_FEED_VALUES);
            }
        }

        /**
         * The title and description are empty because the row is labelled by the enclosing array
         * widget.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Web_FeedChoicesProvider.class)
        String text;

        /**
         * The no-argument constructor lets the framework create a fresh row when the user presses
         * "Add".
         */
        Fields_Web_Feed() {
        }

        Fields_Web_Feed(final String text) {
            this.text = text;
        }
    }

    /**
     * Controls visibility of the fields array through the reference below and gates the
     * fields[web-feed] parameter in getRequestParams. loadDefaultIfAbsent makes settings saved
     * without this key load it as false.
     */
    @Widget(title = "Set Fields[web Feed]", description = "Enable to set the optional field <b>Fields[web Feed]</b>")
    @ValueReference(FieldsWebFeedEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsWebFeedEnabled = false;

    private static final class FieldsWebFeedEnabledRef implements BooleanReference {
    }

    /**
     * Each element becomes a separate repeated query parameter, so two rows send fields[web-feed]
     * twice rather than one comma-joined value.
     */
    @Widget(title = "Fields[web Feed]",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsWebFeedEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(Fields_Web_FeedPersistor.class)
    Fields_Web_Feed[] fieldsWebFeed = {new Fields_Web_Feed(Fields_Web_FeedPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed sparse-fieldset attribute names, offered as the dropdown choices of every row. Index
     * 0 supplies the persistor's default element.
     */
    private static final String[] FIELDS_WEB_FEED_VALUES = {
            "content_type",
            "created",
            "id",
            "name",
            "request_method",
            "status",
            "updated",
            "url"
    };

    // Optional Section
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text passed unchanged as the filter query value. It starts null and is not checked by
     * validate, so enabling it without typing sends a parameter with a null value.
     */
    @Widget(title = "Filter",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>name</tt>: <tt>any</tt>, <tt>contains</tt>, <tt>equals</tt><br/><tt>created</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Opaque pagination cursor, passed through as given.
     */
    @Widget(title = "Page[cursor]",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * Together with the max validation below, this bounds the dialog input to 1..20. The initial
     * value 5 lies inside that range.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 20;
        }
    }

    @Widget(title = "Page[size]",
            description = """
                    Default: 5. Min: 1. Max: 20.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(
            minValidation = Page_SizeMinValidation.class,
            maxValidation = Page_SizeMaxValidation.class
    )
    int pageSize = 5;

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Restricted by SortChoicesProvider to the six keys in SORT_VALUES.
     */
    @Widget(title = "Sort",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final String[] SORT_VALUES = {
            "created", "-created", "name", "-name", "updated", "-updated"
    };

    // Required Section
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier, not a display label. The migration class handles settings saved
     * in an older format, and the default is the identifier of the first mapper after sorting.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> Primary key that uniquely identifies this web feed. Generated by Klaviyo</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetWebFeedsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Internals
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Mapper that builds a table. The shift spec sends each element of the response's data
        // array to its own row, which #2 indexes by the element's position. The element's type,
        // id, attributes and links go to cells 0 to 3, in the same order as the four columns added
        // below.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Alternative mapper that keeps the raw response body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Appends any extra mappers registered for the operation id "get_web_feeds". There may be
        // none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_web_feeds"));
        // Sorting by ascending priority fixes which mapper is at index 0 and so becomes the
        // default result format. It also fixes the order of the dialog choices.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetWebFeedsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Hands out the shared static list itself, so the dialog and the request always see
            // the same mappers.
            return MAPPERS;
        }
    }

    GetWebFeedsNodeParameters() {
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The revision is sent as a required header, so a null or empty value is rejected here
        // before any request is built.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // An empty identifier would match no mapper in pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Parameters are added in a fixed order: optional query parameters, then the revision
        // header. Disabled toggles leave their values out even when those values are set.
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/web-feeds");
        if (fieldsWebFeedEnabled) {
            // Example: rows "id" and "url" yield two query parameters, fields[web-feed]=id and
            // fields[web-feed]=url.
            Arrays.stream(fieldsWebFeed)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[web-feed]", value.text)));
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // pageSize is passed as an int, not a string, and it is only sent when its toggle is
            // on. With the toggle off, the default 5 is never transmitted.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }

        // The revision header is added without a toggle, so every request carries it.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses from the sorted mapper list the entry whose identifier equals resultFormat,
        // which decides how the JSON:API response becomes output rows.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
