/*
 * Converts a JSON response into a multi-row table using a Jolt transform that is compiled once,
 * when the mapper is built. getTable parses the body, runs the chain, and binds the output onto
 * MappingSpec. It then walks each row position by position against the builder's column list,
 * making every cell through its column type's cell factory, either from text or from
 * Base64-decoded bytes. The columns never depend on the response, so the spec is known before
 * execution, and only media types ending in json are accepted.
 */
package com.bratavan.nodes.deepl.v2;

import com.bazaarvoice.jolt.Chainr;
import com.bazaarvoice.jolt.chainr.ChainrBuilder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataCellFactory;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;

/**
 * Turns a JSON response into a table. The Jolt transform must produce {"rows": [[...], ...]}, and
 * the cell at position i of a row fills column i.
 */
public final class TransformToTableMapper implements ResponseMapper {
    /**
     * isBinary marks a column whose JSON value is Base64 text that is decoded into bytes.
     */
    private static final class DataColumnSpecEntry {
        /**
         * Pairs a column spec with how its JSON values are turned into cells.
         */
        DataColumnSpecEntry(DataColumnSpec spec, boolean isBinary) {
            this.spec = spec;
            this.isBinary = isBinary;
        }

        final DataColumnSpec spec;
        final boolean isBinary;
    }

    /**
     * Target of the second parse, so the Jolt output must be an object with a rows field holding a
     * list of lists. Jackson's default settings reject other top-level fields, which then surface
     * as IllegalArgumentException.
     */
    public static final class MappingSpec {
        // List of rows, each row is a list of cells:
        // [[row_1_col_1,row_1_col_2,...], [row_2_col_1, row_2_col_2, ...], ...]
        public List<List<Object>> rows;
    }

    public static final class Builder {
        public TransformToTableMapper build() {
            // Entries keep the order of the addBodyColumn calls, and that order is the output
            // column order.
            return new TransformToTableMapper(joltMappingJson, colSpecs.toArray(DataColumnSpecEntry[]::new));
        }

        public Builder useJoltMapping(String joltMappingJson) {
            this.joltMappingJson = joltMappingJson;
            return this;
        }

        /**
         * A binary column's type needs a factory that reads from a stream; this is checked only
         * when a non-null value for that column arrives.
         */
        public Builder addBodyColumn(DataColumnSpec spec, boolean isBinary) {
            colSpecs.add(new DataColumnSpecEntry(spec, isBinary));
            return this;
        }

        public Builder addBodyColumn(DataColumnSpec spec) {
            return addBodyColumn(spec, false);
        }

        private String joltMappingJson;
        private final List<DataColumnSpecEntry> colSpecs = new ArrayList<>();
    }

    private TransformToTableMapper(
            String joltMappingJson,
            DataColumnSpecEntry[] colSpecs) {

        // The Jolt spec is parsed and compiled here, so an invalid spec fails at build time with
        // IllegalArgumentException rather than on each response.
        var jsonMappingSpec = parseJson(joltMappingJson, Object.class);
        // The compiled chain is kept and reused for every response this mapper handles.
        this.chainr = new ChainrBuilder(jsonMappingSpec).build();
        this.colSpecs = colSpecs;
    }

    @Override
    public DataTableSpec getSpec(String responseType) {
        // The columns are fixed by the builder, so the response type is ignored.
        return getSpec();
    }

