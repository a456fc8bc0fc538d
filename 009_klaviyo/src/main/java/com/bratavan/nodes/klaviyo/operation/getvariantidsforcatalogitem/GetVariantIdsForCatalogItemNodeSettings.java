/*
 * Holds the dialog settings for the variant-id request and supplies what execute and configure ask
 * for. Each optional query value (filter, page cursor, sort) is paired with an enabled flag. That
 * flag's BooleanReference drives an Effect that shows the value field only while the flag is on.
 * resultFormat stores a mapper identifier, which getResponseMapper resolves back to one of the
 * MAPPERS entries; ResponseMapperMigration fills it in for saved settings that lack it.
 * validateSettings checks the required text fields, and getResponseType fixes the media type used
 * both for the accept header and for mapping.
 */
package com.bratavan.nodes.klaviyo.operation.getvariantidsforcatalogitem;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

@SuppressWarnings({"restriction", "javadoc"})
class GetVariantIdsForCatalogItemNodeSettings implements DefaultNodeSettings {

    // Offers the fixed SORT_VALUES entries, in array order, as the choices for the sort field.
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    // Builds one dialog choice per MAPPERS entry, in array order, with the mapper identifier as
    // the stored value and its label as the shown text.
    private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(
                m -> new TypedStringChoice(m.identifier(), m.label(), null /* no description */)).toList();
        }
    }

    // Required compound id. The widget rejects empty text in the dialog, and validateSettings
    // repeats the check because the default is null. loadDefaultIfAbsent lets saved settings
    // without this key load with that default.
    @Widget(title = "Id", description = "The catalog item ID is a compound ID (string), "
            + "with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. "
            + "Currently, the only supported integration type is <tt>$custom</tt>, "
            + "and the only supported catalog is <tt>$default</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    // FilterEnabledRef exposes this flag's value so that the Effect on filter can show or hide
    // that input.
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    // Sent as the filter query parameter only while filterEnabled is true; a value in a hidden
    // field is kept but not used.
    @Widget(title = "Filter",
        description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering"
            + "<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt>"
            + "<br/><tt>item.id</tt>: <tt>equals</tt><br/><tt>sku</tt>: <tt>equals</tt>"
            + "<br/><tt>title</tt>: <tt>contains</tt><br/><tt>published</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    // Same toggle pattern as filterEnabled, applied to the page[cursor] parameter.
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    @Widget(title = "Page[cursor]",
        description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    private static final class SortEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    // Limited to SORT_VALUES by the choices provider. Initializing from SORT_VALUES[0] works even
    // though the array is declared further down, because static fields are set when the class is
    // initialized, before any instance exists.
    @Widget(title = "Sort",
        description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    // Ascending and descending order by created, following the JSON:API sort convention in which a
    // leading minus means descending.
    private static final String[] SORT_VALUES = new String[]{"created", "-created"};

    // Sent as the revision header on every request; it is required, so both the widget and
    // validateSettings reject empty text.
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    // Stores the identifier of one MAPPERS entry; the default is entry 0, the structured table
    // mapper.
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. \
            The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> \
            The catalog variant ID is a compound ID (string), \
            with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. \
            Currently, the only supported integration type is <tt>$custom</tt>, \
            and the only supported catalog is <tt>$default</tt>.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row \
            with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    // Index 0 is the default result format, and the array order is also the order of the dialog
    // choices. The first mapper applies a Jolt shift that turns each element of data into one row,
    // with type in column 0 and id in column 1. For example, data
    // [{type:"t1",id:"x"},{type:"t2",id:"y"}] becomes rows ["t1","x"] and ["t2","y"], matching the
    // Type and Id columns. The second mapper returns the raw body.
    private static final ResponseMapper MAPPERS[] = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                """
                    [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
            .build(), //
        new SimpleResponseMapper.Builder().withBody().build() //
        };

    // Settings saved without a resultFormat key load as "raw_response" rather than as the current
    // default of entry 0.
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    // Returns the first mapper whose identifier equals resultFormat; if none matches, orElseThrow
    // raises NoSuchElementException, so resultFormat must hold a MAPPERS identifier.
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    // Checks only the required fields for null or empty text, in order, so the first failing field
    // decides the message; optional values are not checked.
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

    // A constant JSON:API media type, used by execute for the accept header and passed to the
    // mapper both to build the spec and to read the body.
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
