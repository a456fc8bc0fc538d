/*
 * Holds the dialog settings for the yearly journal report and turns them into a GET request. The
 * ID and the year fill the two path placeholders. The Result Format picks one entry from a static
 * list of response mappers. validate rejects a missing ID or format before getRequestParams builds
 * the request.
 */
package com.bratavan.nodes.library.wosjournal.operation.getjournalreportbyyear;

import com.bratavan.nodes.library.wosjournal.ExtensionResponseMapper;
import com.bratavan.nodes.library.wosjournal.HttpRequestNodeParameters;
import com.bratavan.nodes.library.wosjournal.NodeParametersUtils;
import com.bratavan.nodes.library.wosjournal.ResponseMapper;
import com.bratavan.nodes.library.wosjournal.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class GetJournalReportByYearNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a newly created node fails validate until an ID is entered. Because of
     * loadDefaultIfAbsent, stored settings that lack this key also load as null.
     */
    @Widget(title = "ID", //
            description = """
            	\t<p>Journal unique identifier</p>
            	<p>Currently an identifier is a JCR abbreviation, where blank spaces are substituted with underscores (e.g. <i>PLOS ONE</i> Journal has the ID <b>PLOS_ONE</b>)</p>
            	""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Passed unchanged into the year path placeholder. validate sets no rule on it, so whatever
     * number is stored, including the default 0, reaches the request.
     */
    @Widget(title = "Year", //
            description = """
            	Journal Citation Report year (jcrYear)
            	""")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int year = 0;

    /**
     * Holds the identifier of the chosen mapper. The initializer can read MAPPERS even though it
     * is declared below, because static initialization is done before any instance exists. Index 0
     * always exists because the raw-response mapper is always added.
     */
    @Widget(title = "Result Format", //
            description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            	</ul>
            	""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetJournalReportByYearNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = GetJournalReportByYearNodeParametersResponseMapperChoicesProvider.class,
        type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Sorted in ascending order of priority. List.sort is stable, so mappers with equal priority
     * keep their insertion order, with the raw mapper first. For example, an extension mapper with
     * priority 1 would sort ahead of a raw mapper with priority 2 and so become the default
     * format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // simple mapper, raw response
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // add matching extension mappers
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getJournalReportByYear"));

        // sort by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the dialog's format choices from the same MAPPERS list that getRequestParams picks
     * from, so the offered identifiers and the lookup share one list.
     */
    private static final class GetJournalReportByYearNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return GetJournalReportByYearNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null
                || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }

        if (resultFormat == null
                || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * @return The request parameters to execute the API call.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");

        builder.setPath("/journals/{id}/reports/year/{year}");
        // These parameter names must equal the placeholder names in the path template, id and
        // year.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.PATH, "year", year));

        builder.setBodyType(BodyType.NONE); // REST API

        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
