/*
 * Holds the user settings for the tracking-setting update node and turns them into one HTTP
 * request description. The model side calls validate to reject a missing id, revision or result
 * format, then getRequestParams to get the method, path, parameters, header, JSON body and
 * response mapper. Selected sparse fields are stored as a string array through a custom persistor,
 * and only sent when their toggle is on. MAPPERS is filled and sorted once at class load, and both
 * the result-format choices and the default format come from it.
 */
package com.bratavan.nodes.klaviyo.operation.updatetrackingsetting;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class UpdateTrackingSettingNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Saves the fields array under one settings key as plain strings and rebuilds the wrapper
	 * objects on load.
	 */
	private static final class Fields_Tracking_SettingPersistor
			implements NodeParametersPersistor<Fields_Tracking_Setting[]> {

		/**
		 * Index 0 of the allowed values, "auto_add_parameters". It serves as the load fallback and
		 * as the initial single element of fieldsTrackingSetting.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_TRACKING_SETTING_VALUES[0];

		static final String CONFIG_KEY = "fieldsTrackingSetting";

		/**
		 * Loads the selected values, falling back to a single default element if
		 * none are stored.
		 */
		@Override
		public Fields_Tracking_Setting[] load(final NodeSettingsRO settings)
				throws InvalidSettingsException {

			// An absent key yields one element holding the default value. A stored empty array is
			// not replaced by the default, so the user can keep the list empty.
			return Arrays
					.stream(settings.getStringArray(CONFIG_KEY,
							new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Tracking_Setting::new)
					.toArray(Fields_Tracking_Setting[]::new);
		}

		@Override
		public void save(final Fields_Tracking_Setting[] obj,
				final NodeSettingsWO settings) {

			// Only each element's text is written, in array order; duplicates are saved as they
			// are.
			var stringArray = Arrays.stream(obj)
					.map(container -> container.text).toArray(String[]::new);

			settings.addStringArray(CONFIG_KEY,
					stringArray);
		}

		/**
		 * Declares the one key this persistor owns, so the framework can map the field to its
		 * place in the stored settings.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Wraps one chosen field name so the array widget can render each entry as its own dropdown
	 * row.
	 */
	static final class Fields_Tracking_Setting implements WidgetGroup {

		private static final class Fields_Tracking_SettingChoicesProvider
				implements StringChoicesProvider {

			/**
			 * Offers every entry of FIELDS_TRACKING_SETTING_VALUES, in declared order, as a
			 * choice.
			 */
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_TRACKING_SETTING_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Tracking_SettingChoicesProvider.class)
		String text;

		Fields_Tracking_Setting() {
			// default constructor
		}

		Fields_Tracking_Setting(final String text) {
			this.text = text;
		}

	}

	/**
	 * Sent as the {id} path parameter. Starts as null, so validate fails until the user enters a
	 * value.
	 */
	@Widget(title = "Id", description = """
			The id of the tracking setting (account ID).
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * When false, getRequestParams ignores fieldsTrackingSetting completely, even though its
	 * values are still stored.
	 */
	@Widget(title = "Set Fields[tracking Setting]", description = "Enable to set the optional field <b>Fields[tracking Setting]</b>")
	@ValueReference(FieldsTrackingSettingEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTrackingSettingEnabled = false;

	private static final class FieldsTrackingSettingEnabledRef implements BooleanReference {}

	/**
	 * The widget is visible only while fieldsTrackingSettingEnabled is true.
	 */
	@Widget(title = "Fields[tracking Setting]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTrackingSettingEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Tracking_SettingPersistor.class)
	Fields_Tracking_Setting[] fieldsTrackingSetting = new Fields_Tracking_Setting[] { new Fields_Tracking_Setting(
			Fields_Tracking_SettingPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * The allowed sparse-field names. The first entry is the default selection, so reordering them
	 * changes the default.
	 */
	private static final String[] FIELDS_TRACKING_SETTING_VALUES = new String[] { "auto_add_parameters", "custom_parameters",
			"id", "utm_campaign",
			"utm_campaign.campaign", "utm_campaign.campaign.type", "utm_campaign.campaign.value",
			"utm_campaign.flow", "utm_campaign.flow.type", "utm_campaign.flow.value",
			"utm_id", "utm_id.campaign", "utm_id.campaign.type", "utm_id.campaign.value",
			"utm_id.flow", "utm_id.flow.type", "utm_id.flow.value",
			"utm_medium", "utm_medium.campaign", "utm_medium.campaign.type", "utm_medium.campaign.value",
			"utm_medium.flow", "utm_medium.flow.type", "utm_medium.flow.value",
			"utm_source", "utm_source.campaign", "utm_source.campaign.type", "utm_source.campaign.value",
			"utm_source.flow", "utm_source.flow.type", "utm_source.flow.value",
			"utm_term", "utm_term.campaign", "utm_term.campaign.type", "utm_term.campaign.value",
			"utm_term.flow", "utm_term.flow.type", "utm_term.flow.value" };

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	@Widget(title = "Body", description = """
			DTO for updating tracking settings
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

	/**
	 * Defaults to the identifier of whichever mapper sorts first. Instance fields are set after
	 * the static block below has run, so the sort has already happened.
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
	@ChoicesProvider(UpdateTrackingSettingNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final class UpdateTrackingSettingNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Shared, statically filled list. Its order decides both the choices shown and the default
	 * resultFormat.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The shift spec moves data.type, data.id, data.attributes and data.links into row 0,
		// columns 0 to 3. Those columns line up by position with the four body columns added next,
		// so their order must match.
		MAPPERS.add(new TransformToTableMapper.Builder()
				// language=JSON
				.useJoltMapping("""
			[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		// Raw mapper that returns the response body in a single row.
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody()
				.build());
		// Appends any extension mappers registered for this operation id, so the list can hold
		// more than the two built-in mappers.
		MAPPERS.addAll(
				ExtensionResponseMapper.matchingOperationId("update_tracking_setting"));
		// Sort mappers by priority
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Checks only id, revision and resultFormat, and treats an empty string the same as null.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Result Format” is required.");
		}
	}

	/**
	 * Assembles the request in a fixed order: method and path, the id path parameter, optional
	 * query fields, the revision header, the JSON body, then the response mapper.
	 */
	@Override
	public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("PATCH");
		builder.setPath("/api/tracking-settings/{id}");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// Each selected entry becomes its own fields[tracking-setting] query parameter. For
		// example, choosing "id" and "utm_term" adds two parameters with that same name, and an
		// empty array adds none.
		if (this.fieldsTrackingSettingEnabled) {
			Arrays.stream(this.fieldsTrackingSetting)
					.forEach(
							value -> builder.addParam(new Param(ParamType.QUERY, "fields[tracking-setting]",
									value.text)));
		}
		// Sent as a header on every request, with the value the user typed.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(this.body);
		builder.setResponseType("application/vnd.api+json");
		// Selects from MAPPERS the mapper whose identifier matches the stored resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
