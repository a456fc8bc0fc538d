/*
 * Holds the settings for the cases search read node and turns them into an HTTP request
 * description. The id becomes a path parameter. The chosen result format picks one of two response
 * mappers: a table with seven text columns, or the raw body with its status. validate rejects a
 * missing id or a missing format.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casessearchread;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class CasesSearchReadNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null and takes its default when it is absent from saved settings. The widget
     * blocks empty text, and validate separately rejects both null and empty values.
     */
    @Widget(title = "Id", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Stores a mapper's identifier, not the mapper itself, and defaults to the first MAPPERS
     * entry, the structured table. MAPPERS is static, so it is initialised when the class loads,
     * before this instance initialiser runs, even though it is declared later.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Text:</b> </li>\n\t<li><b>Slug:</b> Used to urls (consists of court, date, file number)</li>\n\t<li><b>Decision Type:</b> </li>\n\t<li><b>Court:</b> Responsible court entity</li>\n\t<li><b>Court Jurisdiction:</b> </li>\n\t<li><b>Court Level of Appeal:</b> </li>\n\t<li><b>Date:</b> Publication date as in source</li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CasesSearchReadNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Order matters, because index 0 supplies the default format. The Jolt shift moves each JSON
     * field into row 0 at a fixed column index, and that index must match the addBodyColumn order.
     * For example, "court" goes to rows[0][3], which is the fourth column, Court. The second entry
     * keeps the response body as it is.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"text\":\"rows[0][0]\",\"slug\":\"rows[0][1]\",\"decision_type\":\"rows[0][2]\",\"court\":\"rows[0][3]\",\"court_jurisdiction\":\"rows[0][4]\",\"court_level_of_appeal\":\"rows[0][5]\",\"date\":\"rows[0][6]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Text", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Decision Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Court", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Court Jurisdiction", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Court Level of Appeal", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Date", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Offers MAPPERS as the format choices, so the dropdown and getRequestParams work from the
     * same array.
     */
    private static final class CasesSearchReadNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return Arrays.asList(MAPPERS);
        }
    }

    /**
     * Only null and the empty string fail these checks, so an id made only of spaces passes.
     */
    public void validate() throws InvalidSettingsException {
        if ((id == null || id.isEmpty())) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if ((resultFormat == null || resultFormat.isEmpty())) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/cases/search/{id}/");
        // Fills the {id} placeholder in the path above with the value of the id field.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // This is a GET request with no body.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Passes the full mapper list together with the stored identifier, so the builder can
        // select the mapper that matches the chosen format.
        builder.pickResponseMapper(Arrays.asList(MAPPERS), resultFormat);
        return builder.build();
    }
}
