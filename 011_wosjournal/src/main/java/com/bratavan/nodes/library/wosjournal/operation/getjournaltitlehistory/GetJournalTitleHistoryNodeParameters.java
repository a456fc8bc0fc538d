/*
 * Holds the dialog settings for the journal title history request and turns them into a GET on a
 * fixed path. Each of the three optional query values (change year, page and limit) is paired with
 * a boolean toggle. The toggle shows its value field in the dialog through a BooleanReference, and
 * getRequestParams adds the query parameter only when the toggle is set. The Result Format picks a
 * mapper from a static list sorted by priority, and validate checks only that a format is set.
 */
package com.bratavan.nodes.library.wosjournal.operation.getjournaltitlehistory;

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
import org.knime.node.parameters.experimental.widget.WidgetInternal;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

@SuppressWarnings("restriction")
final class GetJournalTitleHistoryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Linked through ChangeYearEnabledRef, so switching it shows or hides the Change Year field.
     * It defaults to false, so a new node sends no changeYear.
     */
    @Widget(title = "Set Change Year",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ChangeYearEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean changeYearEnabled = false;

    /**
     * Read only when changeYearEnabled is true. While the toggle is off, this value stays out of
     * the request, whether it is the default 0 or not.
     */
    @Widget(title = "Change Year", description = """
    	The year to receive summary title change data for
    	""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ChangeYearEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int changeYear = 0;

    private static final class ChangeYearEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Page",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    /**
     * Defaults to 1 and, like the other optional values, takes effect only when its toggle is on.
     * With pageEnabled false, the request carries no page parameter at all.
     */
    @Widget(title = "Page", description = """
    	Specifying a page to retrieve
    	""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int page = 1;

    private static final class PageEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Limit",
            description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Defaults to 10 and is sent only when limitEnabled is true.
     */
    @Widget(title = "Limit", description = """
    	Number of returned results, ranging from 0 to 50
    	""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 10;

    private static final class LimitEnabledRef implements BooleanReference {
    }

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
    @ChoicesProvider(GetJournalTitleHistoryNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = GetJournalTitleHistoryNodeParametersResponseMapperChoicesProvider.class,
        type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Built the same way as in the yearly report parameters: the raw mapper comes first, the
     * extension mappers for getJournalTitleHistory are added, and the list is then stably sorted
     * by priority. Since the raw mapper is always present, MAPPERS.get(0) in the resultFormat
     * initializer always finds an entry.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // simple mapper, raw response
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // add matching extension mappers
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getJournalTitleHistory"));

        // sort by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetJournalTitleHistoryNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return GetJournalTitleHistoryNodeParameters.MAPPERS;
        }
    }

    /**
     * Optional values need no check here, since each is sent only when its toggle is on. A missing
     * or empty format is the only state this method rejects.
     */
    @Override
    public void validate() throws InvalidSettingsException {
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

        builder.setPath("/journals/history/title");

        // Worked case: changeYearEnabled true with 2020, pageEnabled false, and limitEnabled true
        // with 10 give two QUERY parameters, changeYear 2020 and limit 10, and no page.
        if (changeYearEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "changeYear", changeYear));
        }

        if (pageEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page", page));
        }

        if (limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "limit", limit));
        }

        builder.setBodyType(BodyType.NONE); // REST API

        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
