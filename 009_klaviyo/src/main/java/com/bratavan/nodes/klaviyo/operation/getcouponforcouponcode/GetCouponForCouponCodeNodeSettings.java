/*
 * Holds the dialog settings for the coupon lookup node and the fixed table mappings its model
 * uses. Id, Revision and the optional field list feed the request URL and headers, while Result
 * Format picks one of the two mappers in MAPPERS by identifier. Nested persistor, choice-provider
 * and migration classes adapt these fields to how KNIME stores and renders settings, and
 * validateSettings is the check the model runs during configure.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponforcouponcode;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetCouponForCouponCodeNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one choice per entry in MAPPERS, in array order, with each mapper's identifier as the
	 * stored value and its label as the display text.
	 */
	private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Stores the field list as one flat string array under a single key rather than a nested group
	 * per entry; load wraps each string back into a Fields_Coupon, so order and duplicates survive
	 * a save and load.
	 */
	private static final class Fields_CouponPersistor implements NodeSettingsPersistor<Fields_Coupon[]> {

		static String CONFIG_KEY = "fieldsCoupon";

		@Override
		public Fields_Coupon[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Coupon::new).toArray(Fields_Coupon[]::new);
		}

		@Override
		public void save(final Fields_Coupon[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor writes, so the framework knows which config
			// path the field occupies.
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * Wraps one field name so the array widget can show each entry as its own row with a dropdown
	 * of FIELDS_COUPON_VALUES.
	 */
	static final class Fields_Coupon implements WidgetGroup {

		private final static class Fields_CouponChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_COUPON_VALUES);
			}
		}

		/**
		 * Leaves text null; the persistor and the default list use the one-argument constructor
		 * instead.
		 */
		Fields_Coupon() {
		}

		Fields_Coupon(final String text) {
			this.text = text;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_CouponChoicesProvider.class)
		String text;
	}

	private final static class FieldsCouponEnabledRef implements BooleanReference {
	}

	/**
	 * Starts as null so an untouched dialog fails validateSettings instead of sending a request
	 * without an id.
	 */
	@Widget(title = "Id", description = "The ID of the coupon to look up the relationship of.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Controls both whether the field list is shown, through FieldsCouponEnabledRef, and whether
	 * the model adds any fields[coupon] parameter.
	 */
	@Widget(title = "Set Fields[coupon]", description = "Enable to set the optional field <b>Fields[coupon]</b>")
	@ValueReference(FieldsCouponEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCouponEnabled = false;

	/**
	 * The list keeps its content while hidden and only reaches the request when the checkbox above
	 * is on; by default it holds one entry, external_id.
	 */
	@Widget(title = "Fields[coupon]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCouponEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_CouponPersistor.class)
	Fields_Coupon[] fieldsCoupon = new Fields_Coupon[] { new Fields_Coupon(FIELDS_COUPON_VALUES[0]) };

	/**
	 * Static fields are initialized before any instance exists, so the default list above can read
	 * index 0 even though this array is declared later; reordering it changes that default.
	 */
	private static final String[] FIELDS_COUPON_VALUES = new String[] { "external_id", "description" };

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Defaults to the first mapper, the structured table; getResponseMapper matches the stored
	 * value against mapper identifiers.
	 */
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> The internal id of a Coupon is equivalent to its external id stored within an integration.</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Index 0 runs a Jolt shift that copies data.type, data.id, data.attributes and data.links
	 * from the body into columns 0 to 3 of row 0. The result is a one-row table with string Type
	 * and Id and JSON Attributes and Links. Index 1 returns the raw body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build(),
		new SimpleResponseMapper.Builder().withBody().build() };

	// Settings saved without a result format fall back to the raw response
	private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {
		/**
		 * The matcher fires only when the resultFormat key is absent. The value it supplies works
		 * only if some mapper in MAPPERS reports raw_response as its identifier; otherwise
		 * getResponseMapper throws.
		 */
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder((settings) -> {
				return "raw_response";
			}).withMatcher((settings) -> {
				return (settings.getString("resultFormat", null) == null);
			}).build());
		}
	}

	/**
	 * Scans MAPPERS by identifier; a stored value that matches no mapper ends in a
	 * NoSuchElementException from orElseThrow rather than a settings error.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter((m) -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks run in order and stop at the first failure; an empty string counts as missing, but
	 * whitespace-only text passes.
	 */
	void validateSettings() throws InvalidSettingsException {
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
	 * A fixed JSON:API media type, sent as the accept header and also passed to the mapper when
	 * building both the spec and the table.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
