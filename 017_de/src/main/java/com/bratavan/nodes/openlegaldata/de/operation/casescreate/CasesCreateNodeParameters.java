/*
 * Holds the dialog settings for creating a case and turns them into a POST with a JSON body. The
 * body text starts from a bundled example, and a dialog button checks it against a bundled JSON
 * schema. The check's result is shown in a read-only text area. As in the other operations, a
 * static, priority-sorted mapper list supplies both the result format choices and the mapper
 * picked for the response. validate runs before getRequestParams builds the request.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casescreate;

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
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.localdate.LocalDateCellFactory;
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

final class CasesCreateNodeParameters implements HttpRequestNodeParameters {

    /**
     * Raw JSON text, sent as the request body exactly as typed. BodyRef is the reference handed to
     * the validation provider for this field.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    private static final class BodyRef implements ParameterReference<String> {
    }

    /**
     * Read from the body_example.json resource next to this class when the class loads. Static
     * fields are set before any instance exists, so the body field's initializer can use this
     * value.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
                                                                        CasesCreateNodeParameters.class);

    /**
     * Resource name of the schema that is handed to the validation provider.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * The type Void holds no value, so the field only places the button. Its reference,
     * BodyValidateButtonRef, is what the provider receives.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    private static final class BodyValidateButtonRef implements ButtonReference {
    }

    /**
     * Output-only field: its value comes from BodyValidateMessageProvider, and the disable effect
     * with AlwaysTruePredicate keeps the user from editing it. The initial text is what appears
     * before the first validation.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";

    /**
     * Binds the schema file, the button and the body field for the shared ValidateMessageProvider,
     * adding no logic of its own.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Defaults to the first mapper after the priority sort, which is the table mapper only if no
     * extension mapper sorts ahead of it.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Court Name:</b> Court name for automatic resolution (e.g., 'Bundesgerichtshof', 'AG Berlin')</li>
            	<li><b>File Number:</b> Court file number (e.g., 'I ZR 123/21')</li>
            	<li><b>Date:</b> Publication date (YYYY-MM-DD format)</li>
            	<li><b>Content:</b> Full case content in HTML format</li>
            	<li><b>Type:</b> Type of decision (e.g., 'Urteil', 'Beschluss')</li>
            	<li><b>Ecli:</b> European Case Law Identifier</li>
            	<li><b>Abstract:</b> Case summary/abstract in HTML format</li>
            	<li><b>Title:</b> Case title</li>
            	<li><b>Source:</b> Source information (name, homepage). If omitted, the default source is used.</li>
            	<li><b>Source Url:</b> URL the case content was extracted from (PDF, HTML detail page, API endpoint, ZIP, etc.).</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CasesCreateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class CasesCreateNodeParametersResponseMapperChoicesProvider
                                                                                      extends
                                                                                      NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Filled and sorted once in the static block; the choices provider and pickResponseMapper
     * share this list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The response is a single object, so every field goes to row 0. The second index is the
        // column position and must follow the order of the addBodyColumn calls; for example, ecli
        // lands in rows[0][5], the sixth column. Source is a JSON column because it holds an
        // object of name and homepage, and Date uses a local date type without time.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"court_name\":\"rows[0][0]\",\"file_number\":\"rows[0][1]\",\"date\":\"rows[0][2]\",\"content\":\"rows[0][3]\",\"type\":\"rows[0][4]\",\"ecli\":\"rows[0][5]\",\"abstract\":\"rows[0][6]\",\"title\":\"rows[0][7]\",\"source\":\"rows[0][8]\",\"source_url\":\"rows[0][9]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Court Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("File Number", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Date", LocalDateCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Content", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Ecli", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Abstract", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Source", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Source Url", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Adds the extension mappers registered under this operation id, possibly none. The stable
        // sort that follows keeps mappers of equal priority in insertion order.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_create"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Body is checked first, so when both values are missing only the body message is raised. The
     * checks only test for null or empty, so whitespace or malformed JSON passes here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/cases/");
        // Uses the JSON body type with the unparsed text, and adds no path or query parameters.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Resolves resultFormat against the sorted MAPPERS list.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
