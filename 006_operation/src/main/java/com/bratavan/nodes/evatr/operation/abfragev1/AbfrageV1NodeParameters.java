/*
 * Holds the dialog settings for the abfrage request and converts them into HTTP request
 * parameters. The user edits a JSON body, which defaults to the content of body_example.json. A
 * validate button checks that body against body_schema.json and writes the outcome into a
 * read-only text area. The result format is chosen from MAPPERS, a static list filled at class
 * initialization: a structured-table mapper, a raw-body mapper and any extension mappers
 * registered for "abfrageV1", sorted by priority. validate() rejects a missing body or format.
 * getRequestParams() then builds a JSON POST to /v1/abfrage and selects the mapper whose
 * identifier matches the stored format.
 */
package com.bratavan.nodes.evatr.operation.abfragev1;

import com.bratavan.nodes.evatr.ExtensionResponseMapper;
import com.bratavan.nodes.evatr.HttpRequestNodeParameters;
import com.bratavan.nodes.evatr.NodeParametersUtils;
import com.bratavan.nodes.evatr.ResponseMapper;
import com.bratavan.nodes.evatr.SimpleResponseMapper;
import com.bratavan.nodes.evatr.TransformToTableMapper;
import com.bratavan.nodes.evatr.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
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
 * NodeParameters for Abfrage
 */
@SuppressWarnings("unused")
final class AbfrageV1NodeParameters implements HttpRequestNodeParameters {

    /**
     * The default comes from a resource file, and loadDefaultIfAbsent means settings saved without
     * this key also receive that example body.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;
    /**
     * This reference lets the validation provider read the current body text.
     */
    private interface BodyRef extends ParameterReference<String> {}
    /**
     * The example body is read once, when the class initializes, so later edits to the resource
     * have no effect on a class that is already loaded.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AbfrageV1NodeParameters.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    private interface BodyValidateButtonRef extends ButtonReference {}

    /**
     * The predicate always holds, so this field is permanently disabled. Its text is supplied by
     * the provider, and the persistor keeps it out of the saved settings.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

    private static final class BodyValidateMessageProvider
            extends NodeParametersUtils.ValidateMessageProvider {

        public BodyValidateMessageProvider() {
            // Connects the provider to the schema file, to the button that triggers validation,
            // and to the body parameter whose text gets validated.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * The value stored here is a mapper identifier. getRequestParams() uses it to look up the
     * matching entry in MAPPERS.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. \
        The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Anfrage Zeitpunkt:</b> </li>
        \t<li><b>Gueltig Ab:</b> </li>
        \t<li><b>Gueltig Bis:</b> </li>
        \t<li><b>Status:</b> </li>
        \t<li><b>Erg Firmenname:</b> </li>
        \t<li><b>Erg Strasse:</b> </li>
        \t<li><b>Erg Plz:</b> </li>
        \t<li><b>Erg Ort:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the \
        following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AbfrageV1NodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class AbfrageV1NodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        /**
         * Returns the same shared list that getRequestParams() searches, so the dialog offers
         * exactly the identifiers that can be resolved.
         */
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * MAPPERS is declared below resultFormat. That is not a problem: static initialization
     * finishes before any instance field initializer calls MAPPERS.get(0).
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift moves each response field into row 0 at a fixed column index, and those
        // indices must follow the order of the addBodyColumn calls. For example, "status" goes to
        // rows[0][3], which is the fourth column, "Status". Adding a field therefore means adding
        // both a spec entry and a column at the same position.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"anfrageZeitpunkt":"rows[0][0]","gueltigAb":"rows[0][1]","gueltigBis":"rows[0][2]","status":"rows[0][3]","ergFirmenname":"rows[0][4]","ergStrasse":"rows[0][5]","ergPlz":"rows[0][6]","ergOrt":"rows[0][7]"}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Anfrage Zeitpunkt", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Gueltig Ab", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Gueltig Bis", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Erg Firmenname", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Erg Strasse", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Erg Plz", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Erg Ort", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        // The raw-response mapper returns the body, which matches the body/status columns
        // described under Result Format.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers are looked up by the same operation id that appears in the factory
        // keywords.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("abfrageV1"));
        // List.sort is stable and sorts in ascending priority. The lowest priority value therefore
        // becomes get(0), which is the default result format, and entries with equal priority keep
        // the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and the empty string are rejected. A body made up only of whitespace passes
        // here.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Each call creates a new builder from the current field values, so edits to the settings show
     * up in the next request.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/v1/abfrage");
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Resolves the stored identifier against MAPPERS to choose how the response becomes the
        // output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
