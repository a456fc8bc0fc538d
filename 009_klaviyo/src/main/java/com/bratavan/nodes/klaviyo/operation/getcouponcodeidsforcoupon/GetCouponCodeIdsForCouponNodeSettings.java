/*
 * Holds the dialog settings for the coupon-code lookup and turns them into request inputs for the
 * node model. Each field carries widget annotations for the web dialog, and loadDefaultIfAbsent
 * lets saved settings without a key load with the field default. The two boolean flags are exposed
 * through references that Effect annotations read, so the Filter and Page[cursor] inputs are shown
 * only while enabled. The result format stores an identifier chosen from MAPPERS, and the node
 * model calls validateSettings, getResponseMapper and getResponseType during configure and
 * execute.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodeidsforcoupon;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetCouponCodeIdsForCouponNodeSettings implements DefaultNodeSettings {

    /**
     * Required: the widget rejects empty input and validateSettings rejects null or empty, so a
     * fresh node with the null default fails configure until an id is set.
     */
    @Widget(title = "Id", description = """
        The ID of the coupon to look up the relationship of.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null; // NOSONAR

    /**
     * The ValueReference makes this flag readable by the Effect on the Filter field.
     */
    @Widget(
        title = "Set Filter",
        description = "Enable to set the optional field <b>Filter</b>"
    )
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false; // NOSONAR

    /**
     * Marker type only; it links the flag to the Effect and needs no members.
     */
    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the "filter" query parameter exactly as entered, and only while filterEnabled is
     * true.
     */
    @Widget(title = "Filter", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>expires_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>coupon.id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>profile.id</tt>: <tt>any</tt>, <tt>equals</tt>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class,
            type = Effect.EffectType.SHOW)
    String filter = null; // NOSONAR

    /**
     * Read through PageCursorEnabledRef by the Effect that shows the cursor field.
     */
    @Widget(
        title = "Set Page[cursor]",
        description = "Enable to set the optional field <b>Page[cursor]</b>"
    )
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false; // NOSONAR

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the "page[cursor]" query parameter only while pageCursorEnabled is true.
     */
    @Widget(title = "Page[cursor]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class,
            type = Effect.EffectType.SHOW)
    String pageCursor = null; // NOSONAR

    /**
     * Sent as the revision header on every request; required like the id.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15"; // NOSONAR

    /**
     * Stores a mapper identifier, not the mapper itself; the default is the first entry, the
     * structured table mapper. MAPPERS is static, so it is filled before any instance reads it
     * even though it is declared later.
     */
    @Widget(title = "Result Format", description =
        // spotless:off
        """
        <p>Specify how the response should be mapped to the table output. The following \
        formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the \
        following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """
        // spotless:on
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Offers every mapper's identifier and label in array order, so the dialog choices always
     * match MAPPERS.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * The Jolt shift sends each element of data to one row: rows[#2] takes the element's array
     * index, type goes to column 0 and id to column 1, e.g. data[1] yields rows[1] = [type, id],
     * matching the Type and Id columns. The second entry returns the raw body instead.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder().useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]\
                """).addBodyColumn(
                new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(
                new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * When saved settings have no resultFormat key, the value "raw_response" is loaded instead of
     * the field default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(//
                ConfigMigration
                .builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null) //
                .build());
        }
    }

    /**
     * Finds the mapper whose identifier equals resultFormat; if none matches, orElseThrow raises
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only the required values; filter and pageCursor are not checked even when enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if ((revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The same media type serves as the Accept header and as the format passed to the mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
    
}
