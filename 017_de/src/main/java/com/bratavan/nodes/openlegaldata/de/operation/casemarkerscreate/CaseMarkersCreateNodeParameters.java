/*
 * Holds the dialog settings for a POST request that creates a case marker, and turns them into
 * request parameters for HttpRequestNodeModel. There are no path parameters: the whole request
 * content is a JSON text area, and a button plus a read-only message field let the user check it
 * against a bundled JSON schema. A static list of response mappers is built once and sorted by
 * priority. It feeds the Result Format choices and is also the list getRequestParams searches for
 * the stored identifier. validate rejects an empty body or format, while getRequestParams checks
 * nothing.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerscreate;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.button.SimpleButtonWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.ButtonReference;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ParameterReference;
import org.knime.node.parameters.updates.ValueProvider;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * Node dialog parameters for the Case Markers Create request.
 */
@SuppressWarnings("restriction")
final class CaseMarkersCreateNodeParameters implements HttpRequestNodeParameters {

        /**
         * Marker type through which the validation provider refers to the body field.
         */
        private static final class BodyRef implements ParameterReference<String> {
    }
        /**
         * Prefilled from the bundled example; static fields initialise before instance fields, so
         * BODY_DEFAULT_VALUE is already read even though it is declared below.
         */
        @Widget(title="Body", description = """

        """)
        @Migrate(loadDefaultIfAbsent = true)
        @TextAreaWidget(rows = 15)
        @ValueReference(BodyRef.class)
        String body = BODY_DEFAULT_VALUE;
        /**
         * Read once at class load from a resource located relative to this class.
         */
        private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CaseMarkersCreateNodeParameters.class);
        /**
         * Only the file name is kept here; it is handed to the validation provider rather than
         * read in this class.
         */
        private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private static final class BodyValidateButtonRef implements ButtonReference {}
    /**
     * Void field that exists only to carry the button widget and stores no value.
     */
    @Widget(title="Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref=BodyValidateButtonRef.class)
    Void validateBodyButton;

    
    /**
     * Binds the schema file, the button reference and the body reference together; it supplies the
     * text shown in bodyValidation.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {

        public BodyValidateMessageProvider(){
            super(CaseMarkersCreateNodeParameters.BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Always disabled so the user cannot edit it, and kept out of saved settings by its persistor,
     * so this prompt shows until the provider replaces it.
     */
    @Widget(title="Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(value = BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(value = NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\uD83D\uDCA1 Click \u201CValidate JSON\u201D to check the data against the schema.";

    /**
     * The default is the identifier of the first mapper after sorting, that is, the lowest
     * priority; the static block runs before this instance field, so MAPPERS is already filled.
     */
    @Widget(title="Result Format", description = """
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
        	<li><b>Start:</b> Start position of marker (from 0)</li>
        	<li><b>End:</b> End position of marker</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = CaseMarkersCreateNodeParameters.CaseMarkersCreateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = CaseMarkersCreateNodeParameters.MAPPERS.get(0).identifier();

    /**
     * Returns the same MAPPERS list, so the dialog choices and the list getRequestParams searches
     * are one and the same.
     */
    private static final class CaseMarkersCreateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }        
    }

    /**
     * Filled and sorted in the static block below; it always holds at least the two built-in
     * mappers, so get(0) always finds an entry.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    
    static {
        
        // The Jolt shift moves each response field into one cell of row 0, and each index must
        // match the position of its addBodyColumn call: for {"start":10,"end":25} the row gets
        // Start 10 in cell 7 and End 25 in cell 8.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"belongs_to\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"value_str\":\"rows[0][3]\",\"value_int\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"updated_at\":\"rows[0][6]\",\"start\":\"rows[0][7]\",\"end\":\"rows[0][8]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Start", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("End", LongCell.LongCellFactory.TYPE).createSpec())
            .build());

        // Mapper that returns the raw response body instead of parsed columns.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());

        // Adds any mappers contributed for this operation id, the same string the factory lists as
        // a keyword.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_case_markers_create"));

        // List.sort is stable, so mappers with equal priority keep the order in which they were
        // added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null or zero length fails; a body of spaces passes, and its JSON is not checked
        // against the schema here.
        if (body == null || body.isEmpty()){
            throw new InvalidSettingsException("Value for \u201CBody\u201D is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()){
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    /**
     * Builds the request from the current field values without validating them; the fixed path has
     * no placeholders, so no parameters are added.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/case_markers/");
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");

        // Picks the mapper stored in resultFormat from the same MAPPERS list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
