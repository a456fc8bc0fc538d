/*
 * Holds the node's user id, limit, offset, their enable flags and the chosen result format, and
 * reads and writes them under fixed keys in KNIME settings. The dialog and the model each keep
 * their own instance and fill it through loadSettingsFrom; the dialog writes back through the
 * setters and saveSettingsTo. MAPPERS lists the available result formats, and getResponseMapper
 * turns the stored identifier back into one of them for both the output spec and the response
 * table.
 */
package com.bratavan.nodes.spotify.v1.operation.getlistusersplaylists;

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

/**
 * <code>NodeSettings</code> for the "GetListUsersPlaylists" Node.
 * Get a list of the playlists owned or followed by a Spotify user.
 *
 */
class GetListUsersPlaylistsNodeSettings {

        private static final String USER_ID_KEY = "userId";
            
        /**
         * A null default means a new node fails validateSettings until a user id is entered.
         */
        private static final String USER_ID_DEFAULT_VALUE = null;
        
        private String userId = USER_ID_DEFAULT_VALUE;
    
        private static final String LIMIT_KEY = "limit";
                
        /**
         * The range 1..50 and the default 20 are applied by the dialog's spinner; nothing in this
         * class checks them.
         */
        static final Integer LIMIT_DEFAULT_VALUE = 20;
        
        static final Integer LIMIT_MINIMUM_VALUE = 1;
        
        static final Integer LIMIT_MAXIMUM_VALUE = 50;
        
        
        private int limit = LIMIT_DEFAULT_VALUE;
        
        private static final String LIMIT_ENABLED_KEY = "limitEnabled";
        
        private boolean limitEnabled = false;
        
        
        private static final String OFFSET_KEY = "offset";
                
        static final Integer OFFSET_DEFAULT_VALUE = 0;
        
        /**
         * Null bounds leave the offset spinner in the dialog unbounded.
         */
        static final Integer OFFSET_MINIMUM_VALUE = null;
        
        static final Integer OFFSET_MAXIMUM_VALUE = null;
        
        
        private int offset = OFFSET_DEFAULT_VALUE;
        
        private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
        
        private boolean offsetEnabled = false;
        

    /**
     * The first entry is the default result format, and the dialog lists entries in this order. It
     * uses a Jolt shift that puts each top-level paging field into row 0, with column indexes 0..6
     * matching the order of the addBodyColumn calls (href to Href through items to Items, kept as
     * a JSON cell). The second entry keeps the raw response body.
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"href\":\"rows[0][0]\",\"limit\":\"rows[0][1]\",\"next\":\"rows[0][2]\",\"offset\":\"rows[0][3]\",\"previous\":\"rows[0][4]\",\"total\":\"rows[0][5]\",\"items\":\"rows[0][6]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Limit", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Next", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Offset", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Previous", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Applies only to a new instance; loadSettingsFrom uses its own fallback of "raw_response"
     * when the key is absent.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
            settings.addString(USER_ID_KEY, userId);
            settings.addInt(LIMIT_KEY, limit);
            settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
            settings.addInt(OFFSET_KEY, offset);
            settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
            settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key falls back to a default when it is absent, so settings saved without some keys
     * still load.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
            userId = settings.getString(USER_ID_KEY, USER_ID_DEFAULT_VALUE);
            limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
            limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
            offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
            offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
            // Whatever identifier ends up here must name an entry of MAPPERS, or getResponseMapper
            // will throw.
            resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the user id and result format are required; limit and offset are not range-checked
     * here.
     */
    void validateSettings() throws InvalidSettingsException {
                    if (userId == null || userId.isEmpty()) {
                throw new InvalidSettingsException("Value for “User Id” is required.");
            }
                            if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

            String userId() {
            return userId;
        }
        
        void userId(final String value) {
            this.userId = value;
        }
            
                int limit() {
            return limit;
        }
        
        void limit(final int value) {
            this.limit = value;
        }
            
                boolean limitEnabled() {
            return limitEnabled;
        }
        
        void limitEnabled(final boolean value) {
            this.limitEnabled = value;
        }
            
                int offset() {
            return offset;
        }
        
        void offset(final int value) {
            this.offset = value;
        }
            
                boolean offsetEnabled() {
            return offsetEnabled;
        }
        
        void offsetEnabled(final boolean value) {
            this.offsetEnabled = value;
        }
            
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }
    
    /**
     * Searches MAPPERS in order by identifier; orElseThrow raises NoSuchElementException when none
     * matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
