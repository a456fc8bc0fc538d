/*
 * Holds the user settings for the tracking-setting GET request and turns them into
 * HttpRequestParams. The required id fills the path, and the revision is sent as a header. The
 * optional list of field names becomes repeated query parameters only while its enable flag is
 * set. MAPPERS is filled once in a static block and sorted by priority. It supplies the Result
 * Format choices and is also the list getRequestParams searches with resultFormat.
 * getRequestParams checks nothing itself, so empty values are rejected only by validate.
 */
package com.bratavan.nodes.klaviyo.operation.gettrackingsetting;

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

final class GetTrackingSettingNodeParameters implements HttpRequestNodeParameters {

        /**
         * Settings that lack this key load as null, and validate then rejects them. The widget
         * also marks empty input in the dialog.
         */
        @Widget(title = "Id",
            description = "The id of the tracking setting (account ID).\n")
    @Migrate(loadDefaultIfAbsent = true)
		@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
                String id = null;

        /**
         * The Effect on the array below reads this flag. While it is false the array is hidden and
         * no fields query is sent, but the persistor still saves the array.
         */
        @Widget(title = "Set Fields[tracking Setting]",
            description = "Enable to set the optional field <b>Fields[tracking Setting]</b>")
    @ValueReference(FieldsTrackingSettingEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTrackingSettingEnabled = false;

            /**
             * Marker type that links the flag's value to the SHOW effect.
             */
            private static final class FieldsTrackingSettingEnabledRef implements BooleanReference {
            }

        @Widget(title = "Fields[tracking Setting]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTrackingSettingEnabledRef.class, type = Effect.EffectType.SHOW)
		@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Tracking_SettingPersistor.class)
                Fields_Tracking_Setting[] fieldsTrackingSetting = {
            new Fields_Tracking_Setting(Fields_Tracking_SettingPersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * Stores the array as one flat string array under a single key rather than one settings group
	 * per element.
	 */
	private static final class Fields_Tracking_SettingPersistor implements
			NodeParametersPersistor<Fields_Tracking_Setting[]> {

		/**
		 * Read from the first entry of the choices list, so reordering that list changes the
		 * default.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_TRACKING_SETTING_VALUES[0];

		static final String CONFIG_KEY = "fieldsTrackingSetting";

		@Override
		public Fields_Tracking_Setting[] load(final NodeSettingsRO settings)
				throws InvalidSettingsException {
			// If the key is missing, the varargs default yields a one-element array holding the
			// default value. Stored strings are wrapped as they are, without checking them against
			// the choices.
			return Arrays.stream(settings
					.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
					.map(Fields_Tracking_Setting::new) //
					.toArray(Fields_Tracking_Setting[]::new);
		}

		@Override
		public void save(final Fields_Tracking_Setting[] obj,
				final NodeSettingsWO settings) {
			// Element order is kept, so the order of the query parameters follows the order of the
			// elements.
			final String[] stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * One array element. Wrapping text in a WidgetGroup lets the array widget show it as a
	 * dropdown filled by the nested provider.
	 */
	static final class Fields_Tracking_Setting implements WidgetGroup {

		private static final class Fields_Tracking_SettingChoicesProvider implements
				StringChoicesProvider {

			@Override
			public List<String> choices(final NodeParametersInput context) {
				// Gives the same fixed list in every context, as a fixed-size view of the array.
				return Arrays.asList(FIELDS_TRACKING_SETTING_VALUES);
			}

		}

                /**
                 * Leaves text null. The persistor and the field default use the one-argument form.
                 */
                Fields_Tracking_Setting() {
        }

                Fields_Tracking_Setting(final String text) {
			this.text = text;
		}

        @Widget(title = "", description = "")
		@ChoicesProvider(Fields_Tracking_SettingChoicesProvider.class)
                String text;

	}

        /**
         * Allowed names, including dotted paths into nested values. Index 0 is the element
         * default, and the array order is also the dropdown order.
         */
        private static final String[] FIELDS_TRACKING_SETTING_VALUES = {
            "auto_add_parameters", "custom_parameters", "id", "utm_campaign",
        "utm_campaign.campaign", "utm_campaign.campaign.type",
        "utm_campaign.campaign.value", "utm_campaign.flow",
        "utm_campaign.flow.type", "utm_campaign.flow.value", "utm_id",
        "utm_id.campaign", "utm_id.campaign.type", "utm_id.campaign.value",
        "utm_id.flow", "utm_id.flow.type", "utm_id.flow.value", "utm_medium",
        "utm_medium.campaign", "utm_medium.campaign.type",
        "utm_medium.campaign.value", "utm_medium.flow",
        "utm_medium.flow.type", "utm_medium.flow.value", "utm_source",
        "utm_source.campaign", "utm_source.campaign.type",
        "utm_source.campaign.value", "utm_source.flow",
        "utm_source.flow.type", "utm_source.flow.value", "utm_term",
        "utm_term.campaign", "utm_term.campaign.type",
        "utm_term.campaign.value", "utm_term.flow", "utm_term.flow.type",
        "utm_term.flow.value"
    };

        /**
         * Sent unchanged as the revision header. validate only checks that it is not empty; it
         * does not check the format.
         */
        @Widget(title = "Revision",
            description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
		@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

        @Widget(title = "Result Format",
            description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                \t<li><b>Type:</b> </li>
                \t<li><b>Id:</b> The id of the tracking setting (account ID).</li>
                \t<li><b>Attributes:</b> </li>
                \t<li><b>Links:</b> </li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>body:</b> Response body</li>
                \t<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
		@ChoicesProvider(GetTrackingSettingNodeParametersResponseMapperChoicesProvider.class)
		@Migration(NodeParametersUtils.ResponseMapperMigration.class)
    	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * The Jolt indices 0 to 3 match the order of the addBodyColumn calls. For example, a body
	 * {"data":{"type":"t","id":"x",...}} gives one row with Type t, Id x, then Attributes and
	 * Links.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
			// Jolt spec moves the response's data fields into the first table row
			MAPPERS.add(new TransformToTableMapper.Builder() //
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]") //
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())           //
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())           //
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())           //
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())           //

					.build());

            // The second built-in mapper, built with only the response body.
            MAPPERS.add(new SimpleResponseMapper.Builder() //
				.withBody() //
				.build());

			// Adds the mappers that extensions register under this operation id. There may be
			// none.
			MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_tracking_setting"));
            // Sorting comes after all additions, so the element with the smallest priority value
            // comes first whatever order the mappers were added in. For priorities 5 and 1, the
            // mapper with 1 becomes index 0.
            MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
        }

