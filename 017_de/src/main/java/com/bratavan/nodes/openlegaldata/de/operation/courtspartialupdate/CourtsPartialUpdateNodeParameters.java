/*
 * Holds the settings for a PATCH request to /api/courts/{id}/ and turns them into request
 * parameters. The dialog offers an integer path id and a JSON body text that defaults to a bundled
 * example. A button runs a provider that checks the body against a bundled schema and shows the
 * result in a disabled, unsaved text area. The result format picks one mapper from the static
 * MAPPERS list. The framework calls validate() to reject an empty body or format.
 * getRequestParams() then builds the method, path, id parameter, JSON body and chosen mapper for
 * the shared HTTP node model.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtspartialupdate;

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
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextAreaWidget;

@SuppressWarnings({"restriction", "java:S103", "java:S1192", "javadoc"})
final class CourtsPartialUpdateNodeParameters implements HttpRequestNodeParameters {

    // Defaults to 0, and validate() does not check it, so an unset id is still sent as 0. With
    // loadDefaultIfAbsent, settings saved without this key load the default instead of failing.
    @Widget(title="Id",
            description="""
                Ein eindeutiger Ganzzahl-Wert, der court identifiziert.
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    @SuppressWarnings("WeakerAccess")
    int id = 0;

    // Key that lets the validation provider read the body text currently in the dialog.
    private static final class BodyRef implements ParameterReference<String> {}

    // Read once at class load from a resource beside this class, and used as the initial body of
    // every new instance.
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CourtsPartialUpdateNodeParameters.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    // The body is sent verbatim as the JSON request body; only emptiness is checked before
    // sending.
    @Widget(title="Body", description="\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    private static final class BodyValidateButtonRef implements ButtonReference {}

    // The Void field stores no value; it only places the button, whose ref is what triggers
    // BodyValidateMessageProvider.
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    // Ties together the schema file, the button that triggers the check and the body reference to
    // read, so each click validates the body as it is at that moment.
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    // Always disabled through the always-true predicate and never persisted, so it only shows the
    // latest validation output, or this hint until the button is clicked.
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

    // The saved value is a mapper identifier from MAPPERS, and the default is the first entry
    // after sorting.
    @Widget(
            title = "Result Format",
            description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                	<li><b>Id:</b> </li>
                	<li><b>Name:</b> Full name of the court with location</li>
                	<li><b>Court Type:</b> Court type AG,VG,...</li>
                	<li><b>City:</b> Court belongs to this city, if null court is state-level</li>
                	<li><b>State:</b> Court belongs to this state (derive country of this field)</li>
                	<li><b>Code:</b> Unique court identifier based on ECLI (e.g. BVerfG)</li>
                	<li><b>Slug:</b> Type &amp; city name as lowercase</li>
                	<li><b>Description:</b> </li>
                	<li><b>Image:</b> </li>
                	<li><b>Homepage:</b> Official court homepage</li>
                	<li><b>Street Address:</b> Street address with house number</li>
                	<li><b>Postal Code:</b> Postal code (ZIP code)</li>
                	<li><b>Address Locality:</b> Locality (city name)</li>
                	<li><b>Telephone:</b> Telephone number</li>
                	<li><b>Fax Number:</b> Fax number</li>
                	<li><b>Aliases:</b> List of aliases (one per line)</li>
                	<li><b>Jurisdiction:</b> Jurisdiction of court (ordinary, civil, ...)</li>
                	<li><b>Level of Appeal:</b> Subject-matter jurisdiction (local, federal, high court, ...)</li>
                	<li><b>Created Date:</b> </li>
                	<li><b>Updated Date:</b> Holds date time of last db update</li>
                	<li><b>Review Status:</b> Review status for API-submitted courts</li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                	<li><b>body:</b> Response body</li>
                	<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CourtsPartialUpdateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Declared before the static block, so it is filled and sorted during class initialization,
    // before any instance initializer reads MAPPERS.get(0).
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift puts every response field into row 0, so each response gives a single row.
        // Each index matches the order of addBodyColumn below: for example "postal_code" goes to
        // rows[0][11], the twelfth column, "Postal Code". City and State are long columns because
        // the response holds numeric ids for them.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("""
            [{"operation":"shift","spec":{"id":"rows[0][0]","name":"rows[0][1]","court_type":"rows[0][2]","city":"rows[0][3]","state":"rows[0][4]","code":"rows[0][5]","slug":"rows[0][6]","description":"rows[0][7]","image":"rows[0][8]","homepage":"rows[0][9]","street_address":"rows[0][10]","postal_code":"rows[0][11]","address_locality":"rows[0][12]","telephone":"rows[0][13]","fax_number":"rows[0][14]","aliases":"rows[0][15]","jurisdiction":"rows[0][16]","level_of_appeal":"rows[0][17]","created_date":"rows[0][18]","updated_date":"rows[0][19]","review_status":"rows[0][20]"}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Court Type", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("City", LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("State", LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Code", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Image", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Homepage", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Street Address", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Postal Code", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Address Locality", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Telephone", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Fax Number", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Aliases", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Jurisdiction", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Level of Appeal", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCellFactory.TYPE).createSpec())
                .build());
        // Raw-response option, which returns the body together with the HTTP status.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Adds any extension mappers registered for this operation id. The sort below is ascending
        // and stable, so the lowest priority value becomes the default. On equal priorities the
        // insertion order holds: table mapper, then raw mapper, then extensions.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_courts_partial_update"));
        // Sort the mappers by priority.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    // Supplies the dialog's format choices from the same list that getRequestParams() picks from,
    // so every selectable identifier can be resolved.
    private static final class CourtsPartialUpdateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list itself rather than a copy.
            return MAPPERS;
        }

    }

    // Only null or empty values fail here, so a body made only of whitespace passes and is sent as
    // is.
    @Override
    public void validate() throws InvalidSettingsException {
        //noinspection ConstantValue
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        //noinspection ConstantValue
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // The id is added as a PATH parameter named id, which fills the {id} placeholder in the path.
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("PATCH");
        builder.setPath("/api/courts/{id}/");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Gives the builder the full mapper list and the saved identifier, so the response is
        // parsed by the mapper the user selected.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
