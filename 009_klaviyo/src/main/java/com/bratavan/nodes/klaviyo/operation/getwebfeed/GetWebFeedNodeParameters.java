/*
 * Holds the dialog settings for the single-web-feed GET request and turns them into request
 * parameters. validate() rejects missing required strings. getRequestParams() then builds a GET on
 * the web-feed path with the ID as a path parameter, optional sparse-field query parameters, a
 * revision header and the chosen response mapper. The result formats live in one static list,
 * filled and sorted in a static initializer and shared by the choices provider, the default format
 * and the mapper lookup. The optional field list is stored as a plain string array by its own
 * persistor.
 */
package com.bratavan.nodes.klaviyo.operation.getwebfeed;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Node parameters for Get Web Feed
 */
final class GetWebFeedNodeParameters implements HttpRequestNodeParameters {

    GetWebFeedNodeParameters() {
    }


    @Widget(title = "Id", description = """
        The ID of the web feed
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;


    /**
     * Gates the field list. When false, the array widget is hidden and no fields query parameter
     * is sent, but the array is still saved.
     */
    @Widget(title = "Set Fields[web Feed]", description = "Enable to set the optional field <b>Fields[web Feed]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(FieldsWebFeedEnabledRef.class)
    boolean fieldsWebFeedEnabled = false;

    /**
     * Marker type that links this checkbox value to the SHOW effect on the array below.
     */
    private static final class FieldsWebFeedEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[web Feed]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsWebFeedEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
                addButtonText = "Add")
    @Persistor(Fields_Web_FeedPersistor.class)
    Fields_Web_Feed[] fieldsWebFeed = new Fields_Web_Feed[]{new Fields_Web_Feed(Fields_Web_FeedPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Saves the array as a flat string array under one key rather than as nested groups. On load,
     * an absent key yields a one-entry default array.
     */
    private static final class Fields_Web_FeedPersistor implements NodeParametersPersistor<Fields_Web_Feed[]> {

        static final String CONFIG_KEY = "fieldsWebFeed";
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_WEB_FEED_VALUES[0];

        @Override
        public Fields_Web_Feed[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Web_Feed::new)
                    .toArray(Fields_Web_Feed[]::new);
        }

        @Override
        public void save(Fields_Web_Feed[] obj, NodeSettingsWO settings) {
            // Only each element's text is stored, in array order, so load rebuilds the same
            // sequence.
            final String[] stringArray = Arrays.stream(obj).map(k -> k.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);

        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single settings path this persistor owns.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Allowed field names, shared by the dropdown choices and the default element. The first entry
     * is the default.
     */
    private static final String[] FIELDS_WEB_FEED_VALUES = { "content_type","created","id","name","request_method","status","updated","url" };

    /**
     * Wraps one array entry as a widget group so each row renders as a dropdown. The one-argument
     * constructor is used by the persistor and by the field default.
     */
    static final class Fields_Web_Feed implements WidgetGroup {

        Fields_Web_Feed() {
        }

        Fields_Web_Feed(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = """
            """)
        @ChoicesProvider(Fields_Web_FeedChoicesProvider.class)
        String text;

        private static final class Fields_Web_FeedChoicesProvider implements StringChoicesProvider {
        	@Override
            public List<String> choices(final NodeParametersInput context) {
                // Returns a fixed-size list view over the shared array, so every entry offers the
                // same names.
                return Arrays.asList(FIELDS_WEB_FEED_VALUES);
            }
        }


    }

    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> Primary key that uniquely identifies this web feed. Generated by Klaviyo</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetWebFeedNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled only in the static block below. Instance initializers such as resultFormat run at
     * construction, after class initialization, so the list is already populated.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    private static final class GetWebFeedNodeParametersResponseMapperChoicesProvider
    extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    static {
        // The shift moves data.type, data.id, data.attributes and data.links into cells 0 to 3 of
        // the first row. That matches the order of the four body columns added next: the first two
        // are string cells, the last two JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());

        // Raw response option, the body returned as a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Adds any mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_web_feed"));

        // Ascending sort by priority. Because the default result format takes index 0, this order
        // decides the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the three required strings are checked; the field list is not.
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
        builder.setPath("/api/web-feeds/{id}");
        // The name matches the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (fieldsWebFeedEnabled) {
            // Adds one query parameter per entry, all with the same name. Entries "id" and "name"
            // add two parameters in that order.
            Arrays.stream(fieldsWebFeed).forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[web-feed]", v.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Resolves the saved identifier against the same sorted list the dropdown offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
