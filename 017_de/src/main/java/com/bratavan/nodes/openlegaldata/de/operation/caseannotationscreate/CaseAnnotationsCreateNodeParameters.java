/*
 * Collects the settings for creating a case annotation and builds one POST request from them.
 * Unlike the label update node there is no path parameter, so the JSON body alone carries the new
 * annotation's data. A validate button fills a read-only field with the result of checking the
 * body against a bundled schema. The result format selects one of a priority-sorted list of
 * response mappers, which decides how the reply becomes a table.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationscreate;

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

@SuppressWarnings("restriction")
final class CaseAnnotationsCreateNodeParameters implements HttpRequestNodeParameters {

    /**
     * The field is linked to BodyRef, and the validation message provider below uses that same
     * reference to reach the body text.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;
    private static final class BodyRef implements ParameterReference<String> {}
    private static final String BODY_DEFAULT_VALUE;
    static {
        // Runs at class load, so the example text from body_example.json exists before any
        // instance copies it into body.
        BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CaseAnnotationsCreateNodeParameters.class);
    }

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    /**
     * Typed Void and holds no value; its only role is to fire through BodyValidateButtonRef.
     */
    @Widget(title = "Validate JSON", description = """
            """, advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;
    private static final class BodyValidateButtonRef implements ButtonReference {}
    /**
     * Disabled by AlwaysTruePredicate and filled by BodyValidateMessageProvider, so the user reads
     * but never edits it.
     */
    @Widget(title = "Body: Validation", description = """
            """, advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Defaults to the first mapper after the priority sort. An extension mapper with a lower
     * priority would become the default instead of the structured table.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Id:</b> </li>
            \t<li><b>Belongs To:</b> </li>
            \t<li><b>Label:</b> </li>
            \t<li><b>Value Str:</b> </li>
            \t<li><b>Value Int:</b> </li>
            \t<li><b>Created At:</b> Entry is created at this date time</li>
            \t<li><b>Updated At:</b> Date time of last change</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CaseAnnotationsCreateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS;
    static {
        MAPPERS = new ArrayList<>();
        // Each response field is shifted to rows[0][n], where n is the column's position below.
        // For example, label goes to rows[0][2], the third column, Label, stored as a long.
        // Keeping the spec indexes and column order in step is required, because there is only one
        // row.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"belongs_to\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"value_str\":\"rows[0][3]\",\"value_int\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"updated_at\":\"rows[0][6]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers for this operation id are appended, possibly none. The stable sort
        // that follows keeps equal-priority mappers in this insertion order.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_case_annotations_create"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    private static final class CaseAnnotationsCreateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // A body of only whitespace passes, because isEmpty() checks length only.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        // method & path
        builder.setMethod("POST");
        // Fixed path with no placeholder, so the builder gets no Param entries.
        builder.setPath("/api/case_annotations/");

        // body
        builder.setBodyType(BodyType.JSON);
        // The body is sent as typed. This method does not check it against the schema; that
        // happens only through the validate button.
        builder.setJsonBody(body);

        // accept header
        builder.setResponseType("application/json");

        // result format
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
