/*
 * Holds the settings of the list node and builds a GET request on the collection path. Each
 * optional filter or paging value is paired with a boolean switch. The switch shows the value in
 * the dialog through a BooleanReference, and getRequestParams checks it to decide whether the
 * value is sent as a query parameter. MAPPERS combines three sources, sorted by priority: a
 * structured table mapper that shifts each element of results into one row of seven typed columns,
 * the raw body mapper, and any extension mappers for this operation id. resultFormat names one of
 * these by identifier.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationslist;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * Contains all parameters of the node.
 * 
 */
@SuppressWarnings("restriction")
final class CaseAnnotationsListNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Set Belongs To", description = """
            Enable to set the optional field <b>Belongs To</b>""")
    @ValueReference(BelongsToEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean belongsToEnabled = false;
    
    /**
     * Empty marker type; only its identity matters, linking this switch to the Effect on
     * belongsTo.
     */
    private static final class BelongsToEnabledRef implements BooleanReference {
    };
    
    /**
     * Sent as the belongs_to query parameter when enabled. Its default is null, so enabling the
     * switch without entering a value passes null into the Param.
     */
    @Widget(title = "Belongs To", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BelongsToEnabledRef.class, type = EffectType.SHOW)
    String belongsTo = null;

    /**
     * Same switch pattern, controlling the belongs_to__slug query parameter.
     */
    @Widget(title = "Set Belongs to Slug", description = """
            Enable to set the optional field <b>Belongs to Slug</b>""")
    @ValueReference(BelongsToSlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean belongsToSlugEnabled = false;
    
    private static final class BelongsToSlugEnabledRef implements BooleanReference {
    };
    
    /**
     * Sent under the double-underscore name belongs_to__slug, not under the field name.
     */
    @Widget(title = "Belongs to Slug", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BelongsToSlugEnabledRef.class, type = EffectType.SHOW)
    String belongsToSlug = null;

    /**
     * Same switch pattern, controlling the label query parameter.
     */
    @Widget(title = "Set Label", description = """
            Enable to set the optional field <b>Label</b>""")
    @ValueReference(LabelEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean labelEnabled = false;
    
    private static final class LabelEnabledRef implements BooleanReference {
    };
    
    /**
     * Sent as label when enabled; null if left empty.
     */
    @Widget(title = "Label", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LabelEnabledRef.class, type = EffectType.SHOW)
    String label = null;

    /**
     * Same switch pattern, controlling the label__slug query parameter.
     */
    @Widget(title = "Set Label Slug", description = """
            Enable to set the optional field <b>Label Slug</b>""")
    @ValueReference(LabelSlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean labelSlugEnabled = false;
    
    private static final class LabelSlugEnabledRef implements BooleanReference {
    };
    
    /**
     * Sent under the name label__slug when enabled.
     */
    @Widget(title = "Label Slug", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LabelSlugEnabledRef.class, type = EffectType.SHOW)
    String labelSlug = null;

    /**
     * Same switch pattern for limit; while false, no limit is sent at all.
     */
    @Widget(title = "Set Limit", description = """
            Enable to set the optional field <b>Limit</b>""")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;
    
    private static final class LimitEnabledRef implements BooleanReference {
    };
    
    /**
     * When enabled, the value is sent unchecked, including the default 0. Together with offset it
     * pages the list: limit 20 and offset 40 ask for up to 20 entries starting at index 40.
     */
    @Widget(title = "Limit", description = """
        Anzahl der pro Seite zur\u00fcckzugebenden Ergebnisse.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int limit = 0;

    /**
     * Same switch pattern for offset.
     */
    @Widget(title = "Set Offset", description = """
            Enable to set the optional field <b>Offset</b>""")
    @ValueReference(OffsetEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean offsetEnabled = false;
    
    private static final class OffsetEnabledRef implements BooleanReference {
    };
    
    /**
     * Starting index of the returned entries; when enabled, the default 0 is sent as is.
     */
    @Widget(title = "Offset", description = """
        Der initiale Index, von dem die Ergebnisse zur\u00fcckgegeben werden sollen.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OffsetEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int offset = 0;

    /**
     * The stored value is a mapper identifier. The default is whichever mapper sorts first, which
     * is the structured table unless a mapper with a lower priority value is present.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Id:</b> </li>
            	<li><b>Belongs To:</b> </li>
            	<li><b>Label:</b> </li>
            	<li><b>Value Str:</b> </li>
            	<li><b>Value Int:</b> </li>
            	<li><b>Created At:</b> Entry is created at this date time</li>
            	<li><b>Updated At:</b> Date time of last change</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CaseAnnotationsListNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled during class initialization, before any instance exists, so the resultFormat default
     * above can read from it.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift walks results. For each element, #2 resolves to the index matched by the
        // * wildcard, and each field goes to a fixed cell of that row: results[1].label lands in
        // rows[1][2], the third column, Label. The addBodyColumn calls must stay in the same order
        // as the indices 0 to 6, or values land under the wrong headers.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"results":{"*":{"id":"rows[#2][0]","belongs_to":\
                    "rows[#2][1]","label":"rows[#2][2]","value_str":"rows[#2][3]","value_int":\
                    "rows[#2][4]","created_at":"rows[#2][5]","updated_at":"rows[#2][6]"}}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Label", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .build());
        // The raw mapper keeps a fallback that returns the response body unparsed.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Extension mappers are matched by the same operation id as the factory keyword.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_case_annotations_list"));
        // The sort is stable, so if priorities tie, the table mapper added first stays ahead of
        // the raw mapper; otherwise the lowest priority value comes first and becomes the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the shared choices provider the same list that getRequestParams resolves against.
     */
    private static final class CaseAnnotationsListNodeParametersResponseMapperChoicesProvider extends
        NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the format is required; the filters and paging values are not validated.
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/case_annotations/");
        // Each optional value becomes a query parameter only while its switch is on, and
        // parameters are added in the order of these lines.
        if (belongsToEnabled) builder.addParam(new Param(ParamType.QUERY, "belongs_to", belongsTo));
        if (belongsToSlugEnabled) builder.addParam(new Param(ParamType.QUERY, "belongs_to__slug", belongsToSlug));
        if (labelEnabled) builder.addParam(new Param(ParamType.QUERY, "label", label));
        if (labelSlugEnabled) builder.addParam(new Param(ParamType.QUERY, "label__slug", labelSlug));
        if (limitEnabled) builder.addParam(new Param(ParamType.QUERY, "limit", limit));
        if (offsetEnabled) builder.addParam(new Param(ParamType.QUERY, "offset", offset));
        // A GET carries no body; all input travels in the query string.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Resolves the stored identifier against the same sorted MAPPERS list offered in the
        // dialog.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
