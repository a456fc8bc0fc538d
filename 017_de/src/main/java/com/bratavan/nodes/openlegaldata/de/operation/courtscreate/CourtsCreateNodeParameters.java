/*
 * Holds the dialog settings for the POST request that creates a court and converts them into
 * HttpRequestParams. The JSON body is edited as free text, pre-filled from a bundled example file.
 * The Validate JSON button, the body reference and a schema file name are wired into a message
 * provider whose output fills the Body: Validation field. resultFormat selects one mapper from the
 * static MAPPERS list, which the nested choices provider also shows. validate rejects an empty
 * body or result format, and getRequestParams passes the body text as the JSON body.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtscreate;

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

final class CourtsCreateNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as BODY_DEFAULT_VALUE. The ValueReference exposes the current text through BodyRef,
     * which is how the validation message provider reaches it.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    /**
     * A marker type with no members; it only identifies the body field to other parameter logic.
     */
    private static final class BodyRef implements ParameterReference<String> {}

    /**
     * Loaded once when the class initializes, resolving body_example.json relative to this class,
     * and shared by all instances as the initial body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CourtsCreateNodeParameters.class);

    /**
     * Only the file name is stored here; BodyValidateMessageProvider receives it through its
     * constructor.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Declared as Void because the button carries no value. It exists only so clicks can be
     * referenced through BodyValidateButtonRef.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    private static final class BodyValidateButtonRef implements ButtonReference {}

    /**
     * Binds the shared validation provider to this node by passing three things to the superclass
     * constructor, in order: the schema file, the button reference and the body reference.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Display field for validation output. Its value comes from BodyValidateMessageProvider, the
     * Effect disables the widget under AlwaysTruePredicate, and storage goes through the custom
     * Persistor. The hint text is its starting value.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Name:</b> Full name of the court</li>
            	<li><b>Code:</b> Unique court code (e.g., 'BVerfG')</li>
            	<li><b>State Name:</b> State name for resolution</li>
            	<li><b>Court Type:</b> Court type (AG, LG, ...)</li>
            	<li><b>City Name:</b> City name for resolution</li>
            	<li><b>Jurisdiction:</b> Jurisdiction of court</li>
            	<li><b>Level of Appeal:</b> Level of appeal</li>
            	<li><b>Aliases:</b> List of aliases (one per line)</li>
            	<li><b>Description:</b> Court description</li>
            	<li><b>Homepage:</b> Official court homepage</li>
            	<li><b>Street Address:</b> Street address</li>
            	<li><b>Postal Code:</b> Postal code</li>
            	<li><b>Address Locality:</b> Address locality</li>
            	<li><b>Telephone:</b> Telephone number</li>
            	<li><b>Fax Number:</b> Fax number</li>
            	<li><b>Email:</b> Email address</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CourtsCreateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec sends sixteen top-level JSON keys to row 0, columns 0 to 15, in the
        // same order as the sixteen string columns added below. For example, state_name lands in
        // column 2, State Name. Reordering either side without the other would put values under
        // the wrong header.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"name\":\"rows[0][0]\",\"code\":\"rows[0][1]\",\"state_name\":\"rows[0][2]\",\"court_type\":\"rows[0][3]\",\"city_name\":\"rows[0][4]\",\"jurisdiction\":\"rows[0][5]\",\"level_of_appeal\":\"rows[0][6]\",\"aliases\":\"rows[0][7]\",\"description\":\"rows[0][8]\",\"homepage\":\"rows[0][9]\",\"street_address\":\"rows[0][10]\",\"postal_code\":\"rows[0][11]\",\"address_locality\":\"rows[0][12]\",\"telephone\":\"rows[0][13]\",\"fax_number\":\"rows[0][14]\",\"email\":\"rows[0][15]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("State Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Court Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("City Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Jurisdiction", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Level of Appeal", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Aliases", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Homepage", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Street Address", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Postal Code", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Address Locality", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Telephone", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Fax Number", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
                .build()
        );
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any further mappers returned for the operation id api_courts_create.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_courts_create"));
        // Priority order sets both the order of the choices and the default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class CourtsCreateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The body is checked before the result format, so when both are missing only the body
        // error is reported.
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
        builder.setPath("/api/courts/");
        builder.setBodyType(BodyType.JSON);
        // The body text goes to the builder as entered; neither validate nor this method applies
        // the JSON schema.
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // The builder receives the full list together with the identifier stored in resultFormat,
        // so choosing the mapper is left to it.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
