/*
 * Holds the dialog settings for the tracking-settings GET request and turns them into request
 * parameters for the shared HTTP node model. Each optional query parameter has a boolean toggle.
 * The toggle shows its input field through an Effect, and getRequestParams checks it to decide
 * whether the parameter is sent. The revision header is always sent. The sparse-fieldset selection
 * is an array of one-string groups, stored under a single string-array key by a custom persistor.
 * A static list of response mappers, sorted by priority, supplies the Result Format choices, and
 * the request looks up the selected identifier in that same list.
 */
package com.bratavan.nodes.klaviyo.operation.gettrackingsettings;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetTrackingSettingsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the field selection as one flat string array rather than one settings entry per
     * group. Each element's text becomes one array item, in order.
     */
    private static final class Fields_Tracking_SettingPersistor implements NodeParametersPersistor<Fields_Tracking_Setting[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TRACKING_SETTING_VALUES[0];
        static final String CONFIG_KEY = "fieldsTrackingSetting";

        @Override
        public Fields_Tracking_Setting[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, the varargs default applies. Older settings then load as one
            // element holding the first allowed field name, which matches the field initializer
            // below.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Tracking_Setting::new).toArray(Fields_Tracking_Setting[]::new);
        }

        @Override
        public void save(Fields_Tracking_Setting[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Names the single settings key that save writes, which is the only path this persistor
         * uses.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one field name so the array widget can edit it as a row; text is the value that load
     * fills and save writes.
     */
    static final class Fields_Tracking_Setting implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Tracking_SettingChoicesProvider.class)
        String text;

        /**
         * Every row offers the full fixed list, so the same name can be picked in more than one
         * row; nothing here removes duplicates.
         */
        private static final class Fields_Tracking_SettingChoicesProvider implements StringChoicesProvider {
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_TRACKING_SETTING_VALUES);
            }
        }

        Fields_Tracking_Setting() {
        }

        Fields_Tracking_Setting(String text) {
            this.text = text;
        }
    }


    /**
     * The toggle only controls visibility and sending. The array keeps its value while hidden and
     * is simply left out of the request.
     */
    @Widget(title = "Set Fields[tracking Setting]", description = "Enable to set the optional field <b>Fields[tracking Setting]</b>")
    @ValueReference(FieldsTrackingSettingEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTrackingSettingEnabled = false;

    private static final class FieldsTrackingSettingEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[tracking Setting]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTrackingSettingEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Tracking_SettingPersistor.class)
    Fields_Tracking_Setting[] fieldsTrackingSetting = new Fields_Tracking_Setting[] {
            new Fields_Tracking_Setting(Fields_Tracking_SettingPersistor.DEFAULT_ELEMENT_VALUE) };
    /**
     * These are the allowed sparse-fieldset names. Index 0 also supplies the persistor's default
     * element and the initial array's single entry.
     */
    private static final String[] FIELDS_TRACKING_SETTING_VALUES = new String[] { "auto_add_parameters",
            "custom_parameters", "id", "utm_campaign", "utm_campaign.campaign", "utm_campaign.campaign.type",
            "utm_campaign.campaign.value", "utm_campaign.flow", "utm_campaign.flow.type", "utm_campaign.flow.value",
            "utm_id", "utm_id.campaign", "utm_id.campaign.type", "utm_id.campaign.value", "utm_id.flow",
            "utm_id.flow.type", "utm_id.flow.value", "utm_medium", "utm_medium.campaign", "utm_medium.campaign.type",
            "utm_medium.campaign.value", "utm_medium.flow", "utm_medium.flow.type", "utm_medium.flow.value",
            "utm_source", "utm_source.campaign", "utm_source.campaign.type", "utm_source.campaign.value",
            "utm_source.flow", "utm_source.flow.type", "utm_source.flow.value", "utm_term", "utm_term.campaign",
            "utm_term.campaign.type", "utm_term.campaign.value", "utm_term.flow", "utm_term.flow.type",
            "utm_term.flow.value" };

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * When enabled, the cursor is sent as given; no validation is applied to it in this class.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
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
     * The min and max validations both return 1, so 1 is the only accepted value, and it is also
     * the default.
     */
    @Widget(title = "Page[size]", description = "Default: 1. Min: 1. Max: 1.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 1;

    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        public double getMax() {
            return 1;
        }
    }

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier. The default is the identifier of MAPPERS' first element after
     * the priority sort, so an extension mapper with a lower priority value would become the
     * default instead of the structured table.
     */
    @Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The id of the tracking setting (account ID).</li>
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
    @ChoicesProvider(GetTrackingSettingsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetTrackingSettingsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block before any instance exists, so the resultFormat initializer
     * can safely read index 0.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec goes through each element of the response's data array, and #2 takes that
        // element's index. For example, data[1].id lands in rows[1][1]. The result is one row per
        // element, with Type, Id, Attributes and Links in column order.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());

        // This is the Raw Response option, returning the body together with the HTTP status.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Adds any extension mappers registered for this operation id; the call may add none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_tracking_settings"));

        // The ascending priority sort decides the order of the choices and which identifier
        // becomes the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Repeats the widget's non-empty rule so that execution also fails on a missing revision,
        // which is needed because the value is always sent as a header.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        // Result format must name a mapper for pickResponseMapper below to select one.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/tracking-settings");

        if (fieldsTrackingSettingEnabled) {
            // Each selected row becomes its own repeated query parameter. For example, rows id and
            // utm_id produce fields[tracking-setting]=id and fields[tracking-setting]=utm_id.
            Arrays.stream(fieldsTrackingSetting).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[tracking-setting]", value.text)));
        }

        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }

        if (pageSizeEnabled) {
            // The int is passed as is; with the range fixed at 1, this always sends page[size]=1.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }

        // Added unconditionally, after the optional query parameters.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.NONE);

        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");

        // Selects the mapper whose identifier equals resultFormat, from the same list that
        // supplied the dialog choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
