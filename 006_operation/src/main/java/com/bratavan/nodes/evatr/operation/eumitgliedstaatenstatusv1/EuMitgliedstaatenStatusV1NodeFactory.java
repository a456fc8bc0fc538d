/*
 * Defines the workflow node that sends GET /v1/info/eu_mitgliedstaaten, with its ports, settings
 * class and descriptions. The node has no request logic of its own. Configure and execute are
 * handed to the shared HttpRequestNodeModel, which takes the request details from
 * EuMitgliedstaatenStatusV1NodeParameters.
 */
package com.bratavan.nodes.evatr.operation.eumitgliedstaatenstatusv1;

import com.bratavan.nodes.evatr.HttpRequestNodeModel;
import com.bratavan.nodes.evatr.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class EuMitgliedstaatenStatusV1NodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold both
     * the operation id and the HTTP method with path, so a search for either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("EU Mitgliedstaaten Status")
        .icon("../../node.png")
        .shortDescription(
            """
                Abfrage einer Liste der EU Mitgliedstaaten und ihrer Verfügbarkeit""")
        .fullDescription(
            """
                Zu jedem Mitgliedstaat wird der Name, das Länderkennzeichen und die aktuelle Verfügbarkeit des VIES-Systems im Mitgliedstaat zurückgeliefert.
                """)
        .sinceVersion(5, 9, 0).dynamicPorts(port -> {
            // The result table port is always present and its type is fixed to a data table.
            port.addOutputPortGroup("table", p -> p.name("Result")
                .description(
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .fixed(BufferedDataTable.TYPE));
            // The configuration group is optional. Its output is described as a passthrough of the
            // input, so several request nodes can share one configuration chain.
            port.addInputAndOutputPortGroup("configuration", p -> p.inputName("Configuration Input")
                .inputDescription(
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .outputName("Configuration Output")
                .outputDescription(
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).")
                .optional().supportedTypes(ConfigPortObject.TYPE));
        }).model(model -> model.parametersClass(EuMitgliedstaatenStatusV1NodeParameters.class)
            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
        .nodeType(NodeType.Other).keywords("euMitgliedstaatenStatusV1",
            "GET /v1/info/eu_mitgliedstaaten");

    /**
     * Passes the shared static definition to DefaultNodeFactory, so instances carry no state of
     * their own.
     */
    public EuMitgliedstaatenStatusV1NodeFactory() {
        super(NODE);
    }
}
