/*
 * Defines both the persisted settings and the dialog for the coupon lookup node: a required id, an
 * optional field list shown by a checkbox, the API revision header value and a result format. The
 * model reads id, the checkbox, the field list and revision directly, and calls validateSettings,
 * getResponseMapper and getResponseType. The field list is stored as a plain string array under
 * its own key by a custom persistor. Settings saved without a resultFormat key load the value
 * raw_response through a migration.
 */
package com.bratavan.nodes.klaviyo.operation.getcoupon;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

/**
 * Class used for the node's settings persistence as well as the
 * settings dialog's structure definitions and specific behavior.
 */
@SuppressWarnings("restriction")
class GetCouponNodeSettings implements DefaultNodeSettings {

	/**
	 * Marker reference that ties the checkbox value to the Effect that shows or hides the field
	 * list.
	 */
	private static final class FieldsCouponEnabledRef implements BooleanReference {

	}

/**
 * The default is null and the widget rejects empty input; loadDefaultIfAbsent lets settings that
 * lack this key load null instead of failing.
 */
@Widget(title = "Id", description = "The internal id of a Coupon is equivalent to its external id stored within an integration.\n")
@Migrate(loadDefaultIfAbsent = true)
@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
String id = null;
@Widget(title = "Set Fields[coupon]", description = "Enable to set the optional field <b>Fields[coupon]</b>")
@ValueReference(FieldsCouponEnabledRef.class)
@Migrate(loadDefaultIfAbsent = true)
boolean fieldsCouponEnabled = false;

	/**
	 * Wraps one chosen field name so the array widget can render each entry as a dropdown whose
	 * options come from FIELDS_COUPON_VALUES.
	 */
	static final class Fields_Coupon implements WidgetGroup {
		private static final class Fields_CouponChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_COUPON_VALUES);
			}
		}
		
		@ChoicesProvider(Fields_CouponChoicesProvider.class)
		@Widget(title = "", description = "")
		@SuppressWarnings("unused")
		String text;
		
		/**
		 * The framework needs a no-argument constructor to create new array entries.
		 */
		Fields_Coupon() {
			// Needed for construction by framework.
		}
		
		Fields_Coupon(String text) {
			this.text = text;
		}
	}

	/**
	 * Flattens the entries to a String[] under one key and rebuilds them on load, so the stored
	 * form is a plain string list rather than nested objects.
	 */
	private static final class Fields_CouponPersistor implements NodeSettingsPersistor<Fields_Coupon[]> {
		static String CONFIG_KEY = "fieldsCoupon";
		
		@Override
		public Fields_Coupon[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Fields_Coupon::new).toArray(Fields_Coupon[]::new);
		}

		@Override
		public void save(Fields_Coupon[] obj, NodeSettingsWO settings) {
			// Only each entry's text is kept; load wraps every string back into a new
			// Fields_Coupon.
			String[] stringArray = Arrays.stream(obj).map(selectionValueObject -> selectionValueObject.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the single key this persistor writes, so the framework knows which config path
		 * belongs to the field.
		 */
		@Override
		public String[][] getConfigPaths() {
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}
	
/**
 * Starts with one entry holding the first allowed value, external_id. The list is shown only while
 * the checkbox is on, and the model ignores it when the checkbox is off, even if it has entries.
 */
@Widget(title = "Fields[coupon]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
@Migrate(loadDefaultIfAbsent = true)
@Effect(predicate = FieldsCouponEnabledRef.class, type = Effect.EffectType.SHOW)
@ArrayWidget
@Persistor(Fields_CouponPersistor.class)
Fields_Coupon[] fieldsCoupon = new Fields_Coupon[] { new Fields_Coupon(FIELDS_COUPON_VALUES[0]) };
/**
 * Static, so it is set at class load before any instance field initializer uses it above its
 * declaration.
 */
private static final String[] FIELDS_COUPON_VALUES = {"external_id", "description"};
/**
 * Sent unchanged as the revision request header; the non-empty check here matches
 * validateSettings.
 */
@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
@Migrate(loadDefaultIfAbsent = true)
@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
String revision = "2025-07-15";
	
	/**
	 * Lists each mapper's identifier and label in MAPPERS order, so the first dropdown entry is
	 * also the default.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(c -> new TypedStringChoice( c.identifier(), c.label(), null)).toList();
		}
	}

	/**
	 * The matcher fires when getString returns the null fallback, meaning the key is absent; the
	 * value raw_response is then used in place of a stored one.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration
					.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}
/**
 * Defaults to the identifier of the first mapper, the structured table.
 */
@Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> The internal id of a Coupon is equivalent to its external id stored within an integration.</li>
	<li><b>Attributes:</b> </li>
	<li><b>Links:</b> </li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
@Migration(ResponseMapperMigration.class)
@ChoicesProvider(ResponseMapperChoicesProvider.class)
String resultFormat = MAPPERS[0].identifier();
    
	/**
	 * Linear search for the mapper whose identifier equals resultFormat; a stored value that
	 * matches none throws NoSuchElementException from orElseThrow in both configure and execute.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
	/**
	 * Checks only for null or empty values; the field list and whether resultFormat names a real
	 * mapper are not checked here.
	 */
	void validateSettings() throws InvalidSettingsException {
		if( id == null || id.isEmpty() ) throw new InvalidSettingsException("Value for “Id” is required.");
		if( revision == null || revision.isEmpty() ) throw new InvalidSettingsException("Value for “Revision” is required.");
		if( resultFormat == null || resultFormat.isEmpty() ) throw new InvalidSettingsException("Value for “Result Format” is required.");
	}
	
/**
 * Order matters: index 0 is the default and the first choice. The Jolt shift moves data.type,
 * data.id, data.attributes and data.links into columns 0 to 3 of row 0, matching the four body
 * columns in order, with Type and Id as strings and Attributes and Links as JSON.
 */
private static final ResponseMapper[] MAPPERS = {
	
	new TransformToTableMapper.Builder()
			.useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build(),

	new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

/**
 * The same media type feeds the accept header in execute and both mapper calls, so the requested
 * and parsed formats always agree.
 */
String getResponseType() {
return "application/vnd.api+json";
}


}
