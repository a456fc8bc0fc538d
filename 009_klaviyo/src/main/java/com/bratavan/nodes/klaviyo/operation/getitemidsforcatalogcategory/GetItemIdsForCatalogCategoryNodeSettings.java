/*
 * Holds the dialog settings for the catalog-category item-id request and gives the model its query
 * values, its response mapper and a required-field check. Each optional query parameter pairs a
 * boolean flag, exposed as a BooleanReference, with a value field that the Effect shows only while
 * the flag is on. The result format is stored as a mapper identifier that getResponseMapper
 * resolves against MAPPERS, so configure and execute use one mapper for both spec and table.
 * Missing keys load defaults, and a missing resultFormat is migrated to a fixed identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getitemidsforcatalogcategory;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

/**
 * This is the settings class of the Get Item IDs for Catalog Category component.
 * Get Item IDs for Catalog Category
 *
 */
class GetItemIdsForCatalogCategoryNodeSettings implements DefaultNodeSettings {
	
	/**
	 * Offers the two entries of SORT_VALUES as the dialog's fixed choices.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(SORT_VALUES);
		}
	}
	
	/**
	 * Builds one choice per entry in MAPPERS, storing the mapper's identifier and showing its
	 * label, so adding a mapper to the array also adds it to the dropdown.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
		
	}
	
	/**
	 * Required: null by default, checked as non-empty by the text widget and again by
	 * validateSettings before any request is built.
	 */
	@Widget(title = "Id", description = "The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference {
	}

	/**
	 * Passed as the filter query value; it stays saved while hidden but is ignored unless
	 * filterEnabled is true.
	 */
	@Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>category.id</tt>: <tt>equals</tt><br/><tt>title</tt>: <tt>contains</tt><br/><tt>published</tt>: <tt>equals</tt>\n")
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
	 * Sent as the page[cursor] query value only when pageCursorEnabled is set; each execution
	 * sends one request, so it fetches one page.
	 */
	@Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to the first entry, created; the static SORT_VALUES array is initialised when the
	 * class loads, before any instance field, so referencing it above its declaration is legal.
	 */
	@Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];

	private static final String[] SORT_VALUES = { "created", "-created" };

	/**
	 * Sent verbatim as the revision header; empty values are rejected by the widget and by
	 * validateSettings.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";


	/**
	 * Stores a mapper identifier, not a label; the default is the first mapper's identifier, the
	 * structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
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
	 * Order matters, as index 0 is the default format. The Jolt shift walks data and writes each
	 * element's type and id into one row, [#2] being that element's position, so data
	 * [{type:a,id:b},{type:c,id:d}] yields rows [[a,b],[c,d]], matched by position to the Type and
	 * Id columns.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("""
								[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]""")
					.addBodyColumn(
							new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build() // The response body is stored in a single cell.
	};
	
	/**
	 * When saved settings lack a resultFormat key, raw_response is loaded instead of the
	 * structured default, so such settings resolve to whichever mapper in MAPPERS carries that
	 * identifier.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.<String>builder(s -> ("raw_response"))
					.withMatcher(t -> (t.getString("resultFormat", null) == null)).build());
		}
	}
	
	
	/**
	 * Linear lookup by identifier; orElseThrow raises NoSuchElementException when no mapper
	 * matches.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
	/**
	 * Checks the three required string fields in order and reports only the first one that is null
	 * or empty; optional fields are not checked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}
	
	/**
	 * A fixed JSON:API media type, used both as the accept header and as the format hint for the
	 * mapper.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

}
