/*
 * Holds the two node parameters, the artist ids string and the chosen result format, and moves
 * them to and from KNIME settings under fixed keys. The dialog and the model each keep their own
 * instance, so the keys are the only link between them: the dialog writes after validating, and
 * the model reads back with loadSettingsFrom. The result format is kept as a mapper identifier
 * string and is turned into one of the shared MAPPERS objects on demand by getResponseMapper.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleartists;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetMultipleArtistsNodeSettings {

    /** parameters - ids. */
    private static final String IDS_KEY = "ids";

    /**
     * Because the default is null, a fresh instance fails validateSettings until ids are entered.
     */
    private static final String IDS_DEFAULT_VALUE = null;

    private String ids = IDS_DEFAULT_VALUE;

    /** parameters - resultFormat. */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"artists\":{\"*\":{\"external_urls\":\"rows[#2][0]\",\"followers\":\"rows[#2][1]\",\"genres\":\"rows[#2][2]\",\"href\":\"rows[#2][3]\",\"id\":\"rows[#2][4]\",\"images\":\"rows[#2][5]\",\"name\":\"rows[#2][6]\",\"popularity\":\"rows[#2][7]\",\"type\":\"rows[#2][8]\",\"uri\":\"rows[#2][9]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Followers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Genres", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Popularity", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default is the first mapper, the table transform. Its Jolt shift spec sends each listed
     * field of every artists entry to positions 0 to 9 of a row keyed by that entry's place in the
     * array. Those positions follow the order of the ten body columns, so adding or reordering a
     * column means changing both the spec and the column list.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current parameters to settings object.
     *
     * @param settings
     *            - To save to.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(IDS_KEY, ids);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads parameters in NodeModel.
     *
     * @param settings
     *            - To load from.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Keys missing from the settings fall back to the given defaults instead of throwing.
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates current settings.
     *
     * @throws InvalidSettingsException
     *             If a setting is missing or invalid.
     */
    void validateSettings() throws InvalidSettingsException {
        // Empty text from the dialog's field counts as missing, the same as null.
        if (ids == null || ids.isEmpty()) {
            throw new InvalidSettingsException("Value for “Ids” is required.");
        }

        // This only checks that a value is present; an identifier that matches no mapper passes
        // here and fails later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * @return the ids
     */
    String ids() {
        return ids;
    }

    /**
     * @param value The ids to set
     */
    void ids(final String value) {
        this.ids = value;
    }

    /**
     * @return the resultFormat
     */
    String resultFormat() {
        return resultFormat;
    }

    /**
     * @param value The resultFormat to set
     */
    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * @return An instance of the currently configured response mapper.
     */
    ResponseMapper getResponseMapper() {
        // The field is copied into a local variable so the lambda below captures an effectively
        // final value.
        final String resultFormat = resultFormat();

        // This is a linear scan of MAPPERS by identifier, and the first match wins. If nothing
        // matches, orElseThrow raises NoSuchElementException, for example when the stored format
        // string is one that no mapper reports.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
