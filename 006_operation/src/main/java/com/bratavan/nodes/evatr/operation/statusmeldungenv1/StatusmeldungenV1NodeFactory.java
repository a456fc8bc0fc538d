/*
 * Defines the workflow node that sends GET /v1/info/statusmeldungen, with its ports, settings
 * class and descriptions. The shared HttpRequestNodeModel performs configure and execute. It reads
 * the concrete request from StatusmeldungenV1NodeParameters, so this factory only wires those
 * pieces together.
 */
package com.bratavan.nodes.evatr.operation.statusmeldungenv1;

import com.bratavan.nodes.evatr.HttpRequestNodeModel;
import com.bratavan.nodes.evatr.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class StatusmeldungenV1NodeFactory extends DefaultNodeFactory {

    /**
     * Created once per class load and reused by every factory instance. The keywords make the node
     * findable by its operation id or by its method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Statusmeldungen")
        .icon("../../node.png")
        .shortDescription(
            """
                Abfrage der Meldungstexte zu den Status Codes (evatr-*)\s""")
        .fullDescription(
            """
                Zu jedem evatr-* Code aus dem Feld <i>status</i> wird ein Beschreibungstext in Meldung zurückgeliefert, der vom Aufrufer z.B. in einer GUI angezeigt werden kann.
                """)
        .sinceVersion(5, 9, 0).dynamicPorts(port -> {
            // This mandatory output always carries a data table, whichever result format is
            // chosen.
            port.addOutputPortGroup("table", p -> p.name("Result")
                .description(
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .fixed(BufferedDataTable.TYPE));
            // The optional configuration group lets a configuration object enter and leave
            // unchanged, as its description says, so request nodes can be chained.
            port.addInputAndOutputPortGroup("configuration", p -> p.inputName("Configuration Input")
                .inputDescription(
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .outputName("Configuration Output")
                .outputDescription(
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).")
                .optional().supportedTypes(ConfigPortObject.TYPE));
        }).model(model -> model.parametersClass(StatusmeldungenV1NodeParameters.class)
            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
        .nodeType(NodeType.Other).keywords("statusmeldungenV1",
            "GET /v1/info/statusmeldungen");

    /**
     * Hands the shared definition to DefaultNodeFactory and adds no per-instance state.
     */
    public StatusmeldungenV1NodeFactory() {
        super(NODE);
    }
}