	/**
	 * Gives the dropdown the same list that getRequestParams searches, so the offered identifiers
	 * and the lookup cannot drift apart.
	 */
	private static final class GetTrackingSettingNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

			@Override
			public List<ResponseMapper> getResponseMappers() {
				return MAPPERS;
			}

	}

        @Override
        public void validate() throws InvalidSettingsException {
            // The checks run as id, revision, result format, and only the first failure is
            // reported.
            if (id == null || id.isEmpty()) {
                throw new InvalidSettingsException("Value for “Id” is required.");
            }

			if (revision == null || revision.isEmpty()) {
				throw new InvalidSettingsException(
					"Value for “Revision” is required.");
			}

			if (resultFormat == null || resultFormat.isEmpty()) {
				throw new InvalidSettingsException(
					"Value for “Result Format” is required.");
			}
		}

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("GET");
		builder.setPath("/api/tracking-settings/{id}");

        // Paired with the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
		if (fieldsTrackingSettingEnabled) {
			// For example, ["id","utm_term"] adds two fields[tracking-setting] parameters. An
			// empty array adds none even when the flag is on.
			Arrays.stream(fieldsTrackingSetting).forEach(value -> builder
					.addParam(new Param(ParamType.QUERY, "fields[tracking-setting]", value.text)));
		}
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
    		// A GET without a body, expecting a JSON:API media type back.
    		builder.setBodyType(BodyType.NONE);
    		builder.setResponseType("application/vnd.api+json");
			// Chooses from the same MAPPERS list the dropdown showed, using the stored identifier.
			builder.pickResponseMapper(MAPPERS, resultFormat);
        	return builder.build();
	}
}
