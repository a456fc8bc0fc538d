/*
 * Holds the dialog settings for a node that reads the action ids of one flow: a required id and
 * revision, four optional query values, and a choice of how the response becomes a table. Each
 * optional value has a boolean flag that shows or hides its input. The nested choices providers
 * fill the sort and result-format dropdowns from the static SORT_VALUES and MAPPERS arrays, and
 * resultFormat stores a mapper identifier taken from MAPPERS. validateSettings checks the required
 * strings, getResponseMapper resolves the stored identifier back to a mapper, and getResponseType
 * supplies a fixed media type string.
 */
package com.bratavan.nodes.klaviyo.operation.getactionidsforflow;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

class GetActionIdsForFlowNodeSettings implements DefaultNodeSettings {

    /**
     * Offers every entry of SORT_VALUES as a sort choice, in array order, so the dropdown always
     * matches the array the sort default is taken from.
     */
    private final static class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(DefaultNodeSettings.DefaultNodeSettingsContext context) {
            return Arrays.asList(GetActionIdsForFlowNodeSettings.SORT_VALUES);
        }
    }

    /**
     * Builds one dropdown entry per mapper in MAPPERS, storing the mapper's identifier and showing
     * its label. The choice list and getResponseMapper therefore both read the same array and
     * cannot disagree.
     */
    private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettings.DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(GetActionIdsForFlowNodeSettings.MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    @Widget(title = "Id", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference { }

    @Widget(title = "Filter", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt><br/><tt>action_type</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference { }

    @Widget(title = "Page[cursor]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference { }

    @Widget(title = "Page[size]", description = """
        Default: 50. Min: 1. Max: 50.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 50;

    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 50;
        }
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference { }

    @Widget(title = "Sort", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = GetActionIdsForFlowNodeSettings.SORT_VALUES[0];

    /**
     * Each sortable field appears once plain and once with a leading minus, which gives ten
     * choices.
     */
    private static final String[] SORT_VALUES = {"action_type", "-action_type", "created", "-created", "id", "-id",
            "status", "-status", "updated", "-updated"};

    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = GetActionIdsForFlowNodeSettings.MAPPERS[0].identifier();

    /**
     * Matches only settings where resultFormat is missing, meaning getString returns its null
     * fallback. In that case it loads the fixed identifier "raw_response" instead of the field
     * default.
     */
    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Order matters: index 0 is the default result format, and the dropdown lists the mappers in
     * this order.
     */
    private final static ResponseMapper[] MAPPERS = {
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
                ]
                """)
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Returns the mapper whose identifier equals resultFormat. A format that matches no entry,
     * including null, makes orElseThrow throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only the three required strings, in the order id, revision, result format, and stops
     * at the first failure. The optional values and the page size range are not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CId\u201D is required.");
        }

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CRevision\u201D is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    /**
     * Fixed JSON:API media type, the same for both mappers and for every setting.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
