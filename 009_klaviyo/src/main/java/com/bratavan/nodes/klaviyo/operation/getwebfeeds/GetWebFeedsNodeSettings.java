/*
 * Holds the dialog settings for the web feed request. Each optional query parameter pairs a
 * boolean flag with a value field. The flag is exposed as a BooleanReference so that an @Effect
 * shows the value widget only while the flag is on, and the node model sends the value only in
 * that case. Fields marked @Migrate(loadDefaultIfAbsent = true) take their field default when
 * saved settings lack their key. The result format picks one entry of MAPPERS by identifier, and
 * the node model uses that entry for both the output spec and the table.
 */
package com.bratavan.nodes.klaviyo.operation.getwebfeeds;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.NumberInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

class GetWebFeedsNodeSettings implements DefaultNodeSettings {

	@Widget(title = "Set Fields[web Feed]", description = "Enable to set the optional field <b>Fields[web Feed]</b>")
	@ValueReference(FieldsWebFeedEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsWebFeedEnabled = false;

	private static final class FieldsWebFeedEnabledRef implements BooleanReference {
	}

	/**
	 * The default holds a single entry set to the first allowed field name; static arrays are
	 * initialized before any instance exists, so reading the array declared below is valid here.
	 */
	@Widget(title = "Fields[web Feed]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsWebFeedEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Web_FeedPersistor.class)
	Fields_Web_Feed[] fieldsWebFeed = new Fields_Web_Feed[] { new Fields_Web_Feed(FIELDS_WEB_FEED_VALUES[0]) };

	/**
	 * Saves the widget-group array as a flat string array under one key, and rebuilds one wrapper
	 * per string on load. For example, the saved array ["name","status"] loads as two elements.
	 * getConfigPaths reports that single key.
	 */
	private static final class Fields_Web_FeedPersistor implements NodeSettingsPersistor<Fields_Web_Feed[]> {
		static String CONFIG_KEY = "fieldsWebFeed";

		@Override
		public Fields_Web_Feed[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Web_Feed::new)
					.toArray(Fields_Web_Feed[]::new);
		}

		@Override
		public void save(final Fields_Web_Feed[] obj, final NodeSettingsWO settings) {
			// An empty array saves as an empty string array, which loads back as an empty array;
			// in that case the model adds no fields parameter even when the flag is on.
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Wraps each chosen field name so the array widget can show one dropdown per element; the
	 * no-argument constructor leaves text null.
	 */
	static final class Fields_Web_Feed implements WidgetGroup {
		Fields_Web_Feed() {
		}

		Fields_Web_Feed(final String text) {
			this.text = text;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Web_FeedChoicesProvider.class)
		String text;

		private static final class Fields_Web_FeedChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_WEB_FEED_VALUES);
			}
		}
	}

	/**
	 * The allowed sparse-fieldset names; index 0 is the default for a new node.
	 */
	private static final String[] FIELDS_WEB_FEED_VALUES = new String[] { "name", "url", "request_method",
			"content_type", "created", "updated", "status" };

	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference {
	}

	@Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>name</tt>: <tt>any</tt>, <tt>contains</tt>, <tt>equals</tt><br/><tt>created</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>\n")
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
	 * The page cursor is sent as entered, with no check on its format.
	 */
	@Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	@Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	private static final class PageSizeEnabledRef implements BooleanReference {
	}

	@Widget(title = "Page[size]", description = "Default: 5. Min: 1. Max: 20.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	int pageSize = 5;

	/**
	 * Supplies the lower bound for the page size widget.
	 */
	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
		public double getMin() {
			return 1;
		}
	}

	/**
	 * Supplies the upper bound for the page size widget.
	 */
	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
		public double getMax() {
			return 20;
		}
	}

	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference {
	}

	@Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];

	private static final class SortChoicesProvider implements StringChoicesProvider {
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Each sortable attribute appears in ascending and descending form.
	 */
	private static final String[] SORT_VALUES = new String[] { "created", "-created", "name", "-name", "updated",
			"-updated" };

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	@Widget(title = "Result Format", description = 
		"<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" + 
			"<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" + 
			"and columns.</p>\n" + 
			"<ul>\n" + 
			"\t<li><b>Type:</b> </li>\n" + 
			"\t<li><b>Id:</b> Primary key that uniquely identifies this web feed. Generated by Klaviyo</li>\n" + 
			"\t<li><b>Attributes:</b> </li>\n" + 
			"\t<li><b>Links:</b> </li>\n" + 
			"</ul>\n" + 
			"<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" + 
			"<ul>\n" + 
			"\t<li><b>body:</b> Response body</li>\n" + 
			"\t<li><b>status:</b> HTTP status code</li>\n" + 
			"</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Builds one dropdown choice per mapper from its identifier and label, in MAPPERS order.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * When the saved settings have no resultFormat string, this loads "raw_response" rather than
	 * the field default. That identifier must match a mapper, or getResponseMapper throws.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
					ConfigMigration.builder(settings -> "raw_response")
						.withMatcher(t -> t.getString("resultFormat", null) == null ).build()
			);
		}
	}

	/**
	 * Order matters: index 0 supplies the default result format. In the Jolt shift, each element
	 * of data goes to rows at its own index (#2). Its type, id, attributes and links fill columns
	 * 0 to 3, matching the four body columns in order. For example, data[1].id lands in
	 * rows[1][1], the Id column of the second row.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new TransformToTableMapper.Builder().useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())//
					.build(), //
			new SimpleResponseMapper.Builder().withBody().build(), //
	};

	ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat; if none matches,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks only that the values are present; it does not check the revision format or whether
	 * resultFormat names a real mapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * A fixed JSON:API media type, used both as the accept header and as the format the mapper
	 * reads.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
