/*
 * Holds the dialog settings for the coupon-codes request and chooses how its response becomes a
 * table. Each optional multi-value query parameter pairs a boolean toggle, whose reference drives
 * a SHOW effect, with an array of one-field wrapper objects. A persistor stores that array as a
 * plain string array, and the wrappers offer choices from a fixed static list. Filter and Revision
 * are required text fields checked by validateSettings, and Result Format picks one of two
 * response mappers by identifier. The node model reads the fields directly for the URL and
 * headers, and calls getResponseMapper and getResponseType for both spec and table.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodes;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetCouponCodesNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one choice per entry in MAPPERS, with the mapper's identifier as the stored value and
	 * its label as the shown text, so a value picked in the dialog is one getResponseMapper can
	 * find.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Stores the Include array as a flat string array under the key include, not as nested groups;
	 * load wraps each string back into an Include, keeping saved order and duplicates.
	 */
	private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
	
		static String CONFIG_KEY = "include";
	
		public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// getStringArray throws InvalidSettingsException when the key is missing from the
			// loaded settings.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
		}
	
		public void save(Include[] param, NodeSettingsWO settings) {
			var arr = Arrays.stream(param).map(p -> p.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, arr);
		}
	
		/**
		 * Reports the single key this persistor writes, tying the field to that one config entry.
		 */
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	/**
	 * A WidgetGroup represents a group of settings that are presented as a group in the dialog.
	 * In order to support multiple selection an array is used in the parent settings class. 
	 */
	static final class Include implements WidgetGroup {
		/**
		 * Each array element holds one selected value, with choices limited to INCLUDE_VALUES.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;
	
		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}
	
		/**
		 * Leaves text null; the one-argument form is used by the persistor and the field defaults.
		 */
		Include() {
	    
		}
		
		Include(String text) {
			this.text = text;
		}
	}

	/**
	 * Same flat string-array storage as IncludePersistor, under the key fieldsCouponCode.
	 */
	private static final class Fields_Coupon_CodePersistor implements NodeSettingsPersistor<Fields_Coupon_Code[]> {
	
		static String CONFIG_KEY = "fieldsCouponCode";
	
		public Fields_Coupon_Code[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Coupon_Code::new).toArray(Fields_Coupon_Code[]::new);
		}
	
		public void save(Fields_Coupon_Code[] param, NodeSettingsWO settings) {
			var arr = Arrays.stream(param).map(p -> p.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, arr);
		}
	
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	/**
	 * A WidgetGroup represents a group of settings that are presented as a group in the dialog.
	 * In order to support multiple selection an array is used in the parent settings class. 
	 */
	static final class Fields_Coupon_Code implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Coupon_CodeChoicesProvider.class)
		String text;
	
		private static final class Fields_Coupon_CodeChoicesProvider implements StringChoicesProvider {
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_COUPON_CODE_VALUES);
			}
		}
	
		Fields_Coupon_Code() {
	    
		}
		
		Fields_Coupon_Code(String text) {
			this.text = text;
		}
	}

	/**
	 * Same flat string-array storage as IncludePersistor, under the key fieldsCoupon.
	 */
	private static final class Fields_CouponPersistor implements NodeSettingsPersistor<Fields_Coupon[]> {
	
		static String CONFIG_KEY = "fieldsCoupon";
	
		public Fields_Coupon[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Coupon::new).toArray(Fields_Coupon[]::new);
		}
	
		public void save(Fields_Coupon[] param, NodeSettingsWO settings) {
			var arr = Arrays.stream(param).map(p -> p.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, arr);
		}
	
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	/**
	 * A WidgetGroup represents a group of settings that are presented as a group in the dialog.
	 * In order to support multiple selection an array is used in the parent settings class. 
	 */
	static final class Fields_Coupon implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_CouponChoicesProvider.class)
		String text;
	
		private static final class Fields_CouponChoicesProvider implements StringChoicesProvider {
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_COUPON_VALUES);
			}
		}
	
		Fields_Coupon() {
	    
		}
		
		Fields_Coupon(String text) {
			this.text = text;
		}
	}

	@Widget(
			title = "Set Fields[coupon Code]", 
			description = "Enable to set the optional field <b>Fields[coupon Code]</b>")
	@ValueReference(FieldsCouponCodeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCouponCodeEnabled = false;

	/**
	 * Marker type that lets the Effect on fieldsCouponCode read this boolean.
	 */
	private static final class FieldsCouponCodeEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to one element holding the first listed value, unique_code; values stay stored
	 * while the toggle is off but are sent only when it is on.
	 */
	@Widget(
		title = "Fields[coupon Code]", 
		description =  "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCouponCodeEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget()
	@Persistor(Fields_Coupon_CodePersistor.class)
	Fields_Coupon_Code[] fieldsCouponCode = {
			new Fields_Coupon_Code(FIELDS_COUPON_CODE_VALUES[0])
	};

	/**
	 * Declared after the field that reads it, which still works because static finals are set
	 * during class initialisation, before any instance initialiser runs.
	 */
	private static final String[] FIELDS_COUPON_CODE_VALUES = new String[] {"unique_code", "expires_at", "status"};
		
	@Widget(
			title = "Set Fields[coupon]", 
			description = "Enable to set the optional field <b>Fields[coupon]</b>")
	@ValueReference(FieldsCouponEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCouponEnabled = false;

	private static final class FieldsCouponEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to one element holding external_id, sent as fields[coupon] only while
	 * fieldsCouponEnabled is set.
	 */
	@Widget(
		title = "Fields[coupon]", 
		description =  "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCouponEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget()
	@Persistor(Fields_CouponPersistor.class)
	Fields_Coupon[] fieldsCoupon = {
			new Fields_Coupon(FIELDS_COUPON_VALUES[0])
	};

	private static final String[] FIELDS_COUPON_VALUES = new String[] {"external_id", "description"};
		
	/**
	 * Starts null; the dialog flags an empty value and validateSettings rejects null or empty, so
	 * the node cannot configure until a filter expression is entered.
	 */
	@Widget(
			title = "Filter", 
			description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>expires_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>coupon.id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>profile.id</tt>: <tt>any</tt>, <tt>equals</tt>\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String filter = null;

	@Widget(
			title = "Set Include", 
			description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to the single choice coupon, sent as include only while includeEnabled is set.
	 */
	@Widget(
		title = "Include", 
		description =  "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget()
	@Persistor(IncludePersistor.class)
	Include[] include = {
			new Include(INCLUDE_VALUES[0])
	};

	private static final String[] INCLUDE_VALUES = new String[] {"coupon"};
		
	@Widget(
			title = "Set Page[cursor]", 
			description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as page[cursor] only when pageCursorEnabled is set.
	 */
	@Widget(
		title = "Page[cursor]", 
		description =  "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
	String pageCursor = null;

	/**
	 * Sent as the revision header on every request; an emptied value is flagged in the dialog and
	 * rejected by validateSettings.
	 */
	@Widget(
			title = "Revision", 
			description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Defaults to the identifier of MAPPERS[0], the structured-table mapper; the stored identifier
	 * is later looked up in getResponseMapper.
	 */
	@Widget(
			title = "Result Format", 
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Type:</b> </li>
						<li><b>Id:</b> The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.</li>
						<li><b>Attributes:</b> </li>
						<li><b>Links:</b> </li>
						<li><b>Relationships:</b> </li>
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
	 * When loaded settings have no resultFormat entry, getString returns null, the matcher fires
	 * and the value becomes raw_response instead of the field's default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder((settings) -> "raw_response") //
					.withMatcher((node) -> node.getString("resultFormat", null) == null) //
					.build());
		}
	}

	/**
	 * Index 0 is the default for resultFormat. The shift spec sends type, id, attributes, links
	 * and relationships of each data element i to rows[i][0] through rows[i][4], matching the five
	 * body columns in order; data[2].links, for example, lands in rows[2][3], the Links JSON
	 * column. The second mapper returns the body unparsed.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
			// TRANSFORM_TO_TABLE
			new TransformToTableMapper.Builder() //
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]") //
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
			.build(),
					
			// RAW_RESPONSE
			new SimpleResponseMapper.Builder() //
			.withBody() //
			.build()
	};

	/**
	 * Searches MAPPERS in order and returns the first identifier match; a value matching none
	 * makes orElseThrow throw NoSuchElementException, first reached in configure right after
	 * validateSettings.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
				.orElseThrow();
		}

		/**
		 * Checks Filter, then Revision, then Result Format and stops at the first failure, so only
		 * one message is shown; a whitespace-only value passes because only isEmpty is tested.
		 */
		void validateSettings() throws InvalidSettingsException {
			if (filter == null || filter.isEmpty()) {
				throw new InvalidSettingsException("Value for “Filter” is required.");
			}
			if (revision == null || revision.isEmpty()) {
				throw new InvalidSettingsException("Value for “Revision” is required.");
			}
			if (resultFormat == null || resultFormat.isEmpty()) {
				throw new InvalidSettingsException("Value for “Result Format” is required.");
			}
		}

	
	/**
	 * JSON:API media type, sent as the accept header and passed to the mapper for both the spec
	 * and the table.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