    @Override
    public BufferedDataTable getTable(ExecutionContext exec, Response response, String responseType)
            throws IOException {
        // The whole body is read into memory as one string. Malformed JSON surfaces as
        // IllegalArgumentException from parseJson, not as IOException.
        var jsonObject = parseJson(response.body().string(), Object.class);
        // The chain works on the plain maps, lists and scalars that parsing into Object.class
        // produces.
        var transformed = chainr.transform(jsonObject);
        // Serializing the result and parsing it again binds the generic Jolt output onto
        // MappingSpec.
        var transformedString = stringifyJson(transformed);

        var mappingSpec = parseJson(transformedString, MappingSpec.class);

        var outputSpec = getSpec();
        var container = exec.createDataContainer(outputSpec);

        // A transform result of JSON null yields a table with columns but no rows.
        if (mappingSpec != null) {
            // Row counter for the keys, held as a long.
            var idx = 0l;
            for (var row : mappingSpec.rows) {
                var tableCells = new ArrayList<DataCell>();
                // The loop is bounded by the spec's column count, not by the row's length.
                for (var cellIdx = 0; cellIdx < outputSpec.getNumColumns(); cellIdx++) {
                    DataCell cell;

                    // Short rows are padded with missing cells, and cells beyond the column count
                    // are ignored.
                    if (cellIdx >= row.size()) {
                        cell = DataType.getMissingCell();
                    } else {
                        var value = row.get(cellIdx);
                        var specEntry = colSpecs[cellIdx];
                        var type = specEntry.spec.getType();

                        // JSON null gives a missing cell for every column type, binary columns
                        // included.
                        if (value == null) {
                            cell = DataType.getMissingCell();
                        } else if (specEntry.isBinary) {
                            // For example, "AQID" decodes to the three bytes 1, 2, 3.
                            var bytes = Base64.getDecoder().decode(String.valueOf(value));
                            // The decode above throws IllegalArgumentException for text that is
                            // not valid Base64, before any factory is looked up.
                            var inputStream = new ByteArrayInputStream(bytes);
                            // orElseThrow without a supplier raises NoSuchElementException when
                            // the type has no cell factory.
                            var cellFactory = type.getCellFactory(exec).orElseThrow();
                            if (!(cellFactory instanceof DataCellFactory.FromInputStream)) {

                                throw new IllegalStateException(cellFactory + " does not implement FromInputStream");
                            }

                            cell = ((DataCellFactory.FromInputStream)cellFactory).createCell(inputStream);
                        } else {
                            String stringValue;
                            // Nested arrays and objects become their JSON text. Scalars use their
                            // string form, so 42 becomes "42".
                            if (value instanceof List || value instanceof Map) {
                                // For example, [1,2] becomes the text [1,2], which a JSON column
                                // can take as its value.
                                stringValue = stringifyJson(value);
                            } else {
                                stringValue = String.valueOf(value);
                            }
                            var cellFactory = type.getCellFactory(exec).orElseThrow();
                            if (!(cellFactory instanceof DataCellFactory.FromString)) {

                                throw new IllegalStateException(cellFactory + " does not implement FromString");
                            }

                            // The column type's factory decides how the text is read; text it
                            // cannot interpret fails here.
                            cell = ((DataCellFactory.FromString)cellFactory).createCell(stringValue);
                        }
                    }
                    tableCells.add(cell);
                }
                // Row keys are numbered from 0 in row order.
                var tableRow = new DefaultRow(RowKey.createRowKey(idx++), tableCells.toArray(DataCell[]::new));
                container.addRowToTable(tableRow);
            }
        }

        // The container must be closed before its table can be taken from it.
        container.close();

        return container.getTable();
    }

    /**
     * Shared by getSpec(String) and getTable, so the declared spec and the created table always
     * have the same columns.
     */
    private DataTableSpec getSpec() {
        var specCreator = new DataTableSpecCreator();
        specCreator.addColumns(Arrays.stream(colSpecs).map(spec -> spec.spec).toArray(DataColumnSpec[]::new));
        return specCreator.createSpec();
    }

    /**
     * Parse failures are rethrown as unchecked IllegalArgumentException.
     */
    private static <T> T parseJson(String json, Class<T> type) {
        try {
            return new ObjectMapper().readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Could not parse JSON", e);
        }
    }

    private static String stringifyJson(Object object) {
        try {
            return new ObjectMapper().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Could not stringify JSON", e);
        }
    }

    private final Chainr chainr;
    private final DataColumnSpecEntry[] colSpecs;

    @Override
    public String label() {
        return "Structured Table";
    }

    @Override
    public String identifier() {
        return "table";
    }

    @Override
    public boolean supportsResponseType(String responseType) {
        // Only types ending in "json" are supported, e.g. application/json or application/ld+json.
        // Null is not supported.
        if (responseType != null && responseType.endsWith("json")) {
            return true;
        }
        return false;
    }
}
