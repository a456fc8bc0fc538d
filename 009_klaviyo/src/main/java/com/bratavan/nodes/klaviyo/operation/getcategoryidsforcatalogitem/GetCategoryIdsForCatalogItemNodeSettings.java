/*
 * Holds the dialog settings for the category-ids request and decides how its response becomes a
 * table. Each optional query field is paired with a boolean toggle whose BooleanReference drives
 * an Effect, which shows the field only while the toggle is on. The node model likewise sends the
 * field only when the toggle is set. resultFormat stores a mapper identifier chosen from MAPPERS,
 * and getResponseMapper resolves it back to the mapper the model uses for both the output spec and
 * the table. validateSettings checks the required text fields before configure goes on.
 */
package com.bratavan.nodes.klaviyo.operation.getcategoryidsforcatalogitem;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetCategoryIdsForCatalogItemNodeSettings implements DefaultNodeSettings {

    /**
     * Offers the fixed SORT_VALUES entries as the sort dropdown choices.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Builds one choice per MAPPERS entry, with the mapper's identifier as the stored value and
     * its label as the display text, so the dropdown offers exactly the identifiers
     * getResponseMapper can resolve.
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
     * Starts null so the dialog opens empty; loadDefaultIfAbsent lets settings saved without this
     * key load with the default instead of failing. Emptiness is checked in the dialog and again
     * by validateSettings.
     */
    @Widget(title = "Id",
            description = "The catalog item ID is a compound ID (string), with format: "
                    + "<tt>{integration}:::{catalog}:::{external_id}</tt>. "
                    + "Currently, the only supported integration type is <tt>$custom</tt>, "
                    + "and the only supported catalog is <tt>$default</tt>.\n")
	@Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Set Filter",
            description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	/**
	 * Marker type that links filterEnabled to the SHOW effect on filter.
	 */
	private static final class FilterEnabledRef implements BooleanReference { }

	/**
	 * Sent verbatim as the filter query parameter when enabled; if it is still null,
	 * String.valueOf sends the text "null".
	 */
	@Widget(title = "Filter",
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering"
                    + "<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt>"
                    + "<br/><tt>item.id</tt>: <tt>equals</tt>"
                    + "<br/><tt>name</tt>: <tt>contains</tt>\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	String filter = null;

	@Widget(title = "Set Page[cursor]",
            description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference { }

	@Widget(title = "Page[cursor]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	@Widget(title = "Set Sort",
            description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference { }

	@Widget(title = "Sort",
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];
	private static final String[] SORT_VALUES = {
	    "created",
		"-created"
	};

	@Widget(title = "Revision",
        description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Stores a mapper identifier, not the mapper itself; getResponseMapper resolves it on each
	 * configure and execute.
	 */
	@Widget(title = "Result Format",
	        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
                    + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
                    + "and columns.</p>\n"
                    + "<ul>\n"
                    + "\t<li><b>Type:</b> </li>\n"
                    + "\t<li><b>Id:</b> The catalog category ID is a compound ID (string), with format: "
                    + "<tt>{integration}:::{catalog}:::{external_id}</tt>. "
                    + "Currently, the only supported integration type is <tt>$custom</tt>, "
                    + "and the only supported catalog is <tt>$default</tt>.</li>\n"
                    + "</ul>\n"
                    + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
                    + "<ul>\n"
                    + "\t<li><b>body:</b> Response body</li>\n"
                    + "\t<li><b>status:</b> HTTP status code</li>\n"
                    + "</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
    /**
     * The first mapper's shift copies each element of the data array into one row, with type in
     * column 0 and id in column 1; #2 takes the array index matched by "*". For example, data
     * [{"type":"t","id":"x"}] gives rows[0] = ["t","x"]. The second mapper returns the raw body
     * and status.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("""
                        [
                            {
                                "operation": "shift",
                                "spec": {
                                    "data": {
                                        "*": {
                                            "type": "rows[#2][0]",
                                            "id": "rows[#2][1]"
                                        }
                                    }
                                }
                            }
                        ]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Settings saved without a resultFormat key load as "raw_response" instead of the structured
     * default set by the field initialiser.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    /**
     * Linear search by identifier; orElseThrow throws NoSuchElementException when the stored value
     * matches no mapper's identifier.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * The checks run in order and the first failure throws, so an empty string counts as missing
     * just like null. The optional fields are not checked, even when enabled.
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
     * A constant JSON:API media type, used both as the Accept header and as the format hint passed
     * to the response mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
