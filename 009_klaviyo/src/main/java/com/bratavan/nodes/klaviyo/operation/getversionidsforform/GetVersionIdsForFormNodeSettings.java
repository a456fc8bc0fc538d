/*
 * Holds the dialog settings for the form-versions request: a required form id, four optional query
 * parameters each paired with an enable flag, the revision header and the result format. Each
 * enable flag is registered through a `BooleanReference`, and the matching `@Effect` shows the
 * dependent field only while the flag is on. The model reads the same flags to decide which query
 * parameters to send. The static `MAPPERS` array lists the result formats: its identifiers feed
 * the dialog choices, the default and the lookup in `getResponseMapper`. `validateSettings` checks
 * the required values when the model is configured.
 */
package com.bratavan.nodes.klaviyo.operation.getversionidsforform;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * This is the node settings class of the GetVersionIdsForForm node.
 */
class GetVersionIdsForFormNodeSettings implements DefaultNodeSettings {

	/**
	 * Starts as null, and `loadDefaultIfAbsent` also yields null for saved settings lacking this
	 * key, so the node will not configure until an id is entered; the widget flags an empty entry
	 * in the dialog.
	 */
	@Widget(title = "Id", description = """
			The ID of the form
			""")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String id = null; // required

	/**
	 * Saved settings without this key load as false, so the filter is not sent unless the user
	 * enables it.
	 */
	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	/**
	 * The filter text is sent exactly as typed; no syntax check is done before the request.
	 */
	@Widget(title = "Filter", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>form_type</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>updated_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>created_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	String filter = null; // optional

	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	@Widget(title = "Page[cursor]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null; // optional

	@Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	/**
	 * The limits come from `PageSizeMinValidation` and `PageSizeMaxValidation` below and apply in
	 * the dialog only; 20 is used whenever no value was saved.
	 */
	@Widget(title = "Page[size]", description = """
			Default: 20. Min: 1. Max: 100.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = PageSizeMinValidation.class, maxValidation = PageSizeMaxValidation.class)
	int pageSize = 20; // optional

	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	/**
	 * Defaults to the first entry of `SORT_VALUES`, "created_at". That array is a static field, so
	 * it is initialised before any instance exists, even though it is declared further down.
	 */
	@Widget(title = "Sort", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0]; // optional

	/**
	 * Unlike the optional parameters, the revision has no enable flag and is sent on every
	 * request.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15"; // required

	/**
	 * The default is the first mapper's identifier, the structured table. Settings saved without
	 * this key go through `ResponseMapperMigration` instead of taking this default.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> ID of the form version. Generated by Klaviyo.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	@Migration(ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	private static final class FilterEnabledRef implements BooleanReference {
	}

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	private static final class PageSizeEnabledRef implements BooleanReference {
	}

	private static final class SortEnabledRef implements BooleanReference {
	}

	/**
	 * Offers the four `SORT_VALUES` entries as a fixed list; a leading "-" follows the JSON:API
	 * convention for descending order.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * The bound is returned as a double because the number-widget validation API works in doubles;
	 * 1 matches the documented minimum page size.
	 */
	private static final class PageSizeMinValidation extends NumberInputWidgetValidation.MinValidation {
		@Override
		public double getMin() {
			return 1;
		}
	}

	/**
	 * 100 matches the documented maximum page size.
	 */
	private static final class PageSizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
		@Override
		public double getMax() {
			return 100;
		}
	}

	/*
	 * Valid values for Sort (input) parameter
	 */
	private static final String[] SORT_VALUES = { "created_at", "-created_at", "updated_at", "-updated_at" };

	/**
	 * Array order matters: index 0 is the default result format for new settings and is listed
	 * first in the dialog.
	 */
	private static final ResponseMapper[] MAPPERS;
	static {
		// The Jolt shift moves each element of the response's `data` array into its own row.
		// `type` goes to column 0 and `id` to column 1, matching the order of the two
		// `addBodyColumn` calls. "#2" takes the element's index in `data`, so the rows keep the
		// response order.
		MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };
	}

	/**
	 * Each choice stores the mapper's identifier as the saved value and shows its label in the
	 * dialog.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {

			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}

	/**
	 * When saved settings have no `resultFormat` string, "raw_response" is loaded instead of the
	 * structured-table default. That identifier must belong to one of the `MAPPERS`, or
	 * `getResponseMapper` will throw.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
					ConfigMigration.builder(settings -> "raw_response")
							.withMatcher(t -> t.getString("resultFormat", null) == null)
							.build());
		}
	}

	/**
	 * Searches `MAPPERS` linearly by identifier. An unknown or null `resultFormat` leaves the
	 * stream empty, and `orElseThrow` raises `NoSuchElementException`.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Checks presence only; page size range, sort value and filter syntax are not rechecked here.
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
	 * A single fixed JSON:API media type serves both as the accept header and as the format hint
	 * passed to the mapper in `configure` and `execute`.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
