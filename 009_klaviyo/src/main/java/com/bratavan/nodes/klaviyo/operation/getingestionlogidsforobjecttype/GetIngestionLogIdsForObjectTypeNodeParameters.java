/*
 * Holds the dialog settings for the ingestion-log-ID request and turns them into a description of
 * an HTTP request. Each setting is an annotated field. Each optional query value sits behind a
 * boolean toggle that both shows the field in the dialog and decides whether the value is sent. A
 * static block builds the list of response mappers once, sorted by priority; that list fills the
 * Result Format choices and also resolves the chosen identifier at request time. validate rejects
 * empty required values before getRequestParams assembles the method, path, parameters and mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getingestionlogidsforobjecttype;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Get Ingestion Log Ids for Object Type
 */
final class GetIngestionLogIdsForObjectTypeNodeParameters implements HttpRequestNodeParameters {
    /**
     * Required path value; the text widget flags an empty entry in the dialog, and validate
     * rejects null or empty. loadDefaultIfAbsent makes settings saved without this key load as
     * null instead of failing.
     */
    @Widget(title = "Id", description = """
The ULID ID of the object type.
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;
    
    /**
     * Toggle paired with filter: through FilterEnabledRef it shows the Filter field, and
     * getRequestParams sends the filter query parameter only while it is true.
     */
    @Widget(title = "Set Filter", description = """
Enable to set the optional field <b>Filter</b>""")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;
    
    /**
     * Marker type that links the filterEnabled value to the Effect on filter; it has no code of
     * its own.
     */
    private static final class FilterEnabledRef implements BooleanReference {
    }
    
    /**
     * Free-form filter expression; it is not checked in validate and is ignored unless
     * filterEnabled is set, even when it holds text.
     */
    @Widget(title = "Filter", description = """
For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>record_id</tt>: <tt>equals</tt><br/><tt>status</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>event_type</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>timestamp</tt>: <tt>greater-or-equal</tt>, <tt>less-than</tt>
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
    String filter = null;
    
    /**
     * Same toggle pattern as filterEnabled, controlling both the visibility and the sending of the
     * page cursor.
     */
    @Widget(title = "Set Page[cursor]", description = """
Enable to set the optional field <b>Page[cursor]</b>""")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;
    
    private static final class PageCursorEnabledRef implements BooleanReference {
    }
    
    /**
     * Sent as the page[cursor] query parameter, and only when pageCursorEnabled is true.
     */
    @Widget(title = "Page[cursor]", description = """
For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
    String pageCursor = null;
    
    /**
     * Sent as the revision header on every request; the default applies to new nodes and to older
     * settings that lack this key.
     */
    @Widget(title = "Revision", description = """
API endpoint revision (format: YYYY-MM-DD[.suffix])
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";
    
    /**
     * Holds the identifier of one entry in MAPPERS. The default is the mapper that sorts first by
     * priority, because the static block has already finished before any instance initialiser
     * reads MAPPERS.get(0). Loading goes through NodeParametersUtils.ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> The unique ID of the ingestion log entry.</li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetIngestionLogIdsForObjectTypeNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    
    /**
     * Filled and sorted once in the static block below, then read by the choices provider and by
     * getRequestParams; nothing in this class changes it afterwards.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    /**
     * Feeds the Result Format dropdown from MAPPERS, so the choices offered and the mapper picked
     * at request time come from the same list.
     */
    private static final class GetIngestionLogIdsForObjectTypeNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }
    
    static {
        // Structured Table mapper: the Jolt shift spec moves each element of the body's data array
        // into its own row, with #2 taking that element's array index. So data[1].type lands in
        // rows[1][0] and data[1].id in rows[1][1], and a body with two entries yields two rows of
        // Type and Id.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .build());
        // Raw Response mapper that keeps the response body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Adds any mappers registered for this operation ID; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_ingestion_log_ids_for_object_type"));

        // List.sort is stable, so mappers with equal priority keep the order in which they were
        // added, and the first mapper after sorting becomes the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    
    /**
     * Rejects the three required text settings when any is null or empty; filter and cursor are
     * optional and are not checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (null == id || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        
        if (null == revision || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        
        if (null == resultFormat || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    /**
     * Assembles the request in this order: GET on the relationship path, the id path parameter,
     * the optional query parameters, the revision header, no body, a JSON:API response type and
     * the mapper chosen by resultFormat.
     */
    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        
        final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/object-types/{id}/relationships/object-ingestion-logs");
        // Named "id" to match the {id} placeholder in the path set above.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));
        
        // When the toggle is off the filter text is never sent, even if the field is filled in.
        if (filterEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "filter", filter));
        }
        
        if (pageCursorEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "page[cursor]", pageCursor));
        }
        
        // Sent on every call; the revision selects which version of the endpoint answers.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));
        
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        // application/vnd.api+json is the JSON:API media type, which matches the data array that
        // the table mapper reads.
        builder.setResponseType("application/vnd.api+json");
        // Looks up resultFormat among MAPPERS, so the chosen mapper is one of the shared instances
        // built in the static block.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
    
}
